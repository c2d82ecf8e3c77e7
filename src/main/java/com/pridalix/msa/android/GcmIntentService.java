/*
 * Handles GCM message intents: it points libGDX file access at this service's assets, creates the
 * Management singleton, and for a non-empty "gcm" message stores it in the database and posts a
 * notification whose texts come from the database. Tapping the notification opens AndroidLauncher,
 * whose onNewIntent cancels it through the shared NOTIFICATION_ID. After a handled intent the wake
 * lock held by GcmBroadcastReceiver is released.
 */
package com.pridalix.msa.android;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridalix.msa.android.management.AndroidDevice;
import com.pridalix.msa.android.management.AndroidSqliteDatabaseConnectionProvider;
import com.pridalix.msa.android.management.AndroidTextInput;
import com.pridalix.msa.game.management.DatabaseHelper;
import com.pridalix.msa.game.management.Management;

import java.sql.Connection;
import java.sql.SQLException;

public class GcmIntentService extends IntentService {
    /**
     * Shared with AndroidLauncher; each new notification replaces the one before.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String INTENT_BY_NOTIFICATION = "intent by notification";
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // No libGDX application runs in this service, so Gdx.files is assigned directly before
        // Management is created.
        Gdx.files = new DefaultAndroidFiles(getAssets(), this, false);
        Management.create(new AndroidSqliteDatabaseConnectionProvider(getApplicationInfo().dataDir), new AndroidDevice(), new AndroidTextInput(new Handler()));
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty() && "gcm".equals(messageType)) {
            sendNotification(extras);
            Log.i("MSA", "Received GCM message: " + extras.toString());
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle extras) {
        Log.i("GCM", extras.toString());
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        DatabaseHelper db;
        Connection conn = null;
        // Without the singleton a private connection is opened; it is closed after the reads
        // below.
        if (Management.getInstance() != null) {
            db = Management.getInstance().getDatabaseHelper();
        } else {
            conn = new AndroidSqliteDatabaseConnectionProvider(getApplicationInfo().dataDir).createConnection();
            db = new DatabaseHelper(conn);
        }
        db.addGcmMessage(extras.getString("type"), extras.getString("enemy"), Long.parseLong(extras.getString("timestamp", "0")));
        // These defaults stay if a database read throws.
        String notiShort = "MSA", notiLong = "MSA";
        try {
            notiShort = db.getNotificationShort(false);
            notiLong = db.getNotificationLong(false);
            if (conn != null)
                conn.close();
        } catch (SQLException e) {
            Log.e("MSA", "Database error!", e);
        }
        Intent notificationIntent = new Intent(this, AndroidLauncher.class);
        notificationIntent.putExtra(INTENT_BY_NOTIFICATION, true);
        // CLEAR_TOP with SINGLE_TOP brings an existing launcher forward and delivers the intent to
        // its onNewIntent instead of starting another instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // The collapsed notification shows the short text and the expanded one the long text; auto
        // cancel removes it when tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle("MSA")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notiLong))
                        .setAutoCancel(true)
                        .setContentText(notiShort)
                        .setContentIntent(contentIntent)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        Notification notif = mBuilder.build();
        mNotificationManager.notify(NOTIFICATION_ID, notif);
    }
}
