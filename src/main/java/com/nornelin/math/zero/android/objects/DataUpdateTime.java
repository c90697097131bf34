/*
 * Links a lesson and a course to a modification time. The empty constructor lets a JSON reader
 * build it from fields named exactly as in the saved file: mLessonId, mCourseId and mModifiedTime.
 * GlobalsTest shows Globals.checkDownloaded finding a lesson by this lesson id.
 */
package com.nornelin.math.zero.android.objects;

/**
 * Update time of a downloaded section's media, kept in math_zero_zip_info<course>.json.
 */
public class DataUpdateTime {
    private int mLessonId;
    private int mCourseId;
    private long mModifiedTime;

    public DataUpdateTime() {
    }

    public DataUpdateTime(int mLessonId, int mCourseId, long mModifiedTime) {
        this.mLessonId = mLessonId;
        this.mCourseId = mCourseId;
        this.mModifiedTime = mModifiedTime;
    }

    public int getmLessonId() {
        return mLessonId;
    }

    public void setmLessonId(int mLessonId) {
        this.mLessonId = mLessonId;
    }

    public void setmCourseId(int mCourseId) {
        this.mCourseId = mCourseId;
    }

    public long getmModifiedTime() {
        return mModifiedTime;
    }

    public void setmModifiedTime(long mModifiedTime) {
        this.mModifiedTime = mModifiedTime;
    }
}
