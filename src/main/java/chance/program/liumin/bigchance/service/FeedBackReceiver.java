/*
 * Shows a long toast thanking the user for feedback and pointing to a gift card whenever a
 * broadcast arrives, ignoring the intent's contents.
 */
package chance.program.liumin.bigchance.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class FeedBackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Thank you for your feedback, we sent you a $5 gift card ,open the app and get it now.", Toast.LENGTH_LONG).show();
    }
}
