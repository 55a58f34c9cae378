package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.WindowNodeDao;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.yalantis.ucrop.UCrop;

import com.solnetia.standin.CardStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 47 to 58 in the normal-mode editor (EditProgramActivityMulti), opened from the start (one screen, one program). */
@RunWith(RobolectricTestRunner.class)
public class EditProgramMultiTest {
    private ScreenNode screen;
    private ProgramNode program;
    private EditProgramActivityMulti editor;

    @Before
    public void openEditor() {
        MyApplication.UserMode = 0;
        screen = new ScreenNode("Hall");
        screen.setIpAddress("127.0.0.1");
        screen.setIpPort(5200);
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
        item.setTxtContent("<p><mySpan style=\"font-size:16px;color:#FF0000;\">Hi</mySpan></p>");
        item.setTxtSize(16);
        item.setSimpleContent("Hi");
        item.setTxtColor(Color.RED);
        item.setTxtStyle("songti");
        db().insert(item);
        editor = follow(start(), EditProgramActivityMulti.class);
    }

    @After
    public void reset() {
        MyApplication.UserMode = 1;
    }

    /** Picks a row of the popup list the editor showed last. */
    private void choose(int position) {
        PopupWindow popup = shadowOf(MyApplication.getInstances()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = findList(popup.getContentView());
        list.performItemClick(null, position, position);
        idle();
    }

    private static ListView findList(View view) {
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
        View preview = editor.findViewById(R.id.preview_programEditMulti);
        float px = 20 + x * 2, py = 20 + y * 2;
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        if (dx != 0 || dy != 0)
            preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, px + dx * 2, py + dy * 2, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, px + dx * 2, py + dy * 2, 0));
        idle();
    }

    private int spinner(int id) {
        return (Integer) ((Spinner) editor.findViewById(id)).getSelectedItem();
    }

    private void select(int id, int value) {
        Spinner spinner = editor.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++)
            if ((Integer) spinner.getItemAtPosition(i) == value) spinner.setSelection(i);
        idle();
    }

    private List<WindowNode> savedWindows() {
        db().clear();
        return db().getWindowNodeDao().queryBuilder().where(WindowNodeDao.Properties.ProgramId.eq(program.getId()))
                .orderAsc(WindowNodeDao.Properties.Id).list();
    }

    private void save() {
        click(editor, R.id.btn_right_header);
        assertTrue(editor.isFinishing());
    }

    private void addWindow(int type) {
        click(editor, R.id.ib_addWindow_programEditMulti);
        choose(type);
    }

    @Test
    public void headerSaveWritesTheProgramAndBackAsksFirst() {
        select(R.id.et_width_programEditMulti, 64);
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(editor.getString(R.string.msg_save_or_not), message.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(128, savedWindows().get(0).getWinWidth());

        editor = follow(start(), EditProgramActivityMulti.class);
        editor.onBackPressed();
        assertTrue("no change, no question", editor.isFinishing());
        editor = follow(start(), EditProgramActivityMulti.class);
        select(R.id.et_width_programEditMulti, 64);
        save();
        assertEquals(64, savedWindows().get(0).getWinWidth());
    }

    @Test
    public void addWindowWithContentUpToTen() {
        addWindow(2);
        assertEquals(64, spinner(R.id.et_startX_programEditMulti));
        assertEquals(64, spinner(R.id.et_width_programEditMulti));
        addWindow(1);
        save();
        List<WindowNode> windows = savedWindows();
        assertEquals(3, windows.size());
        assertEquals(ItemNode.ItemType.Clock, windows.get(1).getItemNodes().get(0).getItemType());
        assertEquals(ItemNode.ItemType.Text, windows.get(2).getItemNodes().get(0).getItemType());

        editor = follow(start(), EditProgramActivityMulti.class);
        for (int i = 3; i < 10; i++) addWindow(3);
        click(editor, R.id.ib_addWindow_programEditMulti);
        assertEquals(editor.getString(R.string.window_limit_count), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteSelectedWindowButNeverTheLast() {
        click(editor, R.id.ib_deleteWindow_programEditMulti);
        assertNull("the last window cannot be deleted", ShadowDialog.getLatestDialog());
        addWindow(2);
        click(editor, R.id.ib_deleteWindow_programEditMulti);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, spinner(R.id.et_startX_programEditMulti));
        save();
        List<WindowNode> windows = savedWindows();
        assertEquals(1, windows.size());
        assertEquals(ItemNode.ItemType.Text, windows.get(0).getItemNodes().get(0).getItemType());
    }

    @Test
    public void selectWindowFromTheListOrByTapping() {
        click(editor, R.id.btn_windowList_programEditMulti);
        choose(0);
        assertFalse("one window: the list just closes", shadowOf(MyApplication.getInstances()).getLatestPopupWindow().isShowing());
        select(R.id.et_width_programEditMulti, 64);
        addWindow(2);
        click(editor, R.id.btn_windowList_programEditMulti);
        choose(0);
        assertEquals(0, spinner(R.id.et_startX_programEditMulti));
        touch(100, 14, 0, 0);
        assertEquals(64, spinner(R.id.et_startX_programEditMulti));
        assertEquals(64, spinner(R.id.et_width_programEditMulti));
    }

    @Test
    public void layoutPresetsAddAndRemoveWindows() {
        click(editor, R.id.btn_layoutWindow_programEditMulti);
        choose(3);
        save();
        List<WindowNode> windows = savedWindows();
        assertEquals(3, windows.size());
        assertEquals(40, windows.get(0).getWinWidth());
        assertEquals(40, windows.get(1).getStartX());
        assertEquals(48, windows.get(2).getWinWidth());
        assertEquals(2, db().getProgramNodeDao().load(program.getId()).getWindowOverlap());

        editor = follow(start(), EditProgramActivityMulti.class);
        click(editor, R.id.btn_layoutWindow_programEditMulti);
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
        editor.findViewById(R.id.sw_overlap_programEditMulti).performClick();
        idle();
        click(editor, R.id.ib_addWindow_programEditMulti);
        assertEquals(editor.getString(R.string.not_allow_flex), ShadowToast.getTextOfLatestToast());
        save();
        List<WindowNode> windows = savedWindows();
        assertEquals(40, windows.get(1).getStartX());
        assertEquals(48, windows.get(2).getWinWidth());
        assertEquals(2, db().getProgramNodeDao().load(program.getId()).getWindowOverlap());
    }

    @Test
    public void moveAndResizeBySpinnersOrDrag() {
        select(R.id.et_width_programEditMulti, 40);
        select(R.id.et_startX_programEditMulti, 100);
        assertEquals("pushed past the edge, the width shrinks", 28, spinner(R.id.et_width_programEditMulti));
        select(R.id.et_height_programEditMulti, 16);
        select(R.id.et_startY_programEditMulti, 8);
        touch(110, 12, -20, 2);
        assertEquals(80, spinner(R.id.et_startX_programEditMulti));
        assertEquals(12, spinner(R.id.et_startY_programEditMulti));
        save();
        WindowNode window = savedWindows().get(0);
        assertEquals(80, window.getStartX());
        assertEquals(28, window.getWinWidth());
        assertEquals(16, window.getWinHeight());
    }

    @Test
    public void undoAndRedoRestoreSnapshots() {
        View undo = editor.findViewById(R.id.tv_undo_programEditMulti);
        View redo = editor.findViewById(R.id.tv_redo_programEditMulti);
        select(R.id.et_width_programEditMulti, 64);
        addWindow(2);
        click(editor, R.id.tv_undo_programEditMulti);
        click(editor, R.id.tv_undo_programEditMulti);
        assertFalse(undo.isEnabled());
        click(editor, R.id.tv_redo_programEditMulti);
        assertTrue(redo.isEnabled());
        save();
        assertEquals(1, savedWindows().size());
        assertEquals(64, savedWindows().get(0).getWinWidth());

        editor = follow(start(), EditProgramActivityMulti.class);
        addWindow(2);
        click(editor, R.id.tv_undo_programEditMulti);
        click(editor, R.id.tv_redo_programEditMulti);
        assertFalse(editor.findViewById(R.id.tv_redo_programEditMulti).isEnabled());
        save();
        assertEquals(2, savedWindows().size());
    }

    @Test
    public void rotateShowsOnlyThePreviewAndBackReturnsFirst() {
        click(editor, R.id.iv_rotate_programEditMulti);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.getRequestedOrientation());
        android.content.res.Configuration land = new android.content.res.Configuration(editor.getResources().getConfiguration());
        land.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        editor.onConfigurationChanged(land);
        idle();
        assertEquals(View.GONE, editor.findViewById(R.id.tl_programEditMulti).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.header_programEditMulti).getVisibility());
        editor.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, editor.getRequestedOrientation());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void placeholderWindowTakesTheChosenContent() {
        click(editor, R.id.btn_layoutWindow_programEditMulti);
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
    public void pickPictureByTappingItsWindow() throws Exception {
        addWindow(3);
        touch(100, 14, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File gif = new File(MyApplication.getInstances().getExternalFilesDir(null), "pick.gif");
        Files.copy(Paths.get("src/main/assets/pics/water.gif"), gif.toPath());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        idle();
        save();
        String saved = savedWindows().get(1).getItemNodes().get(0).getImagePath();
        assertEquals(MyApplication.ImageDir + "pick.gif", saved);
        assertTrue(new File(saved).isFile());

        editor = follow(start(), EditProgramActivityMulti.class);
        File jpg = new File(gif.getParent(), "a-photo-with-a-rather-long-name.jpg");
        Files.write(jpg.toPath(), new byte[]{1});
        click(editor, R.id.btn_windowList_programEditMulti);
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
        assertEquals(target.getPath(), savedWindows().get(1).getItemNodes().get(0).getImagePath());

        editor = follow(start(), EditProgramActivityMulti.class);
        click(editor, R.id.btn_windowList_programEditMulti);
        choose(1);
        touch(100, 14, 0, 0);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(gif.getParent(), "gone.png"))));
        assertEquals(editor.getString(R.string.file_not_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendTheProgramBeingEdited() throws Exception {
        File storage = Files.createTempDirectory("card").toFile();
        try (CardStandIn card = new CardStandIn("0011223344aa", storage).start()) {
            addWindow(2);
            click(editor, R.id.btn_sendProgram_programEditMulti);
            waitFor("the card restarts with the files", () -> card.last(0xFE) != null);
            // The bar ends at 100% (FileUpload_Net reports no status 17 on the LAN path) or at send_succeed.
            waitFor("the bar shows the end of the send", () -> java.util.Arrays.asList("100%", editor.getString(R.string.send_succeed))
                    .contains(ShadowDialog.getLatestDialog().findViewById(R.id.cb_progress_alertProgress).getContentDescription()));
            assertNotNull(card.last(0x2C));
            assertTrue(card.file("playbill.lpp").isFile());
            assertTrue(card.file(program.getId() + ".lpb").length() > 0);
        }
    }
}
