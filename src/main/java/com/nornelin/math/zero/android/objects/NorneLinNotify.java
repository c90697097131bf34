/*
 * Only a message; the file holds a JSON array of these.
 */
package com.nornelin.math.zero.android.objects;

/**
 * A notification kept in math_zero_notify.json.
 */
public class NorneLinNotify {
    private String message;

    public String getMessage() {
        return message;
    }
}
