/*
 * Builds and shows a two-button alert dialog through one lazily created shared instance. Each
 * getInstance call replaces the static builder with a fresh one bound to the given context. So
 * showAlertDialog has to come after a getInstance call, and it uses whichever context was passed
 * last.
 */
package chance.program.liumin.bigchance.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import chance.program.liumin.bigchance.R;

public class AlertDialogUtil {


    private static AlertDialogUtil mAlertDialogUtil = null;
    public static AlertDialog.Builder builder;

    public static AlertDialogUtil getInstance(Context context){
        if (mAlertDialogUtil == null){
            synchronized (AlertDialogUtil.class){
                if (mAlertDialogUtil == null){
                    mAlertDialogUtil = new AlertDialogUtil();
                }
            }
        }
        // This runs on every call, not only the first. The dialog is therefore always built
        // against the caller's latest context, with the light alert dialog theme.
        builder = new AlertDialog.Builder(context,R.style.Theme_AppCompat_Light_Dialog_Alert);
       return mAlertDialogUtil;
    }

    /**
     * The title argument becomes the dialog's message, not its title.
     */
    public  void showAlertDialog(String title, String negative, String positive, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener){

        builder.setMessage(title);
        builder.setNegativeButton(negative,negativeListener);
        builder.setPositiveButton(positive,positiveListener);
        builder.show();
    }


}
