/*
 * Reports each new Firebase messaging token to the shop server. onTokenRefresh reads the current
 * token, and SendRegistrToken posts it with an empty form body, wrapped in single quotes at the
 * end of Const.SERVER_URL. The reply goes to a hand-written ResponseHandlerInterface whose
 * callbacks mostly just log. A status of 500 or more is turned into sendFailureMessage, which
 * schedules the same upload again one minute later, and each further failure schedules another.
 */
package com.quavodex;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

import java.io.IOException;
import java.net.URI;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // The token is read fresh here rather than passed in, so the uploaded value is the one
        // current when the refresh fires.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("TAG", "refreshedToken   :" + refreshedToken);

        SendRegistrToken(refreshedToken);
    }

    private void SendRegistrToken(String registertoken) {

        RequestParams params = new RequestParams();
        // The token is joined to the URL as is: token abc123 gives SERVER_URL followed by
        // 'abc123', quotes included.
        AppController.getInstance().client.post(
                Const.SERVER_URL
                        + "'" + registertoken + "'", params,
                new ResponseHandlerInterface() {

                    // The setters only log and store nothing, so the getters below keep returning
                    // fixed values: no pool thread, asynchronous mode, no headers, no URI and no
                    // tag.
                    @Override
                    public void setUseSynchronousMode(boolean useSynchronousMode) {
                        Log.d("TAG", "setUseSynchronousMode");

                    }

                    @Override
                    public void setUsePoolThread(boolean usePoolThread) {
                        Log.d("TAG", "setUsePoolThread");

                    }

                    @Override
                    public void setTag(Object tag) {

                    }

                    @Override
                    public void setRequestURI(URI requestURI) {
                        Log.d("TAG", "setRequestURI");

                    }

                    @Override
                    public void setRequestHeaders(Header[] requestHeaders) {
                        Log.d("TAG", "setRequestHeaders");

                    }

                    @Override
                    public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.d("TAG", "sendSuccessMessage");

                    }

                    @Override
                    public void sendStartMessage() {
                        Log.d("TAG", "sendStartMessage");

                    }

                    @Override
                    public void sendResponseMessage(HttpResponse response) throws IOException {
                        Log.d("TAG", "sendResponseMessage");
                        // Only server errors count as failures. A 503 leads to a retry, while a
                        // 200 or a 404 is logged and then dropped.
                        if (response.getStatusLine().getStatusCode() >= 500) {
                            // The failure is raised from inside this handler with no body and no
                            // exception; only the status code decides that a retry follows.
                            sendFailureMessage(response.getStatusLine().getStatusCode(), response.getAllHeaders(), null, null);
                        }
                    }

                    @Override
                    public void sendRetryMessage(int retryNo) {
                        Log.d("TAG", "sendRetryMessage");

                    }

                    @Override
                    public void sendProgressMessage(long bytesWritten, long bytesTotal) {
                        Log.d("TAG", "sendProgressMessage");

                    }

                    @Override
                    public void sendFinishMessage() {
                        Log.d("TAG", "sendFinishMessage");

                    }

                    @Override
                    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.d("TAG", "sendFailureMessage");
                        // the shop has not got the token, without which no message reaches the app:
                        // it is sent again a minute later
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The retry builds a fresh request with a new handler instance, so
                                // every attempt goes through the same status check.
                                SendRegistrToken(registertoken);
                            }
                        }, 60000);
                    }

                    @Override
                    public void sendCancelMessage() {
                        Log.d("TAG", "sendCancelMessage");

                    }

                    @Override
                    public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
                        Log.d("TAG", "onPreProcessResponse");

                    }

                    @Override
                    public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
                        Log.d("TAG", "onPostProcessResponse");

                    }

                    @Override
                    public boolean getUsePoolThread() {
                        return false;
                    }

                    @Override
                    public boolean getUseSynchronousMode() {
                        return false;
                    }

                    @Override
                    public Header[] getRequestHeaders() {
                        return new Header[0];
                    }

                    @Override
                    public URI getRequestURI() {
                        return null;
                    }

                    @Override
                    public Object getTag() {
                        return null;
                    }
                });


    }
}
