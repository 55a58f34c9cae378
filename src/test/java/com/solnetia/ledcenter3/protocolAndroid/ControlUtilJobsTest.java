package com.solnetia.ledcenter3.protocolAndroid;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;

/** Jobs 80, 81, 84-88: LAN discovery and the ControlUtil calls against the card stand-in. */
public class ControlUtilJobsTest extends CardTestBase {

    /** Keeps what ControlUtil reports; the calls report on the caller's thread. */
    static class Heard implements ControlUtil.OnControlListener {
        /**
         * Text replies, such as the clock as JSON and program file names.
         */
        final List<String> infos = new ArrayList<>();
        /**
         * Int arrays passed to `onBackData`, such as the program-number reply and the bad-pixel
         * result.
         */
        final List<int[]> data = new ArrayList<>();
        /**
         * `results` holds result codes, with 1 for a successful clock set; `net` holds network
         * status, and 0 means the card could not be reached.
         */
        final List<Integer> results = new ArrayList<>(), net = new ArrayList<>();

        public void breakSocket(int i) { }
        public void onBackData(int[] b, int i) { data.add(b); }
        public void onBackInfos(String s, int i) { infos.add(s); }
        public void onProcess(int p, int t, int i) { }
        public void onResultCode(int r, int i) { results.add(r); }
        public void onNetStatus(int r, int i) { net.add(r); }
    }

    final ControlUtil control = new ControlUtil();
    final Heard heard = new Heard();

    {
        // An instance initializer runs after the field initializers, so `heard` already exists
        // when it is registered.
        control.setOnControlListener(heard);
    }

    @Test
    public void job80_searchFindsCardAndProbeTellsProtocol() throws Exception {
        // Points the search broadcast at loopback so that the UDP search reaches the local card.
        System.setProperty("led.search.broadcast", IP);
        final List<String[]> found = new ArrayList<>();
        UdpProtocol udp = new UdpProtocol();
        udp.setListener(new UdpProtocol.OnUdpListener() {
            public void backIps(String[] ip) { found.add(ip); }
            public void closeUdp() { }
        });
        udp.searchScreen();
        // Polls for up to 50 × 100 ms = 5 s; if nothing arrives, `found.get(0)` fails with an
        // index error.
        for (int i = 0; i < 50 && found.isEmpty(); i++) Thread.sleep(100);
        assertEquals(IP, found.get(0)[0]);
        assertEquals(card.id, found.get(0)[1]);
        assertEquals("C-Power4200", found.get(0)[9]);
        // The default card answers the probe with 2; after the supported and current protocols are
        // changed to 3 and 1, the probe reports 3.
        assertEquals(2, new UdpProtocol().switchProtocol(IP, card.id));
        card.protocolSupported = 3;
        card.protocolCurrent = 1;
        assertEquals(3, new UdpProtocol().switchProtocol(IP, card.id));
        card.close();
        assertEquals(1, new UdpProtocol().switchProtocol(IP, card.id)); // silent: the old protocol
    }

    @Test
    public void job81_setAndReadCardClock() {
        // The arguments are year, month, day, hour, minute, second and weekday, matching the JSON
        // fields read back below.
        control.setCardTimeDate(IP, PORT, 2031, 5, 6, 7, 8, 9, 2);
        control.getCurrentCardTimeDate(IP, PORT);
        // Only the set call produces a result code; the read reports through `infos`.
        assertEquals(Arrays.asList(1), heard.results);
        // The second may be 9 to 11 because the card's clock keeps running between the set and the
        // read.
        assertTrue(heard.infos.get(0), heard.infos.get(0).matches(
                "\\{\"year\":2031, \"month\":5, \"day\":6, \"hour\":7, \"minute\":8, \"second\":(9|10|11)}"));
        control.setCardTimeDateToNow(IP, PORT);
        control.getCurrentCardTimeDate(IP, PORT);
        // Only the year is compared because every other field moves with the phone's clock.
        assertTrue(heard.infos.get(1).startsWith("{\"year\":" + Calendar.getInstance().get(Calendar.YEAR) + ","));
    }

