/*
 * Builds an alert dialog from the custom_dialog layout, showing the title and text held by
 * InfoDialogFragment together with a show-again checkbox. OK calls the accept listener when one is
 * set. A Cancel button that only closes the dialog is added unless acceptOnly is set.
 */
package actualizar.whatsapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.wanotifir.R;

public class WarningUserChoiceDialog extends InfoDialogFragment {

    private CheckBox showAgainBox;

    /**
     * Reads the checkbox created in onCreateDialog, so it only works once the dialog has been
     * built; before that showAgainBox is null.
     */
    public boolean shouldShowAgain() {
        return showAgainBox.isChecked();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View mView = inflater.inflate(R.layout.custom_dialog, null);

        showAgainBox = mView.findViewById(R.id.cbShowAgain);

        builder.setView(mView)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The listener is optional, so a dialog with none still closes on
                                // OK.
                                if (onAcceptDialogListener != null) {
                                    onAcceptDialogListener.onAccept();
                                }
                            }
                        }
                );

        if (!acceptOnly) {

            builder.setNegativeButton(getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        // Empty handler: an AlertDialog button dismisses the dialog by itself.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }
            );

        }

        return builder.create();
    }

}
