package com.solnetia.ledcenter3.interact;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;

/** Jobs 1 and 2: the start and the three main tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void emptyDatabaseAsksToSearchAndCancelOnlyCloses() {
        MainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.msg_go_search), message.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedScreensAreListed() {
        savedScreen("Hall", "0011223344aa");
        savedScreen("Gate", "0011223344bb");
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.rv_screensEx);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView name = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name_screenMain);
        assertTrue(name.getText().toString().startsWith("Gate["));
    }

    @Test
    public void tabsShowTheirFragmentsAndAddEachOnce() {
        MainActivity activity = start();
        click(activity, R.id.tv_controll);
        Fragment control = activity.getSupportFragmentManager().findFragmentByTag("ControllFragment");
        assertTrue(control.isVisible());
        assertTrue(activity.findViewById(R.id.tv_controll).isSelected());
        click(activity, R.id.tv_setting);
        Fragment setting = activity.getSupportFragmentManager().findFragmentByTag("SettingFragment");
        assertTrue(setting.isVisible());
        assertFalse(control.isVisible());
        click(activity, R.id.tv_setting);
        assertTrue(activity.findViewById(R.id.tv_setting).isSelected());
        click(activity, R.id.tv_controll);
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(control.isVisible());
        assertFalse(activity.findViewById(R.id.tv_setting).isSelected());
    }
}
