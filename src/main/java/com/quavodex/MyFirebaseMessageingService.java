/*
 * Turns incoming Firebase messages into system notifications that open FirstActivity at a product
 * or a category. onMessageReceived reads link_type, id, link and title from the data map and the
 * text from the notification part. It then picks a builder by link_type: "1" for a product link
 * and "2" for a category id, while any other value, or none, shows nothing. Both builders post
 * under the same notification id and request code, so a new notification replaces the one still
 * showing.
 */
package com.quavodex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessageingService extends FirebaseMessagingService {

    private static String TAG = MyFirebaseMessageingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        String linktype = remoteMessage.getData().get("link_type");
        // data-only messages carry no notification part
        String message = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
        String categoryid = remoteMessage.getData().get("id");
        String itemid = remoteMessage.getData().get("link");
        String item_name = remoteMessage.getData().get("title");

        Log.d(TAG, "link type :" + linktype);
        Log.d(TAG, "category id" + categoryid);
        Log.d(TAG, "item is " + itemid);
        Log.d(TAG, "item name is " + item_name);
        Log.d(TAG, "message is " + message);

        // Comparing the constant against the value keeps a missing link_type, which is null, from
        // throwing.
        if ("1".equals(linktype)) {
            sendNotification(itemid, item_name, linktype, message);
        } else if ("2".equals(linktype)) {
            sendCategoryData(categoryid, linktype, message);
        }

    }


    private void sendNotification(String itemid, String item_name, String linktype, String message) {
        try {
            Log.d(TAG, "itemid  :" + itemid + " item_name  :" + item_name + "link type :");
            // The extras reuse the keys of the message data, link_type, link and title, so the
            // values keep the same names.
            Intent intent = new Intent(this, FirstActivity.class);
            intent.putExtra("link_type", linktype);
            intent.putExtra("link", itemid);
            intent.putExtra("title", item_name);
            // CLEAR_TOP with SINGLE_TOP reuses a running FirstActivity and clears the screens
            // above it instead of stacking a new copy. The new intent then arrives through
            // onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 is shared with the category case, so FLAG_UPDATE_CURRENT swaps in the
            // newest extras. FLAG_ONE_SHOT lets the intent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            // A failure while building or posting is printed and dropped, and the message then
            // shows nothing.
            e.printStackTrace();
        }
    }


    private void sendCategoryData(String categoryid, String linktype, String message) {
        try {
            Log.d(TAG, "category id :" + categoryid);
            Log.d(TAG, "message :" + message);
            Intent intent = new Intent(this, FirstActivity.class);
            // Only the category id and the link type are passed; no title is added on this path.
            intent.putExtra("id", categoryid);
            intent.putExtra("link_type", linktype);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
