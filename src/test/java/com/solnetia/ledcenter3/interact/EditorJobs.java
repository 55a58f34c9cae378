/*
 * Shared test body run against both program editors. Each subclass says how to reach its editor
 * and which suffix its view ids carry, and id() resolves names such as et_width into that editor's
 * ids at run time. Before each test a 128 x 32 screen with one program, one full-size window and
 * one red 16 px Text item is saved and the editor is opened. Tests act through the editor's
 * spinners, popup lists, dialogs and preview touches. They save through the program-list button
 * and reread the windows from the database after clearing its cache. Because open() builds a new
 * editor, a test reassigns editor before acting again, and every helper reads that field.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnetia.ledcenter3.AppDriver.Activities;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.ItemNodeDao;
import com.solnetia.ledcenter3.greendao.dao.WindowNodeDao;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.standin.CardStandIn;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 47 to 58, the same in the normal-mode (Multi) and simple-mode (Simple) editors; a screen with one program. */
public abstract class EditorJobs {
    @Rule
    public final Activities activities = new Activities();

    /** The editor's id suffix: Multi or Simple. */
    abstract String kind();

    /** Reaches the editor from the app's start as a user does. */
    abstract Activity open();

    /** The editor's view id named name + "_programEdit" + kind(). */
    int id(String name) {
        // The lookup is by name, so et_width with kind Multi finds R.id.et_width_programEditMulti;
        // getIdentifier returns 0 when the name has no id.
        return editor.getResources().getIdentifier(name + "_programEdit" + kind(), "id", editor.getPackageName());
    }

    /**
     * Set in openEditor and used by savedWindows to find this test's windows.
     */
    private ProgramNode program;
    /**
     * Replaced by each open(); id() reads resources from it, so it must be set before any id
     * lookup.
     */
    protected Activity editor;

    @Before
    public void openEditor() {
        ScreenNode screen = new ScreenNode("Hall");
        screen.setIpAddress("127.0.0.1");
        screen.setIpPort(CardStandIn.TCP_PORT);
        screen.setMacAddress("0011223344aa");
        screen.setScreenWidth(128);
        screen.setScreenHeight(32);
        screen.setType(3);
        db().insert(screen);
        program = new ProgramNode("P1");
        program.setScreenId(screen.getId());
        db().insert(program);
        WindowNode window = new WindowNode("W1");
        window.setProgramId(program.getId());
        window.setWinWidth(128);
        window.setWinHeight(32);
        db().insert(window);
        ItemNode item = new ItemNode();
        item.setItemType(ItemNode.ItemType.Text);
        item.setWindowId(window.getId());
        // The HTML content carries the same size and red colour as txtSize and txtColor, and
        // simpleContent is its plain text.
        item.setTxtContent("<p><mySpan style=\"font-size:16px;color:#FF0000;\">Hi</mySpan></p>");
        item.setTxtSize(16);
        item.setSimpleContent("Hi");
        item.setTxtColor(Color.RED);
        item.setTxtStyle("songti");
        db().insert(item);
        editor = open();
    }

    /** Picks a row of the popup list the editor showed last. */
    private void choose(int position) {
        // Popups are tracked on the application's shadow; the latest one is the list opened by the
        // last click, and the check fails if it is no longer showing.
        PopupWindow popup = shadowOf(MyApplication.getInstances()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's content view can wrap the list, so the list is searched for.
        ListView list = findList(popup.getContentView());
        // Clicks the row with a null view, passing the position as both position and id.
        list.performItemClick(null, position, position);
        idle();
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null when the tree holds
        // none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Touches the preview at screen pixel (x, y), pressing and releasing; with dx, dy != 0 it drags. */
    private void touch(float x, float y, float dx, float dy) {
        View preview = editor.findViewById(id("preview"));
        // Screen pixels map to view points as 20 + 2 per pixel, so pixel (100, 14) lands at (220,
        // 48); the drag offset is doubled the same way.
        float px = 20 + x * 2, py = 20 + y * 2;
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        // A MOVE is sent only for a nonzero offset; without it, DOWN and UP at one point make a
        // plain tap.
        if (dx != 0 || dy != 0)
            preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, px + dx * 2, py + dy * 2, 0));
        // UP is sent at the drag's end point, or at the press point for a tap.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, px + dx * 2, py + dy * 2, 0));
        idle();
    }

