package com.solnetia.ledcenter3.interact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the explicit search (LAN and 4G) and the online state of saved screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CardStandIn card;
    private RelayStandIn relay;

    @Before
    public void setUp() throws Exception {
        card = new CardStandIn("0011223344aa", folder.newFolder("card")).start();
    }

    @After
    public void tearDown() {
        card.close();
        if (relay != null) relay.close();
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Taps the screen tab's search, waits for the search to end and returns the opened result screen, or null. */
    private static SearchScreenActivity search(MainActivity main) {
        ShadowToast.reset();
        click(main, R.id.tv_searchScreen1_screenEx);
        waitFor("the search to end", () -> shadowOf(main).peekNextStartedActivity() != null
                || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(main).peekNextStartedActivity() == null ? null : follow(main, SearchScreenActivity.class);
    }

    @Test
    public void searchListsTheCardOnTheLanAndThroughTheRelayIn4G() throws Exception {
        MainActivity main = start();
        SearchScreenActivity found = search(main);
        RecyclerView rows = list(found.findViewById(android.R.id.content), R.id.rv_searchScreen);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.tv_ip_fs)).getText().toString());
        assertEquals(0x4B, card.last(0x4B).cmd); // the model was read back from the card

        // 4G mode: the same search asks the relay stand-in, with the user and password kept for it.
        relay = new RelayStandIn(RelayStandIn.PORT).addUser("ann", "secret").addCard(card, "shop");
        PreferenceUtil.commitString(main, "network_mode", "0");
        MyApplication.NetworkMode = 0;
        SharedPreferencesUtil saved = new SharedPreferencesUtil(main);
        saved.result = "ann";
        saved.save(R.string.userName);
        saved.result = "wrong";
        saved.save(R.string.userPassword);
        assertNull("the relay refuses a wrong password", search(main));
        assertEquals(main.getString(R.string.main_search_null_msg), ShadowToast.getTextOfLatestToast());

        saved.result = "secret";
        saved.save(R.string.userPassword);
        found = search(main);
        rows = list(found.findViewById(android.R.id.content), R.id.rv_searchScreen);
        assertEquals(1, rows.getAdapter().getItemCount());
        row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(card.id, ((TextView) row.findViewById(R.id.tv_mac_fs)).getText().toString());

        relay.setOnline(card.id, false);
        assertNull("an offline card is not listed", search(main));
    }

    @Test
    public void savedScreenOfTheCardShowsOnline() {
        for (String mac : new String[]{card.id, "00112233ffff"}) {
            ScreenNode node = new ScreenNode("Hall");
            node.setIpAddress("127.0.0.1");
            node.setIpPort(CardStandIn.TCP_PORT);
            node.setMacAddress(mac);
            node.setType(3);
            db().insert(node);
        }
        MainActivity main = start();
        RecyclerView rows = list(main.findViewById(android.R.id.content), R.id.rv_screensEx);
        waitFor("the first row to show online", () -> {
            rows.layout(0, 0, 480, 800);
            return icon(rows, 0) == R.drawable.ic_screen_on;
        });
        assertEquals(R.drawable.ic_screen_off, icon(rows, 1));
    }

    private static int icon(RecyclerView rows, int position) {
        ImageView status = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_screenStatus_screenMain);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }
}
