package com.nornelin.math.zero.android.activities;

/**
 * A lecture of type "Video": shown and finished like any lecture, returning "finishLecture".
 */
public class VideoActivity extends LectureActivity {
}