    private int spinner(int id) {
        // The spinners' items are Integers; the cast fails on any other item type.
        return (Integer) ((Spinner) editor.findViewById(id)).getSelectedItem();
    }

    void select(int id, int value) {
        Spinner spinner = editor.findViewById(id);
        // Selects the position whose value matches; a value the spinner does not offer leaves the
        // selection unchanged without any error.
        for (int i = 0; i < spinner.getCount(); i++)
            if ((Integer) spinner.getItemAtPosition(i) == value) spinner.setSelection(i);
        idle();
    }

    List<WindowNode> savedWindows() {
        // Clearing the cache forces the query to read what the editor saved.
        db().clear();
        return db().getWindowNodeDao().queryBuilder().where(WindowNodeDao.Properties.ProgramId.eq(program.getId()))
                .orderAsc(WindowNodeDao.Properties.Id).list();
    }

    /** Saves through the program-list button, which saves without asking and opens the list. */
    void save() {
        // Besides finishing the editor, the button must start the program list, which
        // getNextStartedActivity checks.
        click(editor, id("btn_programList"));
        assertTrue(editor.isFinishing());
        assertEquals(ProgramListMultiActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    private void addWindow(int type) {
        // The type is a row of the popup list: row 1 adds a Text window and row 2 a Clock window,
        // as addWindowWithContentUpToTen shows.
        click(editor, id("ib_addWindow"));
        choose(type);
    }

    @Test
    public void backAsksToSaveAndOnlyYesWrites() {
        // A width of 64 in place of 128 is a change, so going back asks whether to save.
        select(id("et_width"), 64);
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(editor.getString(R.string.msg_save_or_not), message.getText().toString());
        // The negative button closes without saving, so the stored width stays 128.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(128, savedWindows().get(0).getWinWidth());

        editor = open();
        // With nothing changed, back finishes at once without a dialog.
        editor.onBackPressed();
        assertTrue("no change, no question", editor.isFinishing());
        editor = open();
        select(id("et_height"), 16);
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(16, savedWindows().get(0).getWinHeight());
    }

    @Test
    public void addWindowWithContentUpToTen() {
        addWindow(2);
        // The first window fills the width, so the new one is placed on the right half at x 64
        // with width 64.
        assertEquals(64, spinner(id("et_startX")));
        assertEquals(64, spinner(id("et_width")));
        addWindow(1);
        save();
        List<WindowNode> windows = savedWindows();
        assertEquals(3, windows.size());
        assertEquals(ItemNode.ItemType.Clock, windows.get(1).getItemNodes().get(0).getItemType());
        assertEquals(ItemNode.ItemType.Text, windows.get(2).getItemNodes().get(0).getItemType());

        editor = open();
        // Seven more windows bring the count from 3 to 10; the next press only shows the limit
        // toast.
        for (int i = 3; i < 10; i++) addWindow(3);
        click(editor, id("ib_addWindow"));
        assertEquals(editor.getString(R.string.window_limit_count), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteSelectedWindowButNeverTheLast() {
        click(editor, id("ib_deleteWindow"));
        // With one window, delete shows no confirmation at all.
        assertNull("the last window cannot be deleted", ShadowDialog.getLatestDialog());
        addWindow(2);
        click(editor, id("ib_deleteWindow"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After deleting the added window the remaining one, at x 0, is selected.
        assertEquals(0, spinner(id("et_startX")));
        save();
        List<WindowNode> windows = savedWindows();
        assertEquals(1, windows.size());
        assertEquals(ItemNode.ItemType.Text, windows.get(0).getItemNodes().get(0).getItemType());
    }

    @Test
    public void selectWindowFromTheListOrByTapping() {
        click(editor, id("btn_windowList"));
        choose(0);
        assertFalse("one window: the list just closes", shadowOf(MyApplication.getInstances()).getLatestPopupWindow().isShowing());
        // Narrowing the first window to 64 leaves room, so the added window sits at x 64.
        select(id("et_width"), 64);
        addWindow(2);
        click(editor, id("btn_windowList"));
        choose(0);
        assertEquals(0, spinner(id("et_startX")));
        // Pixel (100, 14) lies inside the window spanning x 64 to 127, so the tap selects it.
        touch(100, 14, 0, 0);
        assertEquals(64, spinner(id("et_startX")));
        assertEquals(64, spinner(id("et_width")));
    }

    @Test
    public void layoutPresetsAddAndRemoveWindows() {
        click(editor, id("btn_layoutWindow"));
        // Preset 3 gives three windows of widths 40, 40 and 48, filling 128, and stores overlap 2
        // on the program.
        choose(3);
        save();
        List<WindowNode> windows = savedWindows();
        assertEquals(3, windows.size());
        assertEquals(40, windows.get(0).getWinWidth());
        assertEquals(40, windows.get(1).getStartX());
        assertEquals(48, windows.get(2).getWinWidth());
        assertEquals(2, db().getProgramNodeDao().load(program.getId()).getWindowOverlap());

        editor = open();
        click(editor, id("btn_layoutWindow"));
        // Reopening and choosing preset 2 drops to two full-width windows, the second starting at
        // row 16.
        choose(2);
        save();
        windows = savedWindows();
        assertEquals(2, windows.size());
        assertEquals(16, windows.get(1).getStartY());
        assertEquals(128, windows.get(1).getWinWidth());
    }

    @Test
    public void overlapOffTilesTheWindows() {
        addWindow(2);
        addWindow(2);
        // With overlap switched off, adding a window is refused with a toast and the three
        // existing windows are tiled like preset 3.
        editor.findViewById(id("sw_overlap")).performClick();
        idle();
        click(editor, id("ib_addWindow"));
        assertEquals(editor.getString(R.string.not_allow_flex), ShadowToast.getTextOfLatestToast());
        save();
        List<WindowNode> windows = savedWindows();
        assertEquals(40, windows.get(1).getStartX());
        assertEquals(48, windows.get(2).getWinWidth());
        assertEquals(2, db().getProgramNodeDao().load(program.getId()).getWindowOverlap());
    }

    @Test
    public void moveAndResizeBySpinnersOrDrag() {
        select(id("et_width"), 40);
        // x 100 plus width 40 would pass the 128-pixel edge, so the width is cut to 128 - 100 =
        // 28.
        select(id("et_startX"), 100);
        assertEquals("pushed past the edge, the width shrinks", 28, spinner(id("et_width")));
        select(id("et_height"), 16);
        select(id("et_startY"), 8);
        // Dragging from pixel (110, 12) by -20 moves the window from x 100 to 80; the width stays
        // 28.
        touch(110, 12, -20, 2);
        assertEquals(80, spinner(id("et_startX")));
        assertEquals(12, spinner(id("et_startY")));
        save();
        WindowNode window = savedWindows().get(0);
        assertEquals(80, window.getStartX());
        assertEquals(28, window.getWinWidth());
        assertEquals(16, window.getWinHeight());
    }

    @Test
    public void undoAndRedoRestoreSnapshots() {
        View undo = editor.findViewById(id("tv_undo"));
        View redo = editor.findViewById(id("tv_redo"));
        // Two edits make two snapshots; two undos reach the start, so undo is disabled, and one
        // redo restores only the width change, leaving redo enabled.
        select(id("et_width"), 64);
        addWindow(2);
        click(editor, id("tv_undo"));
        click(editor, id("tv_undo"));
        assertFalse(undo.isEnabled());
        click(editor, id("tv_redo"));
        assertTrue(redo.isEnabled());
        save();
        assertEquals(1, savedWindows().size());
        assertEquals(64, savedWindows().get(0).getWinWidth());

        editor = open();
        // Undo followed by redo of the only edit reaches the newest snapshot, so redo is disabled
        // and both windows are saved.
        addWindow(2);
        click(editor, id("tv_undo"));
        click(editor, id("tv_redo"));
        assertFalse(editor.findViewById(id("tv_redo")).isEnabled());
        save();
        assertEquals(2, savedWindows().size());
    }

    @Test
    public void rotateShowsOnlyThePreviewAndBackReturnsFirst() {
        click(editor, id("iv_rotate"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.getRequestedOrientation());
        // The test delivers the landscape configuration change itself after the editor requests
        // landscape.
        android.content.res.Configuration land = new android.content.res.Configuration(editor.getResources().getConfiguration());
        land.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        editor.onConfigurationChanged(land);
        idle();
        assertEquals(View.GONE, editor.findViewById(id("tl")).getVisibility());
        assertEquals(View.GONE, editor.findViewById(id("header")).getVisibility());
        // In landscape, back returns to portrait instead of closing the editor.
        editor.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, editor.getRequestedOrientation());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void placeholderWindowTakesTheChosenContent() {
        click(editor, id("btn_layoutWindow"));
        // Preset 1 leaves a window at x 64; the first touch at (100, 16) selects it and the second
        // opens the item type list, where row 2 gives it a Clock.
        choose(1);
        touch(100, 16, 0, 0);
        touch(100, 16, 0, 0);
        choose(2);
        save();
        List<WindowNode> windows = savedWindows();
        assertEquals(64, windows.get(1).getStartX());
        assertEquals(ItemNode.ItemType.Clock, windows.get(1).getItemNodes().get(0).getItemType());
    }

    @Test
    public void dismissingTheItemTypeListKeepsTheItem() {
        click(editor, id("btn_layoutWindow"));
        choose(1);
        save();
        Long item = savedWindows().get(1).getItemNodes().get(0).getId();
        editor = open();
        touch(100, 16, 0, 0);
        touch(100, 16, 0, 0);
        PopupWindow popup = shadowOf(MyApplication.getInstances()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Dismissing the type list without a choice must leave the saved item in place.
        popup.dismiss();
        idle();
        db().clear();
        assertEquals(1, db().getItemNodeDao().queryBuilder().where(ItemNodeDao.Properties.Id.eq(item)).count());
    }

    @Test
    public void pickPictureByTappingItsWindow() throws Exception {
        // Row 3 adds a picture window at x 64, so the touch at (100, 14) opens the image document
        // picker for it.
        addWindow(3);
        touch(100, 14, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File gif = new File(MyApplication.getInstances().getExternalFilesDir(null), "pick.gif");
        // The asset gif is copied into the app's external files so the returned file URI points at
        // a real file.
        Files.copy(Paths.get("src/main/assets/pics/water.gif"), gif.toPath());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        idle();
        save();
        String saved = savedWindows().get(1).getItemNodes().get(0).getImagePath();
        // The picked gif is saved under MyApplication.ImageDir with its own name, and the file
        // must exist there.
        assertEquals(MyApplication.ImageDir + "pick.gif", saved);
        assertTrue(new File(saved).isFile());

        editor = open();
        // A one-byte jpg is enough to be picked; this time the editor starts a crop with request
        // code 69 instead of saving the file directly.
        File jpg = new File(gif.getParent(), "a-photo-with-a-rather-long-name.jpg");
        Files.write(jpg.toPath(), new byte[]{1});
        click(editor, id("btn_windowList"));
        choose(1);
        touch(100, 14, 0, 0);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpg)));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        Uri target = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertEquals(MyApplication.ImageDir + "rather-long-name.jpg", target.getPath());
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, target));
        idle();
        save();
        // The crop's output path becomes the item's image path.
        assertEquals(target.getPath(), savedWindows().get(1).getItemNodes().get(0).getImagePath());

        editor = open();
        click(editor, id("btn_windowList"));
        choose(1);
        touch(100, 14, 0, 0);
        // A URI to a file that does not exist only produces the file_not_exists toast.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(gif.getParent(), "gone.png"))));
        assertEquals(editor.getString(R.string.file_not_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendTheProgramBeingEdited() throws Exception {
        // A fresh temporary directory is the card's storage, so the files checked below come from
        // this send.
        File storage = Files.createTempDirectory("card").toFile();
        try (CardStandIn card = new CardStandIn("0011223344aa", storage).start()) {
            addWindow(2);
            click(editor, id("btn_sendProgram"));
            waitFor("the card restarts with the files", () -> card.last(0xFE) != null);
            // The bar ends at 100% (FileUpload_Net reports no status 17 on the LAN path) or at send_succeed.
            waitFor("the bar shows the end of the send", () -> java.util.Arrays.asList("100%", editor.getString(R.string.send_succeed))
                    .contains(ShadowDialog.getLatestDialog().findViewById(R.id.cb_progress_alertProgress).getContentDescription()));
            // The card must also have recorded a message under code 0x2C during the send.
            assertNotNull(card.last(0x2C));
            assertTrue(card.file("playbill.lpp").isFile());
            assertTrue(card.file(program.getId() + ".lpb").length() > 0);
        }
    }
}
