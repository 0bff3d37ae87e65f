/*
 * Handles incoming push messages. For a message that carries a data map, it takes a notification
 * id and a user id from the JSON in "custom" and stores them in the local database with the alert
 * text and the title. A notification is shown only when that insert succeeds. The notification
 * opens the main screen when the saved preferences mark the client as logged in, and the login
 * screen otherwise. The default notification sound plays alongside it.
 */
package norrotor.src.tartiweb.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.activity.ActivityLogin;
import norrotor.src.tartiweb.activity.ActivityMain;
import norrotor.src.tartiweb.database.DatabaseHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFirebaseMessageHandler extends FirebaseMessagingService {

    DatabaseHelper myDb;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // A new database helper is created for each message and replaces the one held in the
        // field.
        myDb = new DatabaseHelper(this);

        String notificationId = "";
        String userId = "";

        // A message with an empty data map goes no further than the superclass call, so nothing is
        // stored or shown.
        if (message.getData().size() > 0) {
            Map<String, String> params = message.getData();
            Log.d("nova", "" + params);
            String custom = params.get("custom");
            // Without a "custom" value, or with one that is not JSON, the object stays empty and
            // the empty ids above are stored.
            JSONObject object = new JSONObject();
            try {
                if (custom != null) object = new JSONObject(custom);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("json", object.toString());

            try {
                // A missing "i" key throws JSONException, which is printed, and the id stays
                // empty; "u" below works the same way.
                notificationId = object.getString("i");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                userId = object.getString("u");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Map.get returns null for an absent key, so either value may be null; both are passed
            // on to the database and the notification as they are.
            String msg = params.get("alert");
            String title = params.get("title");

            Log.d("nova", "" + msg);
            Log.d("nova", "" + title);
            Log.d("nova", "" + notificationId);
            Log.d("nova", "" + userId);
            // The fourth column is passed as null. Whether the notification appears depends only
            // on this boolean result.
            boolean isInserted = myDb.insertData(notificationId, msg, title, null, userId);

            if (isInserted) {
                Log.d("novadata", "Data inserted!");
                createNotification(msg);
            } else {
                Log.d("novadata", "Data not inserted!");
            }
        }
    }

    private void createNotification(String msg) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Intent notificationIntent;
        // The flag defaults to false, so a device that never stored it opens the login screen.
        // Only the main screen gets the comesFromNoti extra.
        if (prefs.getBoolean("client_logged_in", false)) {
            notificationIntent = new Intent(this, ActivityMain.class);
            notificationIntent.putExtra("comesFromNoti", true);
        } else {
            notificationIntent = new Intent(this, ActivityLogin.class);
        }
        // Clear the activities above the target so it comes to the front
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int notificationCounter = 0;
        // The request code is always 0, and FLAG_ONE_SHOT lets this pending intent be sent only
        // once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationCounter, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        // Use NotificationCompat.Builder to set up our notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "TARTI_WEB")
                .setSmallIcon(R.drawable.tarti)
                .setContentTitle("Tartı Web")
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setVibrate(new long[]{500, 500, 500, 500})
                .setContentIntent(contentIntent);

        // Pass our notification builder to the notification manager
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification is shown only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("TARTI_WEB", "Tartı Web", NotificationManager.IMPORTANCE_HIGH));

        // The sound is played directly through a Ringtone, apart from the notification itself.
        Uri toneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(this, toneUri);
        r.play();

        // Every notification uses id 0, so a new one replaces one still showing instead of
        // stacking.
        notificationManager.notify(0, builder.build());
    }
}
