package com.solnetia.ledcenter3.interact;

import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.AppDriver.CardRule;
import com.solnetia.standin.CardStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 9: add a screen by hand, and read its size, font library and model back from the card. */
@RunWith(RobolectricTestRunner.class)
public class AddScreensActivityTest {
    @Rule
    public final CardRule cards = new CardRule();
    private MainActivity main;

    /** From the start with no screens saved: cancel the search prompt, tap "add screen", wait for the read-back. */
    private AddScreensActivity openByHand() {
        main = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(main, R.id.tv_addScreen1_screenEx);
        AddScreensActivity add = follow(main, AddScreensActivity.class);
        awaitReadBack(add);
        return add;
    }

    private static void awaitReadBack(AddScreensActivity add) {
        waitFor("the read-back", () -> !add.loadDialog.isShowing());
    }

    private static EditText field(AddScreensActivity add, int id) {
        return add.findViewById(id).findViewById(R.id.et_param_screen_item);
    }

    private static Spinner spinner(AddScreensActivity add, int id) {
        return add.findViewById(id).findViewById(R.id.spinner_param_screen_item);
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        assertEquals(item, spinner.getSelectedItem());
    }

    private static void fill(AddScreensActivity add, String name, String width, String height) {
        field(add, R.id.siv_name_addScreens).setText(name);
        field(add, R.id.siv_ip_addScreens).setText("127.0.0.1");
        field(add, R.id.siv_port_addScreens).setText("5200");
        field(add, R.id.siv_width_addScreens).setText(width);
        field(add, R.id.siv_height_addScreens).setText(height);
    }

    @Test
    public void aScreenAddedByHandIsSavedWithAWelcomeProgramAndListed() {
        AddScreensActivity add = openByHand();
        select(spinner(add, R.id.siv_model_addScreens), "C-Power1200");
        fill(add, "Hall", "256", "32");
        click(add, R.id.btn_right_header);

        ProgramListMultiActivity programs = follow(add, ProgramListMultiActivity.class);
        ScreenNode screen = db().getScreenNodeDao().loadAll().get(0);
        assertEquals(screen.getId(), ((ScreenNode) programs.getIntent().getSerializableExtra("ScreenNode")).getId());
        assertEquals("Hall", screen.getScreenName());
        assertEquals("C-Power1200", screen.getModel());
        assertEquals(1, screen.getColorModel());
        assertEquals(3, screen.getType());
        assertEquals("127.0.0.1", screen.getIpAddress());
        assertEquals(256, screen.getScreenWidth());
        assertEquals(32, screen.getScreenHeight());
        ProgramNode program = db().getProgramNodeDao().loadAll().get(0);
        assertEquals(screen.getId(), program.getScreenId());
        assertEquals(0, program.getIndex());
        WindowNode window = db().getWindowNodeDao().loadAll().get(0);
        assertEquals(program.getId(), window.getProgramId());
        assertEquals(256, window.getWinWidth());
        assertEquals(32, window.getWinHeight());
        ItemNode item = db().getItemNodeDao().loadAll().get(0);
        assertEquals(window.getId(), item.getWindowId());
        assertEquals(ItemNode.ItemType.Text, item.getItemType());
        assertEquals("Welcome", item.getSimpleContent());
        assertEquals(Color.RED, item.getTxtColor());
        assertEquals(16, item.getTxtSize());
        assertTrue(add.isFinishing());
        RecyclerView list = main.findViewById(R.id.rv_screensEx);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aCrossScreenInNormalModeOpensTheCrossEditorAndAnEmptyNameTakesTheModel() {
        MyApplication.UserMode = 0;
        AddScreensActivity add = openByHand();
        add.screenSelect.getTabAt(1).select();
        select(spinner(add, R.id.siv_model_addScreens), "C-Power4200");
        select(spinner(add, R.id.siv_sizeCross_addScreens), "32 x 32");
        fill(add, "", "0", "0");
        click(add, R.id.btn_right_header);

        EditProgramActivityCross editor = follow(add, EditProgramActivityCross.class);
        ScreenNode screen = db().getScreenNodeDao().loadAll().get(0);
        assertEquals(2, screen.getType());
        assertEquals("C-Power4200", screen.getScreenName());
        assertEquals(0, screen.getColorModel());
        assertEquals("32 x 32", screen.getSizeModel());
        assertEquals(32, screen.getScreenWidth());
        assertEquals(1, db().getProgramNodeDao().loadAll().get(0).getWindowLayoutPattern());
        assertNotNull(editor.getIntent().getSerializableExtra("ProgramEntity"));
    }

    @Test
    public void aWrongSizeIsRefusedWithAToast() {
        AddScreensActivity add = openByHand();
        fill(add, "Hall", "0", "32");
        click(add, R.id.btn_right_header);
        assertEquals(add.getString(R.string.wh_not_0), ShadowToast.getTextOfLatestToast());
        // A screen added by hand keeps the C-Power1 default model, whatever the spinner shows: multiples of 8.
        fill(add, "Hall", "100", "32");
        click(add, R.id.btn_right_header);
        assertEquals(add.getString(R.string.wh_should_be_8_times), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db().getScreenNodeDao().count());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void theSizeFontLibraryAndModelAreReadBackFromTheCard() throws Exception {
        // No card answers: the defaults stay.
        AddScreensActivity add = openByHand();
        assertEquals("192", field(add, R.id.siv_width_addScreens).getText().toString());
        assertEquals("96", field(add, R.id.siv_height_addScreens).getText().toString());

        CardStandIn card = cards.create();
        card.width = 160;
        card.height = 32;
        card.cardType = 16;
        card.fontCode = 2;
        card.fontCount = 13094;
        card.start();
        click(add, R.id.btn_readBack_addScreens);
        awaitReadBack(add);
        assertEquals("160", field(add, R.id.siv_width_addScreens).getText().toString());
        assertEquals("32", field(add, R.id.siv_height_addScreens).getText().toString());
        assertEquals("C-Power10", spinner(add, R.id.siv_model_addScreens).getSelectedItem());
        assertEquals("48 x 48", spinner(add, R.id.siv_sizeCross_addScreens).getSelectedItem());
        assertEquals("rb\0playbill.lpp\0", new String(card.last(0x35).payload, "ISO-8859-1"));

        card.width = 64;
        card.cardType = 0x62;
        click(add, R.id.btn_readBack_addScreens);
        awaitReadBack(add);
        assertEquals("64", field(add, R.id.siv_width_addScreens).getText().toString());
        assertEquals("C-Power6200", spinner(add, R.id.siv_model_addScreens).getSelectedItem());
        field(add, R.id.siv_name_addScreens).setText("Gate");
        click(add, R.id.btn_right_header);
        ScreenNode screen = db().getScreenNodeDao().loadAll().get(0);
        assertEquals(64, screen.getScreenWidth());
        assertEquals(2, screen.getFontLibraryEncode());
        assertEquals(13094, screen.getFontLibrarySurport());
        assertEquals("C-Power6200", screen.getModel());
    }
}
