/*
 * Robolectric tests for the clock, temperature and humidity tabs of the program editor. Each test
 * saves an ItemNode, opens an editor on it with the EditorTabs helpers, changes the tab's
 * controls, saves the program and compares the stored item field by field. The closing rule closes
 * the editors after each test. The clock test changes the JVM default time zone, and
 * deviceZoneBack restores it.
 */
package com.solnetia.ledcenter3.interact;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ItemNode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.solnetia.ledcenter3.AppDriver.*;
import static com.solnetia.ledcenter3.interact.EditorTabs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 67 to 69: clock, temperature and humidity tabs. */
@RunWith(RobolectricTestRunner.class)
public class ClockTempHumiTest {
    @Rule
    public final TestRule editors = closing();


    private static PopupWindow popup() {
        // Pickers open as PopupWindows, and the newest one is read from the application's shadow.
        return shadowOf(MyApplication.getInstances()).getLatestPopupWindow();
    }

    @After
    public void deviceZoneBack() {
        // Passing null to TimeZone.setDefault brings back the system zone, so later tests do not
        // run in New York time.
        java.util.TimeZone.setDefault(null);
    }

    /** Job 67: pattern, size, colour, time zone, date and time parts, transparent background, fixed text (10 characters at most). */
    @Test
    public void clockSettingsAreSaved() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York")); // short name "EST"
        ItemNode item = save(new ItemNode(ItemNode.ItemType.Clock));
        EditProgramActivityMulti editor = openMulti();
        ClockFragment tab = tab(editor, R.id.tl_programEditMulti, 0, ClockFragment.class);
        ((Spinner) tab.getView().findViewById(R.id.spinner_pattern_clock)).setSelection(2);
        Spinner size = tab.getView().findViewById(R.id.spinner_textSize_clock);
        // The size is found by its label in TxtTextSize, so a change to that array's order does
        // not shift the chosen size; "24" is stored as 24.
        size.setSelection(Arrays.asList(editor.getResources().getStringArray(R.array.TxtTextSize)).indexOf("24"));
        // Running the main looper lets the spinners' selection listeners copy the choices into the
        // item before the next taps.
        idle();
        tap(tab, R.id.tv_color_clock);
        // pickColor chooses swatch 1 and returns its colour value, which the saved item must then
        // hold.
        int color = pickColor(1);
        tap(tab, R.id.tv_timezone_clock);
        ListView zones = popup().getContentView().findViewById(R.id.lv_timeZone);
        int east8 = Arrays.asList(editor.getResources().getStringArray(R.array.TimeZoneList)).indexOf("GMT+08:00");
        // The zone list is clicked at the index of "GMT+08:00" in TimeZoneList, and the choice
        // only takes effect once OK is pressed.
        zones.performItemClick(null, east8, east8);
        popup().getContentView().findViewById(R.id.tv_ok_timeZone).performClick();
        // The date popup turns on the year and turns off multiline, and the time popup turns off
        // seconds. They are saved as year 1, branch 0 and sec 0.
        tap(tab, R.id.btn_date_clock);
        ((CheckBox) popup().getContentView().findViewById(R.id.cb_y_clock)).setChecked(true);
        ((CheckBox) popup().getContentView().findViewById(R.id.cb_multiline_clock)).setChecked(false);
        tap(tab, R.id.btn_time_clock);
        ((CheckBox) popup().getContentView().findViewById(R.id.cb_s_clock)).setChecked(false);
        tap(tab, R.id.sw_tranBg_clock);
        ((EditText) tab.getView().findViewById(R.id.et_content_editClock)).setText("Opening hours today");
        saveProgram(editor);
        ItemNode saved = stored(item);
        assertEquals(2, saved.getTimePattern());
        assertEquals(24, saved.getTxtSize());
        assertEquals(color, saved.getTxtColor());
        assertEquals("+13:00", saved.getTimeZone()); // +08:00 is 13 hours ahead of the device's -05:00
        assertEquals(1, saved.getYear());
        assertEquals(0, saved.getBranch());
        assertEquals(0, saved.getSec());
        assertEquals(1, saved.getTransEnable());
        assertEquals("Opening ho", saved.getTxtContent());
    }

    /** Job 68: text (10 characters at most), size, unit °F, colour and transparency. */
    @Test
    public void temperatureSettingsAreSaved() {
        ItemNode item = save(new ItemNode(ItemNode.ItemType.Temp));
        EditProgramActivityMulti editor = openMulti();
        TempFragment tab = tab(editor, R.id.tl_programEditMulti, 0, TempFragment.class);
        ((EditText) tab.getView().findViewById(R.id.et_txt_temp)).setText("Temperature:");
        Spinner size = tab.getView().findViewById(R.id.spinner_textSize_temp);
        size.setSelection(Arrays.asList(editor.getResources().getStringArray(R.array.TxtTextSize)).indexOf("32"));
        ((Spinner) tab.getView().findViewById(R.id.spinner_unit_temp)).setSelection(1);
        idle();
        tap(tab, R.id.tv_color_temp);
        int color = pickColor(2);
        tap(tab, R.id.sw_trans_temp);
        saveProgram(editor);
        ItemNode saved = stored(item);
        assertEquals("Temperatur", saved.getTxtContent());
        assertEquals(32, saved.getTxtSize());
        assertEquals(1, saved.getTempType());
        assertEquals(color, saved.getTxtColor());
        assertEquals(1, saved.getTransEnable());
    }

    /** Job 69: text (10 characters at most), size, colour and transparency of a humidity item. */
    @Test
    public void humiditySettingsAreSaved() {
        // A humidity item is a Temp item with tempOrHumi set to 1; the simple editor shows it in
        // HumiFragment, and saving keeps the 1.
        ItemNode humidity = new ItemNode(ItemNode.ItemType.Temp);
        humidity.setTempOrHumi((short) 1);
        ItemNode item = save(humidity);
        EditProgramActivitySimple editor = openSimple();
        HumiFragment tab = tab(editor, R.id.tl_programEditSimple, 0, HumiFragment.class);
        ((EditText) tab.getView().findViewById(R.id.et_txt_humi)).setText("Humidity now");
        Spinner size = tab.getView().findViewById(R.id.spinner_textSize_humi);
        size.setSelection(Arrays.asList(editor.getResources().getStringArray(R.array.TxtTextSize)).indexOf("12"));
        idle();
        tap(tab, R.id.tv_color_humi);
        int color = pickColor(4);
        tap(tab, R.id.sw_trans_humi);
        saveProgram(editor);
        ItemNode saved = stored(item);
        // "Humidity now" is cut to its first 10 characters.
        assertEquals("Humidity n", saved.getTxtContent());
        assertEquals(12, saved.getTxtSize());
        assertEquals(color, saved.getTxtColor());
        assertEquals(1, saved.getTransEnable());
        assertEquals(1, saved.getTempOrHumi());
    }
}
