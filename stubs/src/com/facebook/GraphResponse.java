/* Stand-in for the Facebook SDK (not the real SDK): the response to a GraphRequest; toString names the object or the error. */
package com.facebook;

import org.json.JSONObject;

/**
 * Has no getJSONObject or getError, unlike the real class.
 */
public class GraphResponse {
    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + object + ", error: " + error + "}";
    }
}
