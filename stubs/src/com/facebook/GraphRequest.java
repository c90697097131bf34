/* Stand-in for the Facebook SDK (not the real SDK): the "me" request. executeAsync answers, posted to the main looper,
 * with the requested fields among id, name and email of FacebookActivity's device account when the token is the one
 * issued for that account; otherwise the callback gets a null object and an error response. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String TAG = "GraphRequest";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here, while the real executeAsync returns the GraphRequestAsyncTask it
     * starts.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                String error;
                try {
                    object = answer();
                    error = object == null ? "OAuthException: invalid access token" : null;
                } catch (JSONException e) {
                    error = "JSONException: " + e.getMessage();
                }
                Log.e(TAG, "me -> " + (error == null ? object : error));
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse(object, error));
                }
            }
        });
    }

    private JSONObject answer() throws JSONException {
        String[] account = FacebookActivity.deviceAccount;
        if (account == null || accessToken == null
                || !FacebookActivity.tokenFor(account[0]).equals(accessToken.getToken())) {
            return null;
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null) {
            fields = "id,name";
        }
        JSONObject object = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            // Email is given whenever it is asked for and the account has one, with no check that
            // the email permission was granted, unlike the real Graph API.
            int index = field.equals("id") ? 0 : field.equals("name") ? 1 : field.equals("email") ? 2 : -1;
            if (index >= 0 && account[index] != null) {
                object.put(field, account[index]);
            }
        }
        return object;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
