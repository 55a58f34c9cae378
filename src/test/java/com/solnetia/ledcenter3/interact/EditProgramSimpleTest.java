package com.solnetia.ledcenter3.interact;

import android.app.Activity;

import com.solnetia.ledcenter3.R;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solnetia.ledcenter3.AppDriver.*;

/** Jobs 47 to 58 in simple mode (app_mode 1, the default): the start opens the program list, a tap on the program the editor. */
@RunWith(RobolectricTestRunner.class)
public class EditProgramSimpleTest extends EditorJobs {
    @Override
    String kind() {
        return "Simple";
    }

    @Override
    Activity open() {
        ProgramListMultiActivity list = follow(start(), ProgramListMultiActivity.class);
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.rv_programListMulti);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_content_programMulti).performClick();
        idle();
        return follow(list, EditProgramActivitySimple.class);
    }
}
