package com.solnetia.ledcenter3.interact;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnetia.ledcenter3.AppDriver;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.ProgramNodeDao;
import com.solnetia.ledcenter3.interact.adapter.ProgramEntity;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 39 to 44: the program list of a saved screen (add, open, rename, copy, delete, reorder). */
@RunWith(RobolectricTestRunner.class)
public class ProgramListTest {
    private ScreenNode screen;
    private ProgramListMultiActivity list;

    @Before
    public void setUp() {
        screen = savedScreen("Hall", "0011223344aa");
        program("First", 0, ItemNode.ItemType.Text, ItemNode.ItemType.Clock);
        program("Second", 1, ItemNode.ItemType.Picture);
        program("Third", 2, ItemNode.ItemType.Temp);
        list = follow(start(), ProgramListMultiActivity.class);
    }

    /** A saved program with one window per item type. */
    private void program(String name, int index, ItemNode.ItemType... types) {
        ProgramNode p = new ProgramNode(name);
        p.setIndex(index);
        p.setScreenId(screen.getId());
        db().insert(p);
        for (ItemNode.ItemType type : types) {
            WindowNode w = new WindowNode("w");
            w.setWinWidth(64);
            w.setWinHeight(64);
            w.setProgramId(p.getId());
            db().insert(w);
            ItemNode item = new ItemNode(type);
            item.setWindowId(w.getId());
            db().insert(item);
        }
    }

    private View row(int position) {
        return AppDriver.row((RecyclerView) list.findViewById(R.id.rv_programListMulti), position);
    }

    private String rowName(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_name_programMulti)).getText().toString();
    }

    private void clickRow(int position, int id) {
        row(position).findViewById(id).performClick();
        idle();
    }

    private List<ProgramNode> saved() {
        db().clear();
        return db().getProgramNodeDao().queryBuilder().where(ProgramNodeDao.Properties.ScreenId.eq(screen.getId()))
                .orderAsc(ProgramNodeDao.Properties.Index).list();
    }

    private ListView popupList() {
        View content = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
        return content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
    }

    private static void clickItem(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
    }

    @Test
    public void addProgramOfChosenType() {
        click(list, R.id.iv_add_programListMulti);
        clickItem(popupList(), 5); // humidity
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(EditProgramActivitySimple.class.getName(), intent.getComponent().getClassName());
        ProgramEntity entity = (ProgramEntity) intent.getSerializableExtra("ProgramEntity");
        ProgramNode added = db().getProgramNodeDao().load(entity.getProgramId());
        assertEquals(3, added.getIndex());
        WindowNode window = added.getWindowNodes().get(0);
        assertEquals(128, window.getWinWidth());
        assertEquals(64, window.getWinHeight());
        ItemNode item = window.getItemNodes().get(0);
        assertEquals(ItemNode.ItemType.Temp, item.getItemType());
        assertEquals(1, item.getTempOrHumi());

        click(list, R.id.btn_addProgram_footPL);
        clickItem(popupList(), 1); // text
        entity = (ProgramEntity) shadowOf(list).getNextStartedActivity().getSerializableExtra("ProgramEntity");
        ItemNode text = db().getProgramNodeDao().load(entity.getProgramId()).getWindowNodes().get(0).getItemNodes().get(0);
        assertEquals(ItemNode.ItemType.Text, text.getItemType());
        assertEquals(list.getString(R.string.welcome), text.getSimpleContent());

        long programs = db().getProgramNodeDao().count();
        click(list, R.id.iv_add_programListMulti);
        shadowOf(list.getApplication()).getLatestPopupWindow().dismiss();
        idle();
        assertEquals(programs, db().getProgramNodeDao().count());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void openProgramOrOneOfItsWindows() {
        clickRow(1, R.id.ll_content_programMulti);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(EditProgramActivitySimple.class.getName(), intent.getComponent().getClassName());
        ProgramEntity entity = (ProgramEntity) intent.getSerializableExtra("ProgramEntity");
        assertEquals("Second", entity.getProgramName());
        assertEquals(0, entity.getWindowIndex());

        ViewGroup windows = row(0).findViewById(R.id.ll_windows_programMulti);
        assertEquals(2, windows.getChildCount());
        windows.getChildAt(1).performClick();
        entity = (ProgramEntity) shadowOf(list).getNextStartedActivity().getSerializableExtra("ProgramEntity");
        assertEquals("First", entity.getProgramName());
        assertEquals(1, entity.getWindowIndex());
    }

    @Test
    public void renameProgram() {
        clickRow(1, R.id.tv_rename_programMulti);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_rename)).setText("Evening");
        dialog.findViewById(R.id.tv_ok_rename).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Evening", saved().get(1).getProgramName());
        assertEquals("Evening", rowName(1));

        clickRow(1, R.id.tv_rename_programMulti);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok_rename).performClick(); // empty name: only closes
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Evening", saved().get(1).getProgramName());
    }

    @Test
    public void copyProgram() {
        clickRow(0, R.id.tv_copy_programMulti);
        List<ProgramNode> programs = saved();
        assertEquals(4, programs.size());
        ProgramNode copy = programs.get(3);
        assertEquals(3, copy.getIndex());
        assertEquals(2, copy.getWindowNodes().size());
        assertEquals(ItemNode.ItemType.Clock, copy.getWindowNodes().get(1).getItemNodes().get(0).getItemType());
        assertEquals(copy.getProgramName(), rowName(3));
        assertEquals("Third", rowName(2));
        // the copy keeps its own place when moved
        click(list, R.id.iv_swap_programListMulti);
        clickRow(3, R.id.iv_up_programMulti);
        programs = saved();
        assertEquals(copy.getId(), programs.get(2).getId());
        assertEquals("Third", programs.get(3).getProgramName());
        assertEquals(3, programs.get(3).getIndex());
    }

    @Test
    public void deleteProgram() {
        clickRow(0, R.id.tv_delete_programMulti);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, saved().size());

        clickRow(0, R.id.tv_delete_programMulti);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<ProgramNode> programs = saved();
        assertEquals(2, programs.size());
        assertEquals("Second", programs.get(0).getProgramName());
        assertEquals(0, programs.get(0).getIndex());
        assertEquals(1, programs.get(1).getIndex());
        assertEquals(2, db().getWindowNodeDao().count());
        assertEquals(2, db().getItemNodeDao().count());
        assertEquals("Second", rowName(0));
    }

    @Test
    public void reorderPrograms() {
        click(list, R.id.iv_swap_programListMulti);
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.iv_up_programMulti).getVisibility());
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.iv_down_programMulti).getVisibility());
        clickRow(0, R.id.iv_down_programMulti);
        clickRow(2, R.id.iv_up_programMulti);
        List<ProgramNode> programs = saved();
        assertEquals("Second", programs.get(0).getProgramName());
        assertEquals("Third", programs.get(1).getProgramName());
        assertEquals("First", programs.get(2).getProgramName());
        assertEquals("Third", rowName(1));
    }
}
