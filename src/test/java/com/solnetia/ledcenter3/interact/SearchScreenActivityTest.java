/*
 * Checks the search result page against a card from CardRule and screens saved straight into db().
 * The results show IP, model and an "added" badge; tapping a row opens AddScreensActivity carrying
 * the found ScreenNode. The first test enters from the main tab's second search button. The second
 * enters from the search button of the add-screen page's IP item, searches again by
 * pull-to-refresh and, once the card is closed and nothing answers, offers Wi-Fi settings in a
 * dialog.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

/** Job 7: the search results, the "added" badge, searching again and a row tap. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenActivityTest {
    @Rule
    public final Activities activities = new Activities();

    @Rule
    public final CardRule cards = new CardRule();

    /**
     * Each saved screen points at the local card address and TCP port, so only the MAC and model
     * tell saved screens apart.
     */
    private static void save(String name, String mac, String model) {
        ScreenNode screen = new ScreenNode(name);
        screen.setIpAddress("127.0.0.1");
        screen.setIpPort(CardStandIn.TCP_PORT);
        screen.setMacAddress(mac);
        screen.setModel(model);
        db().insert(screen);
    }

    private static RecyclerView results(SearchScreenActivity activity) {
        return activity.findViewById(R.id.rv_searchScreen);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void foundCardsAreListedWithTheAddedBadgeAndATapAddsOne() throws Exception {
        CardStandIn card = cards.start();
        save("Hall", card.id, "C-Power4200/5200");
        save("Gate", "0011223344bb", "C-Power10");
        MainActivity main = start();
        click(main, R.id.tv_searchScreen2_screenEx);
        waitFor("the search results", () -> shadowOf(main).peekNextStartedActivity() != null);
        SearchScreenActivity search = follow(main, SearchScreenActivity.class);
        // Two screens are saved but only one card is running, so the list holds a single row.
        assertEquals(1, results(search).getAdapter().getItemCount());
        View row = row(results(search), 0);
        assertEquals("127.0.0.1", text(row, R.id.tv_ip_fs));
        assertEquals("C-Power4200/5200", text(row, R.id.tv_model_fs));
        // The running card's MAC and model match the saved "Hall" screen, and the row shows the
        // added badge.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_hasAdded_fs).getVisibility());

        row.performClick();
        // idle runs the work the click queued, so the next activity has been started before follow
        // reads it.
        idle();
        AddScreensActivity add = follow(search, AddScreensActivity.class);
        // The found card travels to the add page as the Serializable extra "ScreenNode".
        ScreenNode found = (ScreenNode) add.getIntent().getSerializableExtra("ScreenNode");
        assertEquals(card.id, found.getMacAddress());
        assertEquals("127.0.0.1", found.getIpAddress());
    }

    @Test
    public void searchingAgainListsNewCardsAndOffersWifiSettingsWhenNoneAnswers() throws Exception {
        CardStandIn card = cards.start();
        // This card type makes the card report a model the row shows as "C-Power10", unlike the
        // "C-Power4200/5200" saved under the same MAC.
        card.cardType = 16;
        save("Hall", card.id, "C-Power4200/5200");
        save("Gate", "0011223344bb", "C-Power10");
        MainActivity main = start();
        click(main, R.id.card_addBottom_screenEx);
        AddScreensActivity add = follow(main, AddScreensActivity.class);
        add.findViewById(R.id.siv_ip_addScreens).findViewById(R.id.ib_search_screen_item).performClick();
        SearchScreenActivity search = follow(add, SearchScreenActivity.class);
        // Opened this way the page starts with no rows; the search only runs when the list is
        // pulled.
        assertEquals(0, results(search).getAdapter().getItemCount());

        SwipeRefreshLayout refresh = search.findViewById(R.id.refresh_searchScreen);
        pull(refresh);
        // Both conditions are needed: a row can appear while the refresh spinner is still turning.
        waitFor("a result", () -> results(search).getAdapter().getItemCount() == 1 && !refresh.isRefreshing());
        View row = row(results(search), 0);
        assertEquals("C-Power10", text(row, R.id.tv_model_fs));
        // Here the saved screen with the same MAC but another model leaves the badge hidden.
        assertEquals(View.GONE, row.findViewById(R.id.tv_hasAdded_fs).getVisibility());

        // With the card closed the next pull gets no answer, which brings up the Wi-Fi dialog.
        card.close();
        pull(refresh);
        waitFor("the Wi-Fi dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(search.getString(R.string.msg_go_set_wifi),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts the system Wi-Fi settings screen, read here as the next
        // started intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent wifi = shadowOf(search).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
    }
}
