/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which no registry serves.
 * A sign-in service is not rebuilt: authorize() signs in at once as a local user, whose id is the
 * string resource facebook_standin_user_id unless the SharedPreferences file "zalribex" holds
 * another under the same key; the access token names that user, and a "me" request answers
 * {"id": that id}. Written from the app's calls.
 * AsyncFacebookRunner: answers graph requests on a background thread; only "me" is served.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void request(final String graphPath, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                String token = facebook.getAccessToken();
                if (!facebook.isSessionValid() || !token.startsWith(Facebook.TOKEN_PREFIX)) {
                    listener.onFacebookError(new FacebookError("Not signed in"), null);
                } else if (!"me".equals(graphPath)) {
                    listener.onFacebookError(new FacebookError("Unknown path: " + graphPath), null);
                } else {
                    try {
                        JSONObject me = new JSONObject();
                        me.put("id", token.substring(Facebook.TOKEN_PREFIX.length()));
                        listener.onComplete(me.toString(), null);
                    } catch (JSONException e) {
                        listener.onFacebookError(new FacebookError(e.getMessage()), null);
                    }
                }
            }
        }.start();
    }
}
