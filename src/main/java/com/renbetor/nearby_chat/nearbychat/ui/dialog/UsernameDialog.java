/*
 * Text-entry dialog prefilled with the name passed through its arguments. OK hands the raw text to
 * the activity's UsernameDialogCallback, untrimmed and possibly empty. Cancel calls
 * onDialogCancel. The host activity must implement the callback, or the cast while building fails
 * with ClassCastException.
 */
package com.renbetor.nearby_chat.nearbychat.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renbetor.nearby_chat.nearbychat.R;

/**
 * Edits the user name; the activity that shows it must implement UsernameDialogCallback.
 */
public final class UsernameDialog extends DialogFragment {

    private static final String USERNAME_KEY = "username";

    public static UsernameDialog getInstance(String username) {
        UsernameDialog dialog = new UsernameDialog();
        Bundle args = new Bundle();
        args.putString(USERNAME_KEY, username);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is resolved when the dialog is built, so the callbacks target the activity
        // the dialog is currently attached to.
        final UsernameDialogCallback callback = (UsernameDialogCallback) getActivity();
        final EditText etUsername = new EditText(getActivity());
        // Prefills the current name so OK without edits reports the same value.
        etUsername.setText(getArguments().getString(USERNAME_KEY));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.username)
                .setView(etUsername)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> callback.onDialogUsernameChanged(etUsername.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onDialogCancel())
                .create();
    }

    public interface UsernameDialogCallback {
        void onDialogUsernameChanged(String username);

        void onDialogCancel();
    }
}
