/*
 * One flag, read only through its getter; it stays false until something fills it.
 */
package com.nornelin.math.zero.android.objects;

/**
 * The "Course" part of the user-courses answer.
 */
public class Course {
    private boolean subscription;

    public boolean isSubscription() {
        return subscription;
    }
}
