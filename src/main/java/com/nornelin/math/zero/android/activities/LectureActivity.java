/*
 * Displays one lecture passed in the launching intent: its name as a heading, each child item as a
 * bulleted line, and the section's image clipped to a circle. The finish button is the only path
 * that sets a result, so the caller learns of completion only through it.
 */
package com.nornelin.math.zero.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.objects.Item;
import com.nornelin.math.zero.android.objects.Lecture;

/**
 * Shows a lecture of a section ("SectionName", "Lecture", "SectionImage") with its items. Finishing
 * it returns "finishLecture" = true; Back returns no result.
 */
public class LectureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lecture);

        Intent intent = getIntent();
        // The Lecture extra is a precondition, because its name is read below with no null check.
        Lecture lecture = (Lecture) intent.getSerializableExtra("Lecture");
        setTitle(intent.getStringExtra("SectionName"));

        TextView lectureTitle = findViewById(R.id.lectureTitle);
        TextView lectureItems = findViewById(R.id.lectureItems);
        ImageView lectureImage = findViewById(R.id.lectureImage);
        Button finishBtn = findViewById(R.id.lectureFinishBtn);

        lectureTitle.setText(lecture.getName());
        // Items are joined as "• name" lines, e.g. items A and B give "• A\n• B\n"; a null child
        // list leaves the text empty.
        StringBuilder items = new StringBuilder();
        if (lecture.getChildren() != null) {
            for (Item item : lecture.getChildren()) {
                items.append("• ").append(item.getName()).append("\n");
            }
        }
        lectureItems.setText(items.toString());
        Helpers.loadImageCircle(this, lectureImage, intent.getStringExtra("SectionImage"));

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("finishLecture", true);
                setResult(RESULT_OK, resultIntent);
                finish();
                // Called right after finish so the closing uses the fast fade instead of the
                // default transition.
                overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
            }
        });
    }
}
