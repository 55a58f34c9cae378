package com.solnetia.ledcenter3.interact;

import android.app.Activity;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;

/** Jobs 47 to 58 in normal mode (app_mode 0): the only program of the only screen opens the editor at the start. */
@RunWith(RobolectricTestRunner.class)
public class EditProgramMultiTest extends EditorJobs {
    @Override
    String kind() {
        return "Multi";
    }

    @Override
    Activity open() {
        MyApplication.UserMode = 0;
        return follow(start(), EditProgramActivityMulti.class);
    }

    @Test
    public void headerRightSavesAndCloses() {
        select(id("et_width"), 64);
        click(editor, R.id.btn_right_header);
        assertTrue(editor.isFinishing());
        assertEquals(64, savedWindows().get(0).getWinWidth());
    }
}
