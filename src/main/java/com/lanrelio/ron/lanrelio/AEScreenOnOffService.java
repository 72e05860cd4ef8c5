/*
 * Each screen broadcast becomes a one-off notification whose sound is a raw resource of this
 * package, picked by an id stored in the "sounds" preferences. The receiver lives from onCreate to
 * onDestroy. START_STICKY asks the system to recreate the service, and so re-register the
 * receiver, after its process is killed.
 */
package com.lanrelio.ron.lanrelio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

/**
 * Plays the "default" sound when the screen goes off and the "default2" sound when it comes on.
 * Those broadcasts reach only a registered receiver, so this service holds one while it runs.
 */
public class AEScreenOnOffService extends Service {

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only screen-off and screen-on, so every action other than
            // screen-off reads the unlock key.
            String key = Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) ? "default" : "default2";
            int sound = getSharedPreferences("sounds", Context.MODE_PRIVATE).getInt(key, 0);
            // A missing key or a stored 0 means OFF, so nothing is posted.
            if (sound != 0) {
                // Every post uses notification id 0, so each sound replaces the one before.
                Notification notification = new Notification();
                notification.defaults = Notification.DEFAULT_LIGHTS;
                notification.sound = Uri.parse("android.resource://com.lanrelio.ron.lanrelio/" + sound);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
