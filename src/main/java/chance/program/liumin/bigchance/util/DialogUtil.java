/*
 * Shows a titled message dialog with one OK button through a single shared instance that holds no
 * state.
 */
package chance.program.liumin.bigchance.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {
    private static final DialogUtil dialogUtil = new DialogUtil();

    public static DialogUtil getInstance() {
        return dialogUtil;
    }

    public void showNormalDialog(String title, String message, Context context) {
        // The OK button gets no listener, so tapping it just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
