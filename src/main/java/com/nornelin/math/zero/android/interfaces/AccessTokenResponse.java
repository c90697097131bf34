/*
 * Called once per RetrieveTokenTask run, on the main thread, from onPostExecute.
 */
package com.nornelin.math.zero.android.interfaces;

/**
 * Result callback of RetrieveTokenTask: the access token, or null when none could be had.
 */
public interface AccessTokenResponse {
    void processFinish(String token);
}
