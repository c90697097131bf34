package com.nornelin.math.zero.android.adapters;

/**
 * Adapter of the former section GridView (MyGridView); MainActivity only declares a field of it
 * and fills the grid through SectionRecyclerAdapter.
 */
public class SectionAdapter {
}
