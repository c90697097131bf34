/*
 * Binds a section's lectures to item_lecture rows of a RecyclerView, showing each lecture's name
 * and its points from Globals.getPointOfLecture. The list and the owning SectionActivity are held
 * by reference, so a change to the list shows only after a RecyclerView notify call. A tap hands
 * the lecture and its current index back to the activity.
 */
package com.nornelin.math.zero.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.activities.SectionActivity;
import com.nornelin.math.zero.android.objects.Lecture;

import java.util.ArrayList;

/**
 * Lecture cells of a section: name and earned points. A tap opens the lecture through
 * SectionActivity.gotoLecture.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private final ArrayList<Lecture> lectures;
    private final SectionActivity activity;

    public RecyclerViewAdapter(ArrayList<Lecture> lectures, SectionActivity activity) {
        this.lectures = lectures;
        this.activity = activity;
    }

    /**
     * Caches the two text views of a row so binding doesn't search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView lectureName, lecturePoint;

        ViewHolder(View view) {
            super(view);
            lectureName = view.findViewById(R.id.lectureName);
            lecturePoint = view.findViewById(R.id.lecturePoint);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lecture, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Lecture lecture = lectures.get(position);
        holder.lectureName.setText(lecture.getName());
        // Points are read at bind time, so a row shows new points only when it is rebound.
        holder.lecturePoint.setText(Globals.getPointOfLecture(lecture.getId()) + " điểm");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time rather than captured at bind time, so it stays
                // right if rows moved since; it is NO_POSITION (-1) while a change is pending.
                activity.gotoLecture(lecture, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return lectures.size();
    }
}
