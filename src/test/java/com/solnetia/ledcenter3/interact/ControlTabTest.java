/*
 * Robolectric tests for the control tab of MainActivity, ControlActivity and the weather part of
 * the settings tab. saveScreens writes screens that share one address, port and MAC and differ
 * only by name. assertOpens clicks a view and checks the class and the ScreenNode extra of the
 * intent it started. The weather test builds a WeatherStandIn on port 18088, and tearDown closes
 * it.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnetia.ledcenter3.AppDriver.Activities;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.standin.CardStandIn;
import com.solnetia.standin.WeatherStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 78 and 79: the control tab, ControlActivity and the weather fragment of the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class ControlTabTest {
    @Rule
    public final Activities activities = new Activities();

    private WeatherStandIn weather;

    @After
    public void tearDown() {
        if (weather != null) weather.close();
    }

    private static void saveScreens(String... names) {
        for (String name : names) {
            ScreenNode node = new ScreenNode(name);
            node.setIpAddress("127.0.0.1");
            node.setIpPort(CardStandIn.TCP_PORT);
            node.setMacAddress("0011223344aa");
            node.setType(3);
            // Each name gets its own row, so the number of names is the number of rows the control
            // list shows.
            db().insert(node);
        }
    }

    /** Clicks a view and returns the screen it asked for, checking its class and the screen it carries. */
    private static void assertOpens(Activity from, int id, Class<?> expected, String screenName) {
        click(from, id);
        // getNextStartedActivity removes the intent it returns, so each call in a row checks that
        // click's own start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertEquals(screenName, ((ScreenNode) intent.getSerializableExtra("ScreenNode")).getScreenName());
    }

    private static ListView screenList(MainActivity main) {
        ListView list = main.findViewById(R.id.lv_screen_control);
        // The list is measured and laid out at 480 by 800 so that it builds its row views;
        // getChildAt needs them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void longPressOpensControlActivityWhoseRowsOpenTheControlScreens() {
        saveScreens("Hall", "Gate");
        MainActivity main = start();
        click(main, R.id.tv_controll);
        ListView list = screenList(main);
        assertEquals(2, list.getCount());
        // A long press on row 1 opens ControlActivity for "Gate", and each of its four items then
        // opens a screen carrying "Gate".
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        ControlActivity control = follow(main, ControlActivity.class);
        assertEquals("Gate", ((TextView) control.findViewById(R.id.tv_title_header)).getText().toString());
        assertOpens(control, R.id.siv_brightness_control, BrightnessActivity.class, "Gate");
        assertOpens(control, R.id.siv_time_control, TimeSetActivity.class, "Gate");
        assertOpens(control, R.id.siv_onOff_control, ScreenTurnActivity.class, "Gate");
        assertOpens(control, R.id.siv_remote_control, RemoteForSpanishActivity.class, "Gate");
    }

    @Test
    public void controlItemsActOnTheChosenScreenAndNeedOne() {
        MainActivity main = start();
        click(main, R.id.tv_controll);
        // With no screens saved, a control item shows control_no_screen and starts nothing.
        click(main, R.id.sci_bright_control);
        assertEquals(main.getString(R.string.control_no_screen), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        saveScreens("Hall", "Gate");
        click(main, R.id.tv_screen);
        click(main, R.id.tv_controll); // the tab reloads the screens when shown again
        ListView list = screenList(main);
        // The first screen is checked by default, so items act on "Hall" until another row is
        // clicked.
        assertTrue(list.isItemChecked(0));
        assertOpens(main, R.id.sci_time_control, TimeSetActivity.class, "Hall");
        // Clicking row 1 moves the choice to "Gate" for the items that follow.
        shadowOf(list).performItemClick(1);
        assertOpens(main, R.id.sci_bright_control, BrightnessActivity.class, "Gate");
        assertOpens(main, R.id.sci_screenOnOff_control, ScreenTurnActivity.class, "Gate");
    }

    @Test
    public void weatherFragmentShowsTheForecastOfTheCity() throws Exception {
        weather = new WeatherStandIn(18088);
        MainActivity main = start();
        click(main, R.id.tv_setting);
        EditText city = main.findViewById(R.id.et_city_weather);
        TextView result = main.findViewById(R.id.tv_result_weather);
        click(main, R.id.btn_getW_weather);
        // An empty city name is refused with a toast before any request is made.
        assertEquals(main.getString(R.string.weather_city_empty), ShadowToast.getTextOfLatestToast());

        for (String name : new String[]{"北京", "哈尔滨"}) {
            city.setText(name);
            click(main, R.id.btn_getW_weather);
            // Each city is awaited until the result starts with its name, so the second answer
            // replaces the first.
            waitFor("the forecast", () -> result.getText().toString().startsWith(name));
        }
        // The last forecast has 6 lines, and one of them is today's line with the fixed values
        // from WeatherStandIn.
        assertEquals(6, result.getText().toString().split("\n").length);
        assertTrue(result.getText().toString().contains(WeatherStandIn.date(LocalDate.now()) + "  晴   -5℃ -  -18℃  西风 4级"));

        // Toasts are cleared so the wait below ends only on the refusal for "Atlantis", shown as
        // invalid_city_name.
        ShadowToast.reset();
        city.setText("Atlantis");
        click(main, R.id.btn_getW_weather);
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.invalid_city_name), ShadowToast.getTextOfLatestToast());
    }
}
