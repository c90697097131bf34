/*
 * GlobalsTest shows the type matched without regard to case ("progress" counts as Progress), with
 * the last matching entry for a key winning.
 */
package com.nornelin.math.zero.android.objects;

/**
 * One entry of the user's course data: type "Progress" (key: section id), "Point" (key: lecture
 * id) or "Favourite" (key: item section id).
 */
public class UserCourse {
    private int keyValue;
    private String type;
    private int dataValue;

    public int getKeyValue() {
        return keyValue;
    }

    public String getType() {
        return type;
    }

    public int getDataValue() {
        return dataValue;
    }
}
