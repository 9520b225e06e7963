/*
 * Lets the user edit the display name, color and work mode, keeping the edits in fields until they
 * are saved to shared preferences. initViews loads the stored values into the fields and widgets.
 * After that, dialog callbacks and the radio group listener change only the fields and views. The
 * Save menu item, or Yes in the unsaved-changes dialog raised by onBackPressed, writes the values
 * through saveSettings and finishes; a changed work mode also switches the app's mode and clears
 * stored chat state. The toolbar's up arrow calls onBackPressed, so it goes through the same
 * check.
 */
package com.renbetor.nearby_chat.nearbychat.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetor.nearby_chat.nearbychat.R;
import com.renbetor.nearby_chat.nearbychat.ui.dialog.ColorDialog;
import com.renbetor.nearby_chat.nearbychat.ui.dialog.DoYouWantDialog;
import com.renbetor.nearby_chat.nearbychat.ui.dialog.UsernameDialog;

public class SettingsActivity extends ToolbarActivity implements
        UsernameDialog.UsernameDialogCallback, ColorDialog.ColorDialogCallback, DoYouWantDialog.DoYouWantDialogCallback {

    /**
     * Edited values; they start as the stored ones and onBackPressed compares them with
     * preferences to decide whether anything changed.
     */
    private String username;
    private int color;
    /**
     * Held as a WorkMode ordinal: 0 is NEARBY, 1 is TCP.
     */
    private int workMode;

    private OnViewClickListener clickListener;
    private RadioGroup rgWorkMode;
    private RadioButton rbNearby;
    private RadioButton rbTcp;
    private RelativeLayout rlUsername;
    private RelativeLayout rlColor;
    private TextView tvUsername;
    private ImageView ivColor;


    @Override
    protected int layoutResId() {
        return R.layout.settings_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeAsUp();
        setTitle("Settings");
        // Uses the view fields, so it relies on initViews having assigned them by the time
        // super.onCreate returns.
        initListeners();
    }

    @Override
    protected void initViews() {
        rlUsername = findViewById(R.id.rlUsername);
        rlColor = findViewById(R.id.rlColor);
        tvUsername = findViewById(R.id.tvUserName);
        ivColor = findViewById(R.id.ivColor);
        rgWorkMode = findViewById(R.id.rgWorkMode);
        rbNearby = findViewById(R.id.rbNearby);
        rbTcp = findViewById(R.id.rbTcp);

        username = appBridge.getSharedHelper().getUserNameFromPreferences();
        color = appBridge.getSharedHelper().getColorFromPreferences();
        workMode = appBridge.getSharedHelper().getWorkModeFromPreferences();

        tvUsername.setText(username);
        ivColor.setColorFilter(color);

        // The stored int indexes WorkMode.values(), so a value outside 0..1 throws
        // ArrayIndexOutOfBoundsException. The listener is attached later in initListeners, so this
        // initial check does not pass through onCheckedChanged.
        switch (WorkMode.values()[workMode]) {
            case NEARBY:
                rbNearby.setChecked(true);
                break;
            case TCP:
                rbTcp.setChecked(true);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Save writes all three values and closes the screen without showing the
            // unsaved-changes dialog.
            case R.id.item_save:
                saveSettings();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initListeners() {
        clickListener = new OnViewClickListener();
        rgWorkMode.setOnCheckedChangeListener(new OnRadioGroupCheckedChangedListener());
        rlUsername.setOnClickListener(clickListener);
        rlColor.setOnClickListener(clickListener);
    }

    @Override
    public void onBackPressed() {
        // Leaves at once only when all three edited values equal the stored ones. For example,
        // picking a new color and then going back shows the dialog, and its answer arrives in
        // onDoYouWantYes or onDoYouWantNo.
        if (username.equals(appBridge.getSharedHelper().getUserNameFromPreferences()) &&
                color == appBridge.getSharedHelper().getColorFromPreferences() &&
                workMode == appBridge.getSharedHelper().getWorkModeFromPreferences()) {
            super.onBackPressed();
        } else {
            DoYouWantDialog.getInstance(getString(R.string.settings_dialog_title),
                    getString(R.string.settings_dialog_message))
                    .show(getSupportFragmentManager(), "DoYouWantDialog");
        }
    }

    @Override
    public void onDialogUsernameChanged(String username) {
        // The field must be updated along with the view: onBackPressed compares the field, while
        // saveSettings saves the view's text.
        this.username = username;
        tvUsername.setText(username);
    }

    @Override
    public void onDialogCancel() {

    }

    @Override
    public void onColorPicked(int color) {
        ivColor.setColorFilter(color);
        this.color = color;
    }

    @Override
    public void onDoYouWantYes() {
        // Yes saves before finishing. No only finishes and drops the edits, since nothing has been
        // written to preferences yet.
        saveSettings();
        finish();
    }

    @Override
    public void onDoYouWantNo() {
        finish();
    }

    private void saveSettings() {
        // The name comes from tvUsername, which onDialogUsernameChanged keeps equal to the
        // username field.
        appBridge.getSharedHelper().saveUserNameToPreferences(tvUsername.getText().toString());
        appBridge.getSharedHelper().saveColorToPreferences(color);
        // The mode is compared with the stored one before it is overwritten, so the mode switch
        // and chat clearing run only on a real change. Saving NEARBY while NEARBY is already
        // stored does neither.
        if(appBridge.getSharedHelper().getWorkModeFromPreferences() != workMode) {
            appBridge.getSharedHelper().saveWorkModeToPreferences(workMode);
            appBridge.changeMode(workMode);
            appBridge.getRestoreManager().getChatRM().clear();
        }
    }

    private class OnViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Each row opens its dialog, and the chosen value comes back through this activity's
            // onDialogUsernameChanged or onColorPicked.
            switch (view.getId()) {
                case R.id.rlUsername:
                    UsernameDialog.getInstance(username).show(getSupportFragmentManager(), "UsernameDialog");
                    break;
                case R.id.rlColor:
                    ColorDialog.getInstance().show(getSupportFragmentManager(), "ColorDialog");
                    break;
            }
        }
    }

    private class OnRadioGroupCheckedChangedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Only the field changes here; the choice takes effect in saveSettings.
            switch(id) {
                case R.id.rbNearby:
                    workMode = WorkMode.NEARBY.ordinal();
                    break;
                case R.id.rbTcp:
                    workMode = WorkMode.TCP.ordinal();
                    break;
            }
        }
    }
}
