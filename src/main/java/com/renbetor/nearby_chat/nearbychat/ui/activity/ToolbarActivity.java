/*
 * Base for screens with a Toolbar. After the base onCreate, it finds R.id.toolbar and installs it
 * as the support action bar. On API levels 19 and 20 it also pads the toolbar's top by the status
 * bar height. Subclasses call enableHomeAsUp after super.onCreate to show a back arrow that routes
 * to onBackPressed.
 */
package com.renbetor.nearby_chat.nearbychat.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.renbetor.nearby_chat.nearbychat.R;

public abstract class ToolbarActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
    }

    /**
     * Needs toolbar, so it must be called after this class's onCreate has run.
     */
    protected void enableHomeAsUp() {
        toolbar.setNavigationIcon(R.drawable.ic_back_vector);
        toolbar.setNavigationOnClickListener(new HomeAsUpListener());
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        statusBar();
        setSupportActionBar(toolbar);
    }

    private void statusBar() {
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if it is not found the id
        // is 0 and the padding stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private final class HomeAsUpListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }
}
