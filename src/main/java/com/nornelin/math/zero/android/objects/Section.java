/*
 * A course section holding its lectures, with a subscription flag that can be set after reading
 * and a public download marker.
 */
package com.nornelin.math.zero.android.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable {
    private int sectionId;
    private int courseId;
    private String name;
    private String description;
    private String imageUrl;
    private ArrayList<Lecture> children;
    private boolean subscription;
    /**
     * True while the section's media is being downloaded.
     */
    public boolean isDownloading;

    public int getSectionId() {
        return sectionId;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<Lecture> getChildren() {
        return children;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public boolean isDownloading() {
        return isDownloading;
    }
}
