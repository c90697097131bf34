/*
 * One lecture of a section, holding its Item children; its id is the key of "Point" entries in the
 * user's course data. GlobalsTest shows Globals.checkSectionIsSubscription deciding by the last
 * lecture whose metaData is readable JSON.
 */
package com.nornelin.math.zero.android.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class Lecture implements Serializable {
    private int id;
    private String name;
    /**
     * "Video" opens VideoActivity, anything else LectureActivity.
     */
    private String type;
    /**
     * JSON text such as {"IsSubscription":true}.
     */
    private String metaData;
    private ArrayList<Item> children;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getMetaData() {
        return metaData;
    }

    public ArrayList<Item> getChildren() {
        return children;
    }
}
