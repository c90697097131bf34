/*
 * A single section-list callback whose distinct name keeps it apart from AsyncResponse's
 * processFinish overloads.
 */
package com.nornelin.math.zero.android.interfaces;

import com.nornelin.math.zero.android.objects.Section;

import java.util.ArrayList;

/**
 * Result callback of CacheSectionTask.
 */
public interface CacheResponse {
    void processFinishCache(ArrayList<Section> output);
}
