package com.driver.apps.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.driver.apps.R;
import com.driver.apps.activity.SplashActivity;

/**
 * The daily exam reminder that CalendarFragment schedules: "ID" is the event kind, "RemaingDays"
 * the exam date in ms. Posts how many days are left, unless notifications are turned off, with
 * sound and vibration as the settings say.
 */
public class AlaramReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isOn("preference_notification")) {
            return;
        }
        long examTime = intent.getLongExtra("RemaingDays", System.currentTimeMillis());
        long days = (long) Math.ceil((examTime - System.currentTimeMillis()) / (double) AlarmManager.INTERVAL_DAY);
        if (days < 0) {
            return;
        }
        String text = days == 0 ? "Hoy es tu examen. ¡Suerte!" : "Quedan " + days + " días para tu examen.";
        int defaults = 0;
        if (isOn("preference_sound_notification")) {
            defaults |= android.app.Notification.DEFAULT_SOUND;
        }
        if (isOn("preference_vibration_notification")) {
            defaults |= android.app.Notification.DEFAULT_VIBRATE;
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.cal)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(open);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(intent.getIntExtra("ID", 0), builder.build());
    }

    /** An unset setting counts as on, as the settings screen shows it. */
    private static boolean isOn(String key) {
        return DriverTestPreferenceManager.getString(key, "Y").equalsIgnoreCase("Y");
    }
}
