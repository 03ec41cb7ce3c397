/*
 * Collects the title, text, accept-only mode and listener through setters, then turns them into an
 * AlertDialog in onCreateDialog. The setters must be called before the dialog is created, because
 * the fields are read only there.
 */
package actualizar.whatsapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Dialog with a title, a text, OK (which calls the accept listener) and, unless accept-only, Cancel.
 */
public class InfoDialogFragment extends DialogFragment {

    protected String title;
    protected String text;
    protected boolean acceptOnly;
    protected OnAcceptDialogListener onAcceptDialogListener;

    public interface OnAcceptDialogListener {
        void onAccept();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAcceptOnly(boolean acceptOnly) {
        this.acceptOnly = acceptOnly;
    }

    public void setOnAcceptDialogListener(OnAcceptDialogListener onAcceptDialogListener) {
        this.onAcceptDialogListener = onAcceptDialogListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With no listener set, OK still closes the dialog but nothing else runs.
                        if (onAcceptDialogListener != null) {
                            onAcceptDialogListener.onAccept();
                        }
                    }
                });

        // acceptOnly is false until setAcceptOnly(true) is called, so Cancel shows by default.
        if (!acceptOnly) {
            // A null listener means Cancel just closes the dialog, without calling onAccept.
            builder.setNegativeButton(android.R.string.cancel, null);
        }

        return builder.create();
    }
}
