package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.PreferenceUtil;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.standin.CardStandIn;
import com.solnetia.standin.RelayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.assertNotNull;

/** Jobs 23-38: a saved screen on the card stand-in, reached through the program list's bottom menu. */
public abstract class ControlTestBase {
    static final String CARD_ID = "00a0b0c0d0e1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    CardStandIn card;
    RelayStandIn relay;

    @Before
    public void startCard() throws Exception {
        card = new CardStandIn(CARD_ID, folder.newFolder("card")).start();
        relay = new RelayStandIn(RelayStandIn.PORT).addUser("ops", "s3cret").addCard(card, "hall");
        ScreenNode node = new ScreenNode("Hall");
        node.setIpAddress("127.0.0.1");
        node.setIpPort(CardStandIn.TCP_PORT);
        node.setMacAddress(CARD_ID);
        node.setIdCode("255.255.255.255");
        node.setScreenWidth(128);
        node.setScreenHeight(64);
        node.setType(3);
        db().insert(node);
        ScreenNode other = new ScreenNode("Gate");
        other.setIpAddress("127.0.0.1");
        other.setIpPort(CardStandIn.TCP_PORT);
        other.setMacAddress("00a0b0c0d0e2");
        other.setType(3);
        db().insert(other);
    }

    @After
    public void stopCard() {
        card.close();
        relay.close();
    }

    /** 4G mode as the app settings leave it: network_mode "0" and the relay login saved. */
    static void useRelay(String user, String password) {
        MyApplication app = MyApplication.getInstances();
        PreferenceUtil.commitString(app, "network_mode", "0");
        MyApplication.NetworkMode = 0;
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(app);
        prefs.result = user;
        prefs.save(R.string.userName);
        prefs.result = password;
        prefs.save(R.string.userPassword);
    }

    /** From the start: tap the "Hall" row, open the program list's bottom menu, tap the item. */
    static <T extends Activity> T open(int menuItem, Class<T> screen) {
        MainActivity main = start();
        RecyclerView list = main.findViewById(R.id.rv_screensEx);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cl_content_screenItem).performClick();
        idle();
        ProgramListMultiActivity programs = follow(main, ProgramListMultiActivity.class);
        click(programs, R.id.card_addBottom_programListMulti);
        Dialog menu = ShadowDialog.getLatestDialog();
        View item = menu.findViewById(menuItem);
        assertNotNull(item);
        item.performClick();
        idle();
        return follow(programs, screen);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(Activity activity, int text) {
        String expected = activity.getString(text);
        waitFor("toast " + expected, () -> expected.equals(toast()));
    }
}
