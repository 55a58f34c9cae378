/*
 * Drives LMServerConn against the relay, which knows one user and passes commands on to the card
 * registered under group "shop". Most calls need a session first: `loginAndLock` logs in and locks
 * the card, and `stopRelay` logs out and then closes the relay after every test. The tests expect
 * 1 from most session and set calls and 0 from a refused login, while a few calls return other
 * values checked case by case.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import com.solnetia.standin.RelayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;

/** Job 94 and the relay ("4G") side of jobs 81-86 and 93: LMServerConn through the relay stand-in to the card. */
public class RelayJobsTest extends CardTestBase {
    RelayStandIn relay;
    final LMServerConn conn = new LMServerConn();

    @Before
    public void startRelay() throws Exception {
        // One account is added, and the card is registered under group "shop".
        relay = new RelayStandIn(RelayStandIn.PORT).addUser("user", "pw").addCard(card, "shop");
    }

    @After
    public void stopRelay() {
        // Logging out comes before the relay closes, and it runs even after tests that never
        // logged in.
        conn.LmServer_Logout();
        relay.close();
    }

    void loginAndLock() {
        assertEquals(1, conn.LmServer_Login(IP, RelayStandIn.PORT, "user", "pw"));
        assertEquals(1, conn.LmServer_LockCard(card.id));
    }

    @Test
    public void job94_sessionListsLocksAndUnlocksCards() {
        assertEquals(0, conn.LmServer_Login(IP, RelayStandIn.PORT, "user", "wrong"));
        // Logging out after a refused login is accepted, and a correct login then succeeds.
        conn.LmServer_Logout();
        assertEquals(1, conn.LmServer_Login(IP, RelayStandIn.PORT, "user", "pw"));
        List<CardDevice> devices = conn.getCardDevices();
        assertEquals(card.id, devices.get(0).getDeviceID());
        assertEquals("shop", devices.get(0).getGroupName());
        assertEquals(1, conn.LmServer_SendHeartbeatPacket());
        assertEquals(1, conn.LmServer_LockCard(card.id));
        // The 4-byte address comes back in dotted form, with (byte) 200 read as unsigned "200".
        card.address = new byte[]{10, 20, 30, (byte) 200};
        card.edition = 35;
        assertEquals("10.20.30.200", conn.lmServer_communication_data(card.id));
        assertEquals("35", conn.lmServer_edition_data(card.id));
        assertEquals(1, conn.LmServer_UnLockCard());
    }

    @Test(expected = IllegalArgumentException.class)
    public void job94_loginWithoutUserNameIsRefused() {
        conn.LmServer_Login(IP, RelayStandIn.PORT, null, "pw");
    }

    @Test
    public void relayedClockBrightnessAndScreen() {
        loginAndLock();
        int[] levels = new int[24];
        Arrays.fill(levels, 9);
        assertEquals(1, conn.lmServer_set_bright(card.id, levels));
        int[] bright = conn.lmServer_get_bright(card.id);
        // The level sent appears 26 entries from the end of the reply.
        assertEquals(9, bright[bright.length - 26]);
        // (now-flag, year, month, day, hour, minute, second, weekday) as the app passes them
        assertEquals(1, conn.lmServer_set_time(card.id, 0, 2031, 5, 6, 7, 8, 9, 2));
        int[] t = conn.lmServer_get_time(card.id);
        // From nine to four entries before the end, the reply holds minute, hour, weekday, day,
        // month and the year as 31.
        assertArrayEquals(new int[]{8, 7, 2, 6, 5, 31}, Arrays.copyOfRange(t, t.length - 9, t.length - 3));
        assertEquals(0, conn.lmServer_set_ScreenSwitch(card.id, false)); // the card answers 0x76 with the new state
        assertFalse(card.screenOn);
        // The four times after the flag 1 land in `card.timer` in the same order.
        assertEquals(1, conn.lmServer_set_screen_open(card.id, 1, 6, 0, 23, 30));
        assertArrayEquals(new int[]{6, 0, 23, 30}, card.timer);
    }

    @Test
    public void relayedProgramsStorageAndUpload() throws Exception {
        loginAndLock();
        File dir = tmp.newFolder("src");
        File a = program(dir, "ALPHA", "a");
        // A successful program send over the relay returns 5, as the delete below does.
        assertEquals(5, conn.LmServer_SendProgramFiles_Net(card.id, tmp.newFolder("t").getPath(), Arrays.asList(a.getPath()), 128, 64, 1));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(card.file("ALPHA.lpb").toPath()));
        List<LpbFileInfo> files = conn.LmServer_GetLpbFileInfos(card.id);
        // Over the relay, the name comes back padded with spaces to 8 characters.
        assertEquals("ALPHA   ", files.get(0).getFileName());
        // Both the program and the playbill the send wrote count against the free space.
        assertEquals(card.diskSize - a.length() - card.file("playbill.lpp").length(), conn.LmServer_GetFreeSpace(card.id));
        // The playing program is read from the connection without a card id, after the calls
        // above.
        assertEquals(1, conn.getPlayingProgram().getProgramNo());
        assertEquals("ALPHA.lpb", conn.getProgramContent(0));
        assertEquals(1, conn.LmServer_SelectProgram(card.id, true, new byte[]{0}));
        assertArrayEquals(new byte[]{8, 1, 1, 0}, card.foreign(0x08));
        assertEquals(5, conn.LmServer_DeleteLpb(card.id, "ALPHA.lpb"));
        assertFalse(card.file("ALPHA.lpb").exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void job86_deleteWithoutFileNameIsRefused() {
        // A null file name is refused with an exception.
        conn.LmServer_DeleteLpb(card.id, null);
    }
}
