/*
 * Drives the cross-layout program editor. Each test saves a 128 x 128 screen with one program, one
 * full-size window and one Text item, then reaches EditProgramActivityCross from the app's start
 * in normal user mode. Tests pick a cross pattern or a window's content with radio buttons, tap
 * the preview, and save with the header's right button. They then reread the windows from the
 * database after clearing its cache and check their rectangles, item types and the program's
 * stored pattern. The send test starts a CardStandIn on the screen's MAC address and TCP port and
 * checks the files it ends up holding.
 */
package com.solnetia.ledcenter3.interact;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.solnetia.ledcenter3.AppDriver.Activities;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.WindowNodeDao;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.solnetia.standin.CardStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;

/** Jobs 59 and 60 (and the save of job 47) in the cross-screen editor, opened from the start (normal mode, one program). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080 x 1920 phone: the preview of a square screen needs the height
public class EditProgramCrossTest {
    @Rule
    public final Activities activities = new Activities();

    /**
     * Set in openEditor; editor is replaced each time a test reopens the editor after a save.
     */
    private ScreenNode screen;
    private ProgramNode program;
    private EditProgramActivityCross editor;

    @Before
    public void openEditor() {
        screen = new ScreenNode("Cross");
        screen.setIpAddress("127.0.0.1");
        screen.setIpPort(CardStandIn.TCP_PORT);
        screen.setMacAddress("0011223344aa");
        screen.setScreenWidth(128);
        screen.setScreenHeight(128);
        screen.setType(2);
        db().insert(screen);
        program = new ProgramNode("P1");
        program.setScreenId(screen.getId());
        program.setWindowLayoutPattern(1);
        db().insert(program);
        WindowNode window = new WindowNode("W1");
        window.setProgramId(program.getId());
        window.setWinWidth(128);
        window.setWinHeight(128);
        db().insert(window);
        ItemNode item = new ItemNode(ItemNode.ItemType.Text);
        item.setWindowId(window.getId());
        db().insert(item);
        // The editor opens from the app's start, so the screen, program, window and item above
        // must be in the database first.
        editor = open();
    }

    private EditProgramActivityCross open() {
        // Normal mode is set before every start so that start leads to the cross editor, which
        // follow then waits for.
        MyApplication.UserMode = 0;
        return follow(start(), EditProgramActivityCross.class);
    }

    private List<WindowNode> savedWindows() {
        // Clearing the session cache makes the query return what the save wrote, not entities
        // still held in memory; ordering by id matches the indexes the assertions use.
        db().clear();
        return db().getWindowNodeDao().queryBuilder().where(WindowNodeDao.Properties.ProgramId.eq(program.getId()))
                .orderAsc(WindowNodeDao.Properties.Id).list();
    }

    private void save() {
        click(editor, R.id.btn_right_header);
        assertTrue(editor.isFinishing());
    }

    /**
     * Both rectangles are compared as one string, so a failure shows the whole expected and actual
     * x,y WxH.
     */
    private static void assertWindow(WindowNode w, int x, int y, int width, int height) {
        assertEquals(x + "," + y + " " + width + "x" + height,
                w.getStartX() + "," + w.getStartY() + " " + w.getWinWidth() + "x" + w.getWinHeight());
    }

    /** Taps the preview at screen pixel (x, y); on this phone the preview shows each screen pixel as 3 x 3. */
    private void tap(int x, int y) {
        View preview = editor.findViewById(R.id.preview_programEditCross);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 20 ms apart make a tap; screen pixel (10, 64) becomes view
        // point (30, 192).
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * 3, y * 3, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x * 3, y * 3, 0));
        idle();
    }

    @Test
    public void crossPatternRebuildsTheWindows() {
        // The original window's id is kept to prove later that the save deletes it rather than
        // reusing it.
        long oldWindow = savedWindows().get(0).getId();
        click(editor, R.id.rb_cross_programEditCross_2);
        save();
        List<WindowNode> windows = savedWindows();
        assertEquals(3, windows.size());
        // Pattern 2 on 128 x 128 yields a 64-wide top bar from x 32, a full-width middle band at
        // rows 32 to 95, and a bottom bar from row 96.
        assertWindow(windows.get(0), 32, 0, 64, 32);
        assertWindow(windows.get(1), 0, 32, 128, 64);
        assertWindow(windows.get(2), 32, 96, 64, 32);
        assertNull(db().getWindowNodeDao().load(oldWindow));
        // The old window's Text item moves into the middle window.
        assertEquals(ItemNode.ItemType.Text, windows.get(1).getItemNodes().get(0).getItemType());
        assertEquals(2, db().getProgramNodeDao().load(program.getId()).getWindowLayoutPattern());

        // The screen shrinks to 96 x 96 before reopening; the editor still shows pattern 2 as
        // saved, and pattern 4 then gives five windows, of which 0, 2 and 4 form a middle column
        // of 32 x 32 cells.
        screen.setScreenWidth(96);
        screen.setScreenHeight(96);
        db().update(screen);
        editor = open();
        assertTrue(((android.widget.RadioButton) editor.findViewById(R.id.rb_cross_programEditCross_2)).isChecked());
        click(editor, R.id.rb_cross_programEditCross_4);
        save();
        windows = savedWindows();
        assertEquals(5, windows.size());
        assertWindow(windows.get(0), 32, 0, 32, 32);
        assertWindow(windows.get(2), 32, 32, 32, 32);
        assertWindow(windows.get(4), 32, 64, 32, 32);
    }

    @Test
    public void crossWindowContentTypeReplacesTheItem() {
        click(editor, R.id.rb_cross_programEditCross_3);
        // Clicking the clock choice changes only the selected window, index 0, while the Text item
        // stays in window 1.
        click(editor, R.id.rg_clock_programEditCross);
        save();
        List<WindowNode> windows = savedWindows();
        assertEquals(ItemNode.ItemType.Clock, windows.get(0).getItemNodes().get(0).getItemType());
        assertEquals(ItemNode.ItemType.Text, windows.get(1).getItemNodes().get(0).getItemType());

        editor = open();
        RadioGroup types = editor.findViewById(R.id.rg_itemType_programEditCross);
        assertEquals(R.id.rg_clock_programEditCross, types.getCheckedRadioButtonId());
        long leftItem = windows.get(1).getItemNodes().get(0).getId();
        // Screen pixel (10, 64) falls in window 1, the one holding the Text item, so selecting it
        // turns the type group back to text.
        tap(10, 64);
        assertEquals("the code's own check is no press", R.id.rg_text_programEditCross, types.getCheckedRadioButtonId());
        // Choosing humidity replaces window 1's item: the old item is deleted and the new one
        // stores tempOrHumi 1, while window 0 keeps its clock.
        click(editor, R.id.rg_humi_programEditCross);
        save();
        ItemNode left = savedWindows().get(1).getItemNodes().get(0);
        assertEquals(1, left.getTempOrHumi());
        assertNull(db().getItemNodeDao().load(leftItem));
        assertEquals(ItemNode.ItemType.Clock, savedWindows().get(0).getItemNodes().get(0).getItemType());
    }

    @Test
    public void sendTheCrossProgram() throws Exception {
        // A fresh temporary directory is the card's storage, so files found there can only come
        // from this send.
        File storage = Files.createTempDirectory("card").toFile();
        // try-with-resources closes the card even when a wait or assertion fails.
        try (CardStandIn card = new CardStandIn("0011223344aa", storage).start()) {
            click(editor, R.id.rb_cross_programEditCross_4);
            click(editor, R.id.btn_sendProgram_programEditCross);
            waitFor("the card restarts with the files", () -> card.last(0xFE) != null);
            assertTrue(card.file("playbill.lpp").isFile());
            // The program's file is named after the program id plus .lpb and must not be empty.
            assertTrue(card.file(program.getId() + ".lpb").length() > 0);
        }
    }
}
