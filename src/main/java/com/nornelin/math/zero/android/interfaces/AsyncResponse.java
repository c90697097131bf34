/*
 * Both overloads share one name, so every implementer must handle both the string-array result and
 * the section-list result.
 */
package com.nornelin.math.zero.android.interfaces;

import com.nornelin.math.zero.android.objects.Section;

import java.util.ArrayList;

/**
 * Result callback of CheckUpdateTask and DownloadTask.
 */
public interface AsyncResponse {
    void processFinish(String[] output);

    void processFinish(ArrayList<Section> output);
}
