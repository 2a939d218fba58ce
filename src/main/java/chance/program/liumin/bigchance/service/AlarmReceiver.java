/*
 * Posts a notification, with the default sound, each time this receiver gets a broadcast, telling
 * the user that coins are waiting. Tapping the notification launches SplashActivity through a
 * PendingIntent.
 */
package chance.program.liumin.bigchance.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import chance.program.liumin.bigchance.R;
import chance.program.liumin.bigchance.activity.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * A fixed id means each new broadcast replaces the notification already shown instead of
     * adding a second one.
     */
    private static final int NOTIFICATION_ID = 3;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("alarm_receiver", "timer task");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent mainIntent = new Intent(context, SplashActivity.class);
        // Wraps the launch intent so the system can start SplashActivity later, on the user's
        // behalf, when the notification is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);

        builder
                .setContentTitle("You have $10 gold coins to receive")
                .setContentText("It’s a new day, Sign in to get gold coins!")
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentIntent(pendingIntent)
                .setTicker("Big chance lottery good news")
                .setDefaults(Notification.DEFAULT_SOUND);

        Notification notification = builder.build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
