/*
 * Walks from the start through the screen search into the one-shot Wi-Fi setup, using a card from
 * CardRule that answers on the local address. Each test fills in a network name and password and
 * taps configure. The card records what it received, and its reply appears in a list. Stopping the
 * sending and tapping that reply opens the program list when a saved screen has the card's MAC
 * address, and the add screen otherwise; with Wi-Fi off nothing is sent.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnetia.ledcenter3.AppDriver.Activities;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.AppDriver.CardRule;
import com.solnetia.standin.CardStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: put a card on Wi-Fi with the one-shot smart config, then open or add the screen that answered. */
@RunWith(RobolectricTestRunner.class)
public class OneShotActivityTest {
    @Rule
    public final Activities activities = new Activities();

    @Rule
    public final CardRule cards = new CardRule();
    /**
     * Set by openOneShot, so it is only valid after that has run.
     */
    private CardStandIn card;

    private static ScreenNode saved(String name, String mac) {
        ScreenNode screen = new ScreenNode(name);
        screen.setIpAddress("127.0.0.1");
        screen.setIpPort(CardStandIn.TCP_PORT);
        screen.setMacAddress(mac);
        db().insert(screen);
        return screen;
    }

    /** From the start: search (from the first-run prompt when no screen is saved), then "smart config" on the results. */
    private OneShotActivity openOneShot() throws Exception {
        card = cards.start();
        MainActivity main = start();
        // The first-run prompt appears only when no screen is saved, so the search is reached from
        // its positive button or from the screen list's search button.
        if (db().getScreenNodeDao().count() == 0) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            click(main, R.id.tv_searchScreen2_screenEx);
        }
        // The search opens its results screen only when it is done, so wait until something has
        // been started.
        waitFor("the search results", () -> shadowOf(main).peekNextStartedActivity() != null);
        SearchScreenActivity search = follow(main, SearchScreenActivity.class);
        click(search, R.id.tv_remote);
        return follow(search, OneShotActivity.class);
    }

    private static void configure(OneShotActivity oneShot, String ssid, String password) {
        ((TextView) oneShot.findViewById(R.id.text_ssid)).setText(ssid);
        ((EditText) oneShot.findViewById(R.id.text_psw)).setText(password);
        click(oneShot, R.id.btn_conf);
    }

    private static String total(OneShotActivity oneShot) {
        return ((TextView) oneShot.findViewById(R.id.text_total)).getText().toString();
    }

    private static ListView replies(OneShotActivity oneShot) {
        return oneShot.findViewById(R.id.listView1);
    }

    /** Stops the sending and taps the first answer. */
    private static void stopAndTapFirst(OneShotActivity oneShot) {
        Button button = oneShot.findViewById(R.id.btn_conf);
        // While sending, the configure button reads stop. Tapping it stops the sending, and the
        // button is enabled again once the sending has ended.
        assertEquals(oneShot.getString(R.string.stop_configure), button.getText().toString());
        button.performClick();
        waitFor("the configuring to stop", button::isEnabled);
        ListView list = replies(oneShot);
        // The list has no child views until it is measured and laid out, and performItemClick
        // needs the first child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
    }

    @Test
    public void aCardThatTookTheSettingsAndIsUnknownIsAdded() throws Exception {
        OneShotActivity oneShot = openOneShot();
        configure(oneShot, "Office", "secret-1");
        waitFor("the card's answer", () -> replies(oneShot).getCount() == 1);
        // The card holds what was sent: the network name, the password and Wi-Fi mode 1.
        assertEquals("Office", card.staSsid);
        assertEquals("secret-1", card.staPassword);
        assertEquals(1, card.wifiMode);
        // The count line is the number configured, a space, the string and a full stop.
        assertEquals("1 " + oneShot.getString(R.string.count_configured) + ".", total(oneShot));
        // Each reply row is the card's id and its address, separated by a semicolon.
        assertEquals(card.id + ";127.0.0.1", replies(oneShot).getItemAtPosition(0));

        stopAndTapFirst(oneShot);
        AddScreensActivity add = follow(oneShot, AddScreensActivity.class);
        ScreenNode screen = (ScreenNode) add.getIntent().getSerializableExtra("ScreenNode");
        assertEquals(card.id, screen.getMacAddress());
        assertEquals("127.0.0.1", screen.getIpAddress());
        // Opening the add screen also ends the one-shot screen.
        assertTrue(oneShot.isFinishing());
    }

    @Test
    public void aKnownCardOpensItsProgramList() throws Exception {
        // Hall carries the card's id as its MAC and Gate carries another, so the tap must find
        // Hall among the two.
        ScreenNode hall = saved("Hall", CardRule.ID);
        saved("Gate", "0011223344bb");
        OneShotActivity oneShot = openOneShot();
        // An empty password reaches the card as empty.
        configure(oneShot, "Shop", "");
        waitFor("the card's answer", () -> replies(oneShot).getCount() == 1);
        assertEquals("Shop", card.staSsid);
        assertEquals("", card.staPassword);

        stopAndTapFirst(oneShot);
        ProgramListMultiActivity programs = follow(oneShot, ProgramListMultiActivity.class);
        assertEquals(hall.getId(), ((ScreenNode) programs.getIntent().getSerializableExtra("ScreenNode")).getId());
    }

    @Test
    public void withWifiOffNothingIsSent() throws Exception {
        OneShotActivity oneShot = openOneShot();
        WifiManager wifi = (WifiManager) oneShot.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off after the screen opens, just before configuring.
        wifi.setWifiEnabled(false);
        configure(oneShot, "Office", "secret-1");
        Button button = oneShot.findViewById(R.id.btn_conf);
        // Without Wi-Fi the button comes back without reading stop. The count stays 0, the card
        // receives no network name, and no reply is listed.
        waitFor("the button to reset", button::isEnabled);
        assertNotEquals(oneShot.getString(R.string.stop_configure), button.getText().toString());
        assertEquals("0 " + oneShot.getString(R.string.count_configured) + ".", total(oneShot));
        assertEquals("", card.staSsid);
        assertEquals(0, replies(oneShot).getCount());
    }
}
