// Stand-in for Firebase Cloud Messaging's FirebaseInstanceId (com.google.firebase:firebase-iid),
// which no registry these machines reach serves. The token is a random UUID made once; no network.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, unlike Firebase before a token is fetched.
     */
    public String getToken() {
        return token;
    }
}
