/*
 * Drives the main screen list through its UI against a database that setUp seeds with two screens.
 * Tapping a row opens the program list for a screen with several programs or with none. In user
 * mode 0, tapping a screen with exactly one program starts the cross editor instead. A screen is
 * deleted only after the confirm dialog's positive button, and the delete removes its programs,
 * windows and items. The row positions assume insertion order: 0 is Hall, 1 is Gate, and 2 is the
 * extra screen one test adds.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnetia.ledcenter3.AppDriver.Activities;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.adapter.ProgramEntity;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.standin.CardStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: open a saved screen from the screen list, and delete one. */
@RunWith(RobolectricTestRunner.class)
public class SavedScreensTest {
    @Rule
    public final Activities activities = new Activities();

    /**
     * Both are set in setUp before each test. The tests compare their ids with what the activities
     * open and with what stays in the database.
     */
    private ScreenNode hall, gate;

    /** A saved screen with the given number of programs, each holding one window with one text item. */
    private static ScreenNode saved(String name, String mac, int type, int programs) {
        // The screen is inserted before the loop because each program stores the screen's id, read
        // back through getId after the insert.
        ScreenNode screen = new ScreenNode(name);
        screen.setIpAddress("127.0.0.1");
        screen.setIpPort(CardStandIn.TCP_PORT);
        screen.setMacAddress(mac);
        screen.setScreenWidth(128);
        screen.setScreenHeight(64);
        screen.setType(type);
        db().insert(screen);
        // Each step inserts a parent before its child so the child can store the parent's id. With
        // programs = 2 this adds two programs indexed 0 and 1, two windows and two items.
        for (int i = 0; i < programs; i++) {
            ProgramNode program = new ProgramNode("program" + i);
            program.setIndex(i);
            program.setScreenId(screen.getId());
            db().insert(program);
            WindowNode window = new WindowNode("window");
            window.setProgramId(program.getId());
            db().insert(window);
            ItemNode item = new ItemNode("text");
            item.setWindowId(window.getId());
            db().insert(item);
        }
        return screen;
    }

    @Before
    public void setUp() {
        // Together these give 2 screens, 3 programs, 3 windows and 3 items, the counts the delete
        // test starts from.
        hall = saved("Hall", "0011223344aa", 3, 2);
        gate = saved("Gate", "0011223344bb", 2, 1);
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.rv_screensEx);
    }

    private static void tapRow(MainActivity activity, int position) {
        // The click goes to the row's content area, and idle runs afterwards so the started
        // activity is there before the caller looks for it.
        row(list(activity), position).findViewById(R.id.cl_content_screenItem).performClick();
        idle();
    }

    @Test
    public void tappingAScreenOpensItsProgramListOrItsOnlyProgram() {
        MainActivity activity = start();
        tapRow(activity, 0);
        ProgramListMultiActivity programs = follow(activity, ProgramListMultiActivity.class);
        // The screen arrives as a serializable extra; only its id is compared. FROM must be 1, and
        // the assert's default of 0 would show it was missing.
        ScreenNode opened = (ScreenNode) programs.getIntent().getSerializableExtra("ScreenNode");
        assertEquals(hall.getId(), opened.getId());
        assertEquals(1, programs.getIntent().getIntExtra("FROM", 0));

        // Normal mode: the cross screen's only program opens straight in the cross editor.
        MyApplication.UserMode = 0;
        tapRow(activity, 1);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProgramActivityCross.class.getName(), editor.getComponent().getClassName());
        ProgramEntity program = (ProgramEntity) editor.getSerializableExtra("ProgramEntity");
        assertEquals(gate.getId().longValue(), program.getScreenId());
        assertEquals("program0", program.getProgramName());
    }

    @Test
    public void aScreenWithoutProgramsOpensAnEmptyProgramList() {
        // Inserted after Hall and Gate, this screen with zero programs is expected at row 2.
        ScreenNode empty = saved("Empty", "0011223344cc", 3, 0);
        MainActivity activity = start();
        tapRow(activity, 2);
        ProgramListMultiActivity programs = follow(activity, ProgramListMultiActivity.class);
        assertEquals(empty.getId(), ((ScreenNode) programs.getIntent().getSerializableExtra("ScreenNode")).getId());
        RecyclerView programList = programs.findViewById(R.id.rv_programListMulti);
        assertEquals(0, programList.getAdapter().getItemCount());
    }

    @Test
    public void deletingAScreenAfterConfirmingRemovesItAndEverythingInIt() {
        MainActivity activity = start();
        View first = row(list(activity), 0);
        first.findViewById(R.id.cl_content_screenItem).performLongClick();
        first.findViewById(R.id.btn_delete_screenMain).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps everything: the counts are still the 2 screens and 3 programs
        // from setUp.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, db().getScreenNodeDao().count());
        assertEquals(3, db().getProgramNodeDao().count());

        first.findViewById(R.id.btn_delete_screenMain).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        db().clear();
        assertNull(db().getScreenNodeDao().load(hall.getId()));
        // Only Gate's one program, window and item remain, so Hall's two programs and everything
        // under them went with it.
        assertEquals(1, db().getScreenNodeDao().count());
        assertEquals(1, db().getProgramNodeDao().count());
        assertEquals(1, db().getWindowNodeDao().count());
        assertEquals(1, db().getItemNodeDao().count());
        assertEquals(1, list(activity).getAdapter().getItemCount());
        View second = row(list(activity), 0);
        // Row 0 now holds Gate; its label has more text after the name, so only the prefix is
        // compared.
        assertTrue(((TextView) second.findViewById(R.id.tv_name_screenMain)).getText().toString().startsWith("Gate["));

        // The row that moved up deletes its own screen; with none left, the add and search buttons show.
        second.findViewById(R.id.btn_delete_screenMain).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db().getScreenNodeDao().count());
        assertEquals(0, db().getItemNodeDao().count());
        // With no screens left, the add-screen layout must be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_addScreen1_screenEx).getVisibility());
    }
}
