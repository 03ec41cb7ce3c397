/*
 * Shows the warning dialog fragment in a plain activity twice, first with both buttons and then
 * accept-only. It checks the title, the message, the buttons and the show-again checkbox. The
 * accepted counter is shared by both shows and counts listener calls, so it reads 1 and then 2.
 */
package actualizar.whatsapp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.wanotifir.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import actualizar.whatsapp.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WarningUserChoiceDialogTest extends AppTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicInteger accepted = new AtomicInteger();

    @Test
    public void okCallsTheListenerAndTheCheckboxTellsWhetherToShowAgain() {
        WarningUserChoiceDialog warning = show(false);
        // Because show() runs the pending transaction, the dialog already exists and is the latest
        // alert.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Beta", shadowOf(dialog).getTitle());
        assertEquals("Read this", shadowOf(dialog).getMessage());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The show-again box starts checked. Unchecking it before OK makes shouldShowAgain return
        // false.
        assertTrue(warning.shouldShowAgain());
        ((CheckBox) dialog.findViewById(R.id.cbShowAgain)).setChecked(false);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, accepted.get());
        assertFalse(warning.shouldShowAgain());

        show(true);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // In accept-only mode the cancel button is either absent or not visible.
        assertTrue(cancel == null || cancel.getVisibility() != View.VISIBLE);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(2, accepted.get());
    }

    @SuppressWarnings("deprecation")
    private WarningUserChoiceDialog show(boolean acceptOnly) {
        WarningUserChoiceDialog warning = new WarningUserChoiceDialog();
        warning.setTitle("Beta");
        warning.setText("Read this");
        warning.setAcceptOnly(acceptOnly);
        warning.setOnAcceptDialogListener(accepted::incrementAndGet);
        warning.show(activity.getFragmentManager(), "warning");
        // Runs the fragment transaction now, so the dialog is showing when show() returns.
        activity.getFragmentManager().executePendingTransactions();
        return warning;
    }

    private static void click(Button button) {
        button.performClick();
        // Runs the click's posted work, so the listener has fired before the counter is read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
