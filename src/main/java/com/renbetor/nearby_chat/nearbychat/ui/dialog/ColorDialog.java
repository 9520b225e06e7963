/*
 * Picker dialog that shows every ChatsColors colour as a square swatch in one horizontal
 * LinearLayout. Tapping a swatch reports that colour to the hosting activity and closes the
 * dialog. The activity is cast while the dialog is built, so a host that does not implement
 * ColorDialogCallback fails there with ClassCastException.
 */
package com.renbetor.nearby_chat.nearbychat.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renbetor.nearby_chat.nearbychat.R;
import com.renbetor.nearby_chat.nearbychat.util.ChatsColors;

/**
 * A row of the chat colours; tapping one picks it. The activity that shows it must implement
 * ColorDialogCallback.
 */
public final class ColorDialog extends DialogFragment {

    public static ColorDialog getInstance() {
        return new ColorDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ColorDialogCallback callback = (ColorDialogCallback) getActivity();
        // Swatch side in pixels from a dimension resource, used for both width and height.
        int size = getResources().getDimensionPixelSize(R.dimen.color_swatch);
        LinearLayout llColors = new LinearLayout(getActivity());
        // Iterates a copy of the palette in palette order; swatches carry no ids and are told
        // apart only by their background colour.
        for (final int color : ChatsColors.getColors()) {
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(color);
            // Each lambda captures its own final colour, so a swatch reports exactly the colour it
            // shows.
            swatch.setOnClickListener(v -> {
                callback.onColorPicked(color);
                dismiss();
            });
            llColors.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.color)
                .setView(llColors)
                .create();
    }

    public interface ColorDialogCallback {
        void onColorPicked(int color);
    }
}
