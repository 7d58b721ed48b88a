/*
 * Lists the school's three programs in a vertical RecyclerView through ProgramAdapter, building
 * them in code rather than fetching them. Each ProgramItem gets an id, a drawable, a title,
 * several text fields that are mostly empty, a fixed heading and a features text from string
 * resources. The activity passes itself to the adapter as a View.OnClickListener.
 */
package com.norrovik.school.ACTIVITIES;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrovik.almaali.R;

import adapters.ProgramAdapter;

import java.util.ArrayList;
import java.util.List;

import models.ProgramItem;

public class AC_SCHOOL_PROGRAMS extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.ac_school_programs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        toolbarTitle = "برامجنا النوعية";
        super.onCreate(savedInstanceState);

        ImageView bgImg = findViewById(R.id.bg_img);
        Glide.with(getBaseContext()).load(R.drawable.bg_template).into(bgImg);

        List<ProgramItem> list = new ArrayList<>();
        ProgramItem p01 = new ProgramItem(
                1,
                R.drawable.program_01,
                "برنامج الخوارزمي الصغير",
                "لطلاب الصف الثاني والثالث الإبتدائي",
                "",
                "",
                "",
                "",
                "مميزات البرنامج",
                getString(R.string.program1_features)
        );
        list.add(p01);

        // The second line of this title sits inside the title string after a newline, and the
        // field after the title is empty.
        ProgramItem p02 = new ProgramItem(
                2,
                R.drawable.program_02,
                "برنامج القاعدة النورانية\nلطلاب KG3",
                "",
                "",
                "",
                "",
                "",
                "مميزات البرنامج",
                getString(R.string.program2_features)
        );
        list.add(p02);

        // Id 3 is the one value AC_SCHOOL_PROGRAM treats apart, showing its image at a fixed 200
        // dp without cropping.
        ProgramItem p03 = new ProgramItem(
                3,
                R.drawable.sh_1,
                "برنامج النادي البيئي",
                "",
                "",
                "",
                "",
                "",
                "مميزات البرنامج",
                getString(R.string.program3_features)
        );
        list.add(p03);

        RecyclerView listView = findViewById(R.id.RV);
        listView.setLayoutManager(new LinearLayoutManager(this));
        ProgramAdapter adapter = new ProgramAdapter(Glide.with(this), list, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }
}
