// Stand-in for Firebase Cloud Messaging's FirebaseInstanceIdService (com.google.firebase:firebase-messaging),
// which no registry these machines reach serves. A plain Service; only the members the app calls.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
