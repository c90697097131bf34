/*
 * Fills the main screen's grid with item_section cells, one per Section in the given list. Each
 * cell takes its progress from Globals and its image through Helpers.loadImageCircle, and it shows
 * a lock for subscription sections. A tap passes only the row's current index to
 * MainActivity.gotoSection, not the section itself.
 */
package com.nornelin.math.zero.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.MainActivity;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.objects.Section;

import java.util.ArrayList;

/**
 * Section cells of the main grid: image, name, progress and a lock on a subscription section. A
 * tap opens the section through MainActivity.gotoSection.
 */
public class SectionRecyclerAdapter extends RecyclerView.Adapter<SectionRecyclerAdapter.ViewHolder> {

    private final ArrayList<Section> sections;
    private final MainActivity activity;

    public SectionRecyclerAdapter(ArrayList<Section> sections, MainActivity activity) {
        this.sections = sections;
        this.activity = activity;
    }

    /**
     * Holds the four views of a cell so binding skips repeated lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView sectionImage, sectionLock;
        TextView sectionName, sectionProgress;

        ViewHolder(View view) {
            super(view);
            sectionImage = view.findViewById(R.id.sectionImage);
            sectionLock = view.findViewById(R.id.sectionLock);
            sectionName = view.findViewById(R.id.sectionName);
            sectionProgress = view.findViewById(R.id.sectionProgress);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Section section = sections.get(position);
        holder.sectionName.setText(section.getName());
        // For example a section with progress 40 shows "40%"; the value is read on every bind.
        holder.sectionProgress.setText(Globals.getProgressOfLesson(section.getSectionId()) + "%");
        // GONE rather than INVISIBLE, so free sections keep no space for the lock; it is set on
        // every bind because cells are reused.
        holder.sectionLock.setVisibility(section.isSubscription() ? View.VISIBLE : View.GONE);
        // The activity is passed so Glide ties the load to its lifecycle.
        Helpers.loadImageCircle(activity, holder.sectionImage, section.getImageUrl());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time so it matches the item even after the list
                // shifts; it can be -1 while an update is pending.
                activity.gotoSection(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
}
