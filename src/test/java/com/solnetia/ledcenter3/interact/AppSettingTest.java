/*
 * Robolectric tests that start MainActivity and work the settings tab: the app settings page,
 * language choice, the edit-mode switch, the switch between 4G and LAN, and the login screen. Each
 * test checks what lands in preferences, in MyApplication's static UserMode and NetworkMode
 * fields, and which activity is started next. fromSettingTab opens the settings tab and one of its
 * entries, then follows the activity that entry started. restart checks that the finishing
 * activity asked for a task-clearing start of MainActivity and returns that new MainActivity. The
 * card, relay and login objects are built only by the tests that need them, and tearDown closes
 * them.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.solnetia.ledcenter3.AppDriver.Activities;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.PreferenceUtil;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.standin.CardStandIn;
import com.solnetia.standin.LoginStandIn;
import com.solnetia.standin.RelayStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11, 12, 13 and 77: the settings tab's app settings, language and login. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {
    @Rule
    public final Activities activities = new Activities();

    /**
     * Both flags must be set; restart masks the started intent's flags with this value, so any
     * extra flags on the intent do not matter.
     */
    private static final int RESTART = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CardStandIn card;
    private RelayStandIn relay;
    private LoginStandIn login;

    /**
     * Each field stays null unless the test created it, so only the objects that exist are closed.
     */
    @After
    public void tearDown() {
        if (relay != null) relay.close();
        if (card != null) card.close();
        if (login != null) login.close();
    }

    /** Settings tab → the given entry; returns the activity it opened. */
    private static <T extends Activity> T fromSettingTab(MainActivity main, int entry, Class<T> expected) {
        // Opens the settings tab first because the entry views belong to that tab; follow then
        // takes the activity the entry started and checks its class.
        click(main, R.id.tv_setting);
        click(main, entry);
        return follow(main, expected);
    }

    private static String pref(String key) {
        // The default is null, so a key that was never stored reads as null; the tests use that to
        // mean "not saved".
        return PreferenceUtil.getString(MyApplication.getInstances(), key, null);
    }

    /** Follows the restart of MainActivity that `from` asked for, checking that it clears the task. */
    private static MainActivity restart(Activity from) {
        // The activity asking for the restart must already be finishing, and its next started
        // intent must carry both NEW_TASK and CLEAR_TASK.
        assertTrue(from.isFinishing());
        assertEquals(RESTART, shadowOf(from).peekNextStartedActivity().getFlags() & RESTART);
        return follow(from, MainActivity.class);
    }

    private static AlertDialog dialog() {
        // Casts the newest dialog Robolectric saw, so it must be called right after the click that
        // opens an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void languageIsSavedAndAppliedAfterTheRestart() {
        MainActivity main = start();
        AppSettingActivity settings = fromSettingTab(main, R.id.tv_appSetting_setting, AppSettingActivity.class);
        click(settings, R.id.cv_language_appSetting);
        SetLanguageActivity language = follow(settings, SetLanguageActivity.class);
        click(language, R.id.rb_spanish);
        // Choosing Spanish and leaving by the left header button must leave the stored value at
        // "system".
        click(language, R.id.btn_left_header); // back without saving
        assertEquals("system", pref("language"));

        // the choice, the stored value, the locale's language, the main screen's first tab, the name on the settings page
        for (Object[] choice : new Object[][]{{R.id.rb_spanish, "es", "es", "Pantalla", "Español"},
                {R.id.rb_big5, "big5", "zh", "螢幕", "繁體中文"}, {R.id.rb_english, "en", "en", "Screen", "English"}}) {
            // Each round starts from the MainActivity the previous round restarted into. For
            // example, the big5 row stores "big5", gives the locale language "zh", and shows 螢幕 on
            // the screen tab.
            language = fromSettingTab(main, R.id.tv_language_setting, SetLanguageActivity.class);
            click(language, (int) choice[0]);
            click(language, R.id.btn_right_header);
            assertEquals(choice[1], pref("language"));
            // Saving a language restarts the app, and the new locale is only checked on the
            // MainActivity that comes from this restart.
            main = restart(language);
            assertEquals(choice[2], main.getResources().getConfiguration().locale.getLanguage());
            assertEquals(choice[3], ((TextView) main.findViewById(R.id.tv_screen)).getText().toString());
            settings = fromSettingTab(main, R.id.tv_appSetting_setting, AppSettingActivity.class);
            assertEquals(choice[4], ((TextView) settings.findViewById(R.id.tv_language_appSetting)).getText().toString());
        }
    }

    @Test
    public void editModeSwitchChangesWhatTheScreenOpens() {
        // One screen with one program in the database decides what MainActivity opens at start.
        ScreenNode screen = new ScreenNode("Hall");
        screen.setIpAddress("127.0.0.1");
        screen.setIpPort(CardStandIn.TCP_PORT);
        screen.setMacAddress("0011223344aa");
        screen.setScreenWidth(128);
        screen.setScreenHeight(64);
        screen.setType(3);
        db().insert(screen);
        ProgramNode program = new ProgramNode("P1");
        program.setScreenId(screen.getId());
        db().insert(program);
        MainActivity main = start();
        // In the starting mode (UserMode 1) that single screen opens the multi program list.
        assertEquals(ProgramListMultiActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppSettingActivity settings = fromSettingTab(main, R.id.tv_appSetting_setting, AppSettingActivity.class);
        assertEquals(settings.getString(R.string.simple), ((TextView) settings.findViewById(R.id.tv_modeSwitch_appSetting)).getText().toString());
        click(settings, R.id.cv_modeSwitch_appSetting);
        // The negative button cancels the switch: no app_mode is stored, UserMode stays 1 and
        // nothing is started.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(pref("app_mode"));
        assertEquals(1, MyApplication.UserMode);
        assertNull(shadowOf(settings).getNextStartedActivity());

        click(settings, R.id.cv_modeSwitch_appSetting);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming stores "0" and sets UserMode to 0 before the restart is requested.
        assertEquals("0", pref("app_mode"));
        assertEquals(0, MyApplication.UserMode);
        main = restart(settings);
        // Normal mode opens the single program of the only screen in the editor.
        assertEquals(EditProgramActivityMulti.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        settings = fromSettingTab(main, R.id.tv_appSetting_setting, AppSettingActivity.class);
        assertEquals(settings.getString(R.string.normal), ((TextView) settings.findViewById(R.id.tv_modeSwitch_appSetting)).getText().toString());
        click(settings, R.id.cv_modeSwitch_appSetting);
        // Switching back from normal mode stores "1" and again restarts the app.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", pref("app_mode"));
        restart(settings);
    }

    /**
     * Opens the verify dialog from the network control entry, fills in user and password and
     * confirms. settle then lets the background login finish before the test checks anything.
     */
    private static void logIn4G(AppSettingActivity settings, String user, String password) {
        click(settings, R.id.cv_networkControl_appSetting);
        AlertDialog verify = dialog();
        ((EditText) verify.findViewById(R.id.ev_data_traffic_user)).setText(user);
        ((EditText) verify.findViewById(R.id.ev_data_traffic_pwd)).setText(password);
        verify.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void switchToFourGLogsInAtTheRelayAndBackToLan() throws Exception {
        // The card's MAC matches no saved screen; the relay knows user ann and holds this card
        // under "shop".
        card = new CardStandIn("0011223344aa", folder.newFolder("card"));
        relay = new RelayStandIn(RelayStandIn.PORT).addUser("ann", "secret").addCard(card, "shop");
        MainActivity main = start();
        AppSettingActivity settings = fromSettingTab(main, R.id.tv_appSetting_setting, AppSettingActivity.class);
        assertEquals(settings.getString(R.string.wifi), ((TextView) settings.findViewById(R.id.tv_networkControl_appSetting)).getText().toString());

        // A wrong password shows login_fail_msg, starts nothing and leaves network_mode unstored
        // with NetworkMode still 1.
        logIn4G(settings, "ann", "wrong");
        assertEquals(settings.getString(R.string.login_fail_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNull(pref("network_mode")); // a failed login keeps the LAN mode
        assertEquals(1, MyApplication.NetworkMode);

        // A good login saves the credentials through SharedPreferencesUtil, sets NetworkMode to 0
        // and starts MainActivity without the task-clearing restart.
        logIn4G(settings, "ann", "secret");
        SharedPreferencesUtil saved = new SharedPreferencesUtil(settings);
        assertEquals("ann", saved.load(R.string.userName));
        assertEquals("secret", saved.load(R.string.userPassword));
        assertEquals(0, MyApplication.NetworkMode);
        main = follow(settings, MainActivity.class);

        settings = fromSettingTab(main, R.id.tv_appSetting_setting, AppSettingActivity.class);
        assertEquals(settings.getString(R.string.data_traffic), ((TextView) settings.findViewById(R.id.tv_networkControl_appSetting)).getText().toString());
        // Leaving 4G asks for confirmation with msg_switch_wifi; confirming stores "1", sets
        // NetworkMode back to 1 and restarts.
        click(settings, R.id.cv_networkControl_appSetting);
        TextView message = dialog().findViewById(android.R.id.message);
        assertEquals(settings.getString(R.string.msg_switch_wifi), message.getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", pref("network_mode"));
        assertEquals(1, MyApplication.NetworkMode);
        restart(settings);
    }

    @Test
    public void aSilentRelayDoesNotHoldTheScreen() throws Exception {
        // A plain ServerSocket on the relay port accepts connections but never answers, so the
        // login can only end by timing out.
        try (ServerSocket silent = new ServerSocket(RelayStandIn.PORT)) {
            MainActivity main = start();
            AppSettingActivity settings = fromSettingTab(main, R.id.tv_appSetting_setting, AppSettingActivity.class);
            click(settings, R.id.cv_networkControl_appSetting);
            // The time is taken before the click, so the check below measures how long the main
            // thread was held by the dialog's click.
            long clicked = System.currentTimeMillis();
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(); // the dialog's click runs here
            assertTrue(System.currentTimeMillis() - clicked < 1500); // the login waits 2 s for the relay
            // settle waits for the background login to give up, and the failure must then show the
            // usual login_fail_msg toast.
            settle();
            assertEquals(settings.getString(R.string.login_fail_msg), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void loginActivityChecksTheUserAtTheLoginServer() throws Exception {
        // Login server on port 18091 that accepts only ann with password secret.
        login = new LoginStandIn(18091).addUser("ann", "secret");
        MainActivity main = start();
        LoginActivity activity = fromSettingTab(main, R.id.tv_login_setting, LoginActivity.class);
        ((EditText) activity.findViewById(R.id.et_username)).setText("ann");
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
        // Clearing earlier toasts makes the waitFor below end on this click's answer and not on an
        // older toast.
        ShadowToast.reset();
        click(activity, R.id.bt_login);
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.et_password)).setText("secret");
        click(activity, R.id.bt_login);
        // The login runs in the background, so the test polls until MainActivity has been asked
        // for.
        waitFor("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        follow(activity, MainActivity.class);
    }
}
