package com.elbelor.template.store.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A dialog with a title, a message and one button that calls the activity's onClickYes. Title and
 * message are kept in the arguments, so they survive recreation.
 */
public class MainDialogFragment extends DialogFragment {
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";

    public MainDialogFragment() {
    }

    public MainDialogFragment(String title, String message) {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, title);
        arguments.putString(MESSAGE, message);
        setArguments(arguments);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(TITLE))
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> ((OnButtonClickListener) getActivity()).onClickYes())
                .create();
    }

    public interface OnButtonClickListener {
        void onClickYes();
    }
}
