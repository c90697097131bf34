/*
 * Adds nothing to GridView but the (Context, AttributeSet) constructor, which layout inflation
 * calls when the view is named in XML.
 */
package com.nornelin.math.zero.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView for a section grid; MainActivity only declares a field of it and shows its sections
 * in a RecyclerView.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