    @Test
    public void job84_playingProgramContentAndScreenshot() throws Exception {
        File dir = tmp.newFolder("p");
        // The playbill is written straight into the card's storage, so the card holds two programs
        // without any upload.
        new PlaybillCreator(64, 32, 1).addLpbFile(program(dir, "FIRST", "a").getPath())
                .addLpbFile(program(dir, "SECOND", "b").getPath()).createLppFile(card.storage.getPath());
        control.getCurrentPlayProgramNo(IP, PORT);
        assertArrayEquals(new int[]{0, 2, 1}, heard.data.get(0));
        control.getCurrentPlayProgramContent(IP, PORT, 1);
        assertEquals("SECOND.lpb", heard.infos.get(1));
        // Size and fill colour are changed so the screenshot's dimensions and its pixels can be
        // checked against known values.
        card.width = 40;
        card.height = 8;
        card.screenColor = 0x00FF00;
        File shots = tmp.newFolder("shots");
        control.getCurrentProgramScreenshot(IP, PORT, shots.getPath());
        BufferedImage png = ImageIO.read(shots.listFiles()[0]);
        assertEquals(40, png.getWidth());
        assertEquals(8, png.getHeight());
        // (39, 7) is the last pixel of a 40×8 image, and the mask drops the alpha byte from
        // `getRGB`.
        assertEquals(0x00FF00, png.getRGB(39, 7) & 0xFFFFFF);
    }

    @Test
    public void job84_unreachableCardReportsStatus0() {
        // Nothing listens on 5201, so the failure shows up as net status 0 and not as an
        // exception.
        control.getCurrentPlayProgramNo(IP, 5201);
        assertEquals(Arrays.asList(0), heard.net);
    }

    @Test
    public void job85_selectPlayAndExit() {
        control.selectPlayProgram(IP, PORT, true, new byte[]{0, 2});
        assertArrayEquals(new byte[]{8, 1, 2, 0, 2}, card.foreign(0x08));
        // Exiting sends a shorter frame with the same code, which replaces the one kept by
        // `foreign(0x08)`.
        control.exitSelectPlay(IP, PORT);
        assertArrayEquals(new byte[]{8, 1, 0}, card.foreign(0x08));
    }

    @Test
    public void job86_listSpaceDeleteAndFormatTheUserDisk() throws Exception {
        // Five files of 100 to 500 bytes, 1500 bytes in total, which the free-space check below
        // subtracts.
        for (int i = 1; i <= 5; i++) Files.write(card.file("PROGRAM" + i + ".lpb").toPath(), new byte[100 * i]);
        List<LpbFileInfo> list = control.getProgramFileInfos(IP, PORT);
        assertEquals(5, list.size());
        // The listing gives names without the extension.
        assertEquals("PROGRAM5", list.get(4).getFileName());
        assertEquals(500, list.get(4).getFileLength());
        // Free space is the disk size minus the 1500 bytes written above.
        assertEquals(card.diskSize - 1500, control.getUserDiscRemainingSpace(IP, PORT));
        // The name is given with an upper-case extension while the file on disk ends in ".lpb",
        // and the delete still succeeds.
        assertTrue(control.deleteLpbFile(IP, PORT, "PROGRAM2.LPB"));
        assertFalse(card.file("PROGRAM2.lpb").exists());
        // A delete restarts the card's app once.
        assertEquals(1, card.appRestarts);
        assertTrue(control.formatUserDisk(IP, PORT));
        assertEquals(0, card.storage.list().length);
    }

    @Test
    public void job86_aListingInSeveralSegmentsIsReadWhole() throws Exception {
        // The card now splits its replies into several segments, and the client must still join
        // them into all five entries.
        card.splitReplies = true;
        for (int i = 1; i <= 5; i++) Files.write(card.file("PROGRAM" + i + ".lpb").toPath(), new byte[100 * i]);
        List<LpbFileInfo> list = control.getProgramFileInfos(IP, PORT);
        assertEquals(5, list.size());
        assertEquals(500, list.get(4).getFileLength());
    }

    @Test
    public void job87_instantMessageIsShown() {
        // Multibyte characters must arrive unchanged, alongside ASCII.
        control.sendInstantMsg(IP, PORT, 0, 0, 64, 16, 1, "你好 LED", 15, 0, 0, 4, true);
        assertEquals("你好 LED", card.instantMessage);
    }

    @Test
    public void job88_badPixelDetection() {
        control.performBadPixelAction(IP, PORT, 5, 1);
        assertTrue(card.badPixelLocked);
        control.checkBadPixelPosition(IP, PORT, 1, 300);
        assertTrue(card.badPixels.contains(300));
        control.checkBadPiexlResult(IP, PORT);
        // The last array handed to `onBackData` carries 0xFF at index 14.
        assertEquals(0xFF, heard.data.get(heard.data.size() - 1)[14]);
    }
}
