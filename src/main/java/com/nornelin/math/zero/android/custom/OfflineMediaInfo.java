/*
 * With no setters or constructor, the fields only get values from outside the class, such as a
 * JSON reader; until then status is 0 and both strings are null.
 */
package com.nornelin.math.zero.android.custom;

/**
 * Answer of GetOfflineMediaInfo: status 1 with lastUpdateTime such as "/Date(1500000000000)/", or
 * another status with a message.
 */
public class OfflineMediaInfo {
    private int status;
    private String lastUpdateTime;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getMessage() {
        return message;
    }
}
