/*
 * Shared setup for interaction tests that go from the app's start to a screen reached through the
 * program list's bottom menu. Before each test, the CardRule starts a CardStandIn and a
 * RelayStandIn is opened on its fixed port. The relay gets one login and that card under the name
 * hall. Two screens are saved, Hall and Gate, and only Hall is tied to the started card's id and
 * given an id code. After each test the relay is closed. useRelay stores a relay login the way the
 * app settings do, open walks the menus to a given activity, and turn, toast and waitForToast act
 * on and check the opened screen.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.AppDriver.Activities;
import com.solnetia.ledcenter3.AppDriver.CardRule;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.PreferenceUtil;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.standin.CardStandIn;
import com.solnetia.standin.RelayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.assertNotNull;

/** Jobs 23-38: a saved screen on the card stand-in, reached through the program list's bottom menu. */
public abstract class ControlTestBase {
    @Rule
    public final Activities activities = new Activities();

    @Rule
    public final CardRule cards = new CardRule();
    /**
     * Set in startCard from the CardRule, so each test gets the card that rule started.
     */
    CardStandIn card;
    RelayStandIn relay;

    @Before
    public void startCard() throws Exception {
        card = cards.start();
        // The relay is built on the same fixed RelayStandIn.PORT for every test, which is why
        // stopRelay must close it.
        relay = new RelayStandIn(RelayStandIn.PORT).addUser("ops", "s3cret").addCard(card, "hall");
        // Hall carries CardRule.ID so its row refers to the started card; the id code is set after
        // the save, so the node has to be written again with update.
        ScreenNode node = savedScreen("Hall", CardRule.ID);
        node.setIdCode("255.255.255.255");
        db().update(node);
        // A second saved screen whose id differs from CardRule.ID.
        savedScreen("Gate", "00a0b0c0d0e2");
    }

    @After
    public void stopRelay() {
        // Frees RelayStandIn.PORT so the next test's startCard can open a relay on it again.
        relay.close();
    }

    /** 4G mode as the app settings leave it: network_mode "0" and the relay login saved. */
    static void useRelay(String user, String password) {
        MyApplication app = MyApplication.getInstances();
        // The stored preference and the in-memory MyApplication.NetworkMode are both set to 0 so
        // they agree.
        PreferenceUtil.commitString(app, "network_mode", "0");
        MyApplication.NetworkMode = 0;
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        // SharedPreferencesUtil saves its result field under the given string resource key, so
        // result has to be set again before each save.
        prefs.result = user;
        prefs.save(R.string.userName);
        prefs.result = password;
        prefs.save(R.string.userPassword);
    }

    /** From the start: tap the "Hall" row, open the program list's bottom menu, tap the item. */
    static <T extends Activity> T open(int menuItem, Class<T> screen) {
        MainActivity main = start();
        // Row 0 of rv_screensEx is the row that gets tapped; the click goes to its content view
        // rather than to the row itself.
        row(main.findViewById(R.id.rv_screensEx), 0).findViewById(R.id.cl_content_screenItem).performClick();
        // Lets the queued start of the program list run before follow looks for it.
        idle();
        ProgramListMultiActivity programs = follow(main, ProgramListMultiActivity.class);
        click(programs, R.id.card_addBottom_programListMulti);
        // The latest dialog is the bottom menu opened by the click above; assertNotNull fails
        // early if that menu lacks the requested item.
        Dialog menu = ShadowDialog.getLatestDialog();
        View item = menu.findViewById(menuItem);
        assertNotNull(item);
        item.performClick();
        idle();
        return follow(programs, screen);
    }

    /** Turns a number picker to a value as a scroll does (its listener hears it). */
    static void turn(NumberPicker picker, int value) throws Exception {
        // NumberPicker.setValue calls setValueInternal with notify false, so the listener stays
        // silent; the private method is reached by reflection so it can pass true.
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(picker, value, true);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(Activity activity, int text) {
        String expected = activity.getString(text);
        // expected.equals(toast()) is false, not an error, while no toast has been shown yet.
        waitFor("toast " + expected, () -> expected.equals(toast()));
    }
}
