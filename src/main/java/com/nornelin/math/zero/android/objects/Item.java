/*
 * A leaf under a Lecture; like Lecture and Section it is Serializable, so the whole tree can go
 * through Java serialization.
 */
package com.nornelin.math.zero.android.objects;

import java.io.Serializable;

public class Item implements Serializable {
    /**
     * Compared with the keyValue of Favourite entries when bookmarks are built.
     */
    private int sectionId;
    /**
     * Such as "FlashCard".
     */
    private String type;
    private String name;

    public int getSectionId() {
        return sectionId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
