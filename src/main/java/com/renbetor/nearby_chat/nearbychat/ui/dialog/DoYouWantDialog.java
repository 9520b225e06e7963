/*
 * Yes-or-no dialog whose title and message travel in the fragment arguments, so they survive
 * recreation. Each answer is sent to the hosting activity's DoYouWantDialogCallback. The activity
 * is cast when the dialog is built, so a host without that interface fails with
 * ClassCastException.
 */
package com.renbetor.nearby_chat.nearbychat.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks a yes or no question; the activity that shows it must implement DoYouWantDialogCallback.
 */
public final class DoYouWantDialog extends DialogFragment {

    private static final String TITLE_KEY = "title";
    private static final String MESSAGE_KEY = "message";

    public static DoYouWantDialog getInstance(String title, String message) {
        DoYouWantDialog dialog = new DoYouWantDialog();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE_KEY, message);
        // Arguments are used instead of fields because the framework recreates fragments through
        // the empty constructor and restores only the arguments.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cast at build time, so the callback always targets the activity the dialog is currently
        // attached to.
        final DoYouWantDialogCallback callback = (DoYouWantDialogCallback) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(TITLE_KEY))
                .setMessage(getArguments().getString(MESSAGE_KEY))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> callback.onDoYouWantYes())
                .setNegativeButton(android.R.string.no, (dialog, which) -> callback.onDoYouWantNo())
                .create();
    }

    public interface DoYouWantDialogCallback {
        void onDoYouWantYes();

        void onDoYouWantNo();
    }
}
