/*
 * Holds the user's profile fields; the only constructor builds a guest with the given name and
 * course, while full profiles are read from JSON.
 */
package com.nornelin.math.zero.android.objects;

/**
 * Profile of the signed-in user, saved as profile_math_zero.json. A guest profile has user id -99.
 */
public class NorneLinProfile {
    private int userId;
    private String name;
    private String userName;
    /**
     * In the form yyyy-MM-dd'T'HH:mm:ss.
     */
    private String birthday;
    /**
     * Below 0 means not set.
     */
    private int gender;
    private String avatarUrl;
    private int courseId;

    /**
     * Gson reads this class without running the constructor, since it has no no-argument one. A
     * read profile missing userId or gender therefore gets 0, not -99 or -1. A guest built here
     * leaves userName, birthday and avatarUrl null.
     */
    public NorneLinProfile(String name, int courseId) {
        this.userId = -99;
        this.name = name;
        this.gender = -1;
        this.courseId = courseId;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }
}
