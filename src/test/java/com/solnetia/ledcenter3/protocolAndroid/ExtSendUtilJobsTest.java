/*
 * Exercises ExtSendUtil over a single connection to the card, opened in `connect` and closed in
 * `disconnect` around every test, and FTPUtils against an in-memory FTP server on port 1820. Each
 * test sends a command and then checks either the value read back through ExtSendUtil or the raw
 * frame the card stored under its command code, fetched with `card.foreign`. The video and FTP
 * tests start the server from `ftp()` themselves and stop it in `finally`, so the port is released
 * even when an assertion fails.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import com.solnetia.standin.CardStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;

/** Jobs 82, 83, 87, 89, 90, 91, 95: ExtSendUtil over one connection to the card stand-in, and the card's FTP server on 1820. */
public class ExtSendUtilJobsTest extends CardTestBase {
    /**
     * One instance per test; `initNetwork` has to come first, since the listener test shows a
     * fresh instance refusing `setListener`.
     */
    final ExtSendUtil ext = new ExtSendUtil();

    @Before
    public void connect() {
        // Binds this instance to the card's address, port and id before any command is sent.
        ext.initNetwork(IP, PORT, card.id);
    }

    @After
    public void disconnect() {
        ext.disconnectNetwork();
    }

    /** The card's FTP server on 1820, with the account the SDK logs in with; its files stay in memory. */
    static FakeFtpServer ftp() {
        // Only "/dat" is created; the tests look for uploads under "/dat/.uploadfile" and for
        // renamed files directly in "/dat".
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(1820);
        ftp.addUserAccount(new UserAccount("FTP_USERNAME", "FTP_PASSWORD", "/"));
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/dat"));
        ftp.setFileSystem(fs);
        ftp.start();
        return ftp;
    }

    @Test
    public void job82_setAndReadBrightness() {
        int[] levels = new int[24];
        // Values 3 to 26 are all different, so a shifted or reordered read-back fails.
        for (int i = 0; i < 24; i++) levels[i] = i + 3;
        assertTrue(ext.setBrightness(levels));
        assertArrayEquals(levels, ext.getBrightness());
    }

    @Test
    public void job82_reconnectsAfterAFailedConnect() throws Exception {
        int[] levels = new int[24];
        Arrays.fill(levels, 9);
        // With the card closed the send must fail; a new card on the same port then has to be
        // reached by the same instance without another `initNetwork`.
        card.close();
        assertFalse(ext.setBrightness(levels));
        card = new CardStandIn(card.id, tmp.newFolder("card2")).start();
        assertTrue(ext.setBrightness(levels));
        assertArrayEquals(levels, ext.getBrightness());
    }

    @Test(expected = IllegalArgumentException.class)
    public void job82_listenerBeforeInitNetworkIsRefused() {
        // The refusal comes from the missing `initNetwork`, not from the null argument.
        new ExtSendUtil().setListener(null);
    }

    @Test
    public void job83_screenSwitchAndTimedOnOff() {
        assertTrue(ext.setScreenSwitch(false));
        assertFalse(card.screenOn);
        assertTrue(ext.setScreenSwitch(true));
        assertTrue(card.screenOn);
        // The four values come back in the order they were sent.
        assertTrue(ext.setScreenOnAndOffTime(7, 30, 22, 5));
        assertArrayEquals(new int[]{7, 30, 22, 5}, ext.getScreenOnAndOffTime());
        assertTrue(ext.exitSetScreenOnAndOffTime());
        // After exiting, all four timer fields hold 0xFF.
        assertArrayEquals(new int[]{0xFF, 0xFF, 0xFF, 0xFF}, card.timer);
    }

    @Test
    public void job89_externalDisplayWindowsTextPictureVideo() throws Exception {
        // After the code byte 1 and the count 2, each window is four two-byte big-endian values;
        // for example, x = 64 appears as 0, 64.
        assertTrue(ext.splitScreen(2, new int[]{0, 0, 64, 32}, new int[]{64, 0, 64, 32}));
        assertArrayEquals(new byte[]{1, 2, 0, 0, 0, 0, 0, 64, 0, 32, 0, 64, 0, 0, 0, 64, 0, 32}, card.foreign(0x01));
        assertTrue(ext.sendText(1, "Hi", 2, 1, 5, 1, 3, 0, 0));
        byte[] text = card.foreign(0x02);
        assertEquals(1, text[1]);
        // From offset 7, each character takes three bytes, and the character's own code is the
        // third.
        assertArrayEquals(new byte[]{0x21, 0, 'H', 0x21, 0, 'i'}, Arrays.copyOfRange(text, 7, 13));
        File png = tmp.newFile("pic.png");
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB); // a GIF of more than one packet
        // A line whose colour changes with x gives the image enough detail for its GIF to exceed
        // 1024 bytes.
        for (int x = 0; x < 300; x++) image.setRGB(x, x % 200, 0xFF0000 + x);
        ImageIO.write(image, "png", png);
        assertTrue(ext.sendPicture(0, 0, 1, 5, png.getPath()));
        byte[] pic = card.foreign(0x03);
        assertTrue(pic.length > 1024);
        // The picture reaches the card as a GIF starting at offset 11, and decoding it shows the
        // 300-pixel width was kept.
        assertEquals("GIF89a", new String(pic, 11, 6, "ASCII"));
        assertEquals(300, ImageIO.read(new java.io.ByteArrayInputStream(pic, 11, pic.length - 11)).getWidth());
        FakeFtpServer ftp = ftp();
        try {
            File video = tmp.newFile("clip.mp4");
            Files.write(video.toPath(), new byte[30000]);
            // The video goes over FTP: its name is recorded in `card.ftpFileInfo`, it is stored
            // under "/dat/.uploadfile" with a "~~" prefix, and the same name appears from offset 3
            // of the 0x13 frame.
            assertTrue(ext.sendVideo(1, video.getPath()));
            String upName = card.ftpFileInfo;
            assertTrue(upName.endsWith(".mp4"));
            FileEntry stored = (FileEntry) ftp.getFileSystem().getEntry("/dat/.uploadfile/~~" + upName);
            assertEquals(30000, stored.getSize());
            assertEquals(upName, new String(card.foreign(0x13), 3, upName.length(), "UTF-8"));
        } finally {
            ftp.stop();
        }
        assertTrue(ext.saveSentDataToFlash());
        // Saving to flash and quitting each leave a frame under their own code, 0x07 and 0x06.
        assertArrayEquals(new byte[]{7, 0, 0, 0}, card.foreign(0x07));
        assertTrue(ext.quitExternalScreen());
        assertArrayEquals(new byte[]{6}, card.foreign(0x06));
    }

    @Test
    public void job87_instantMessageReachesTheCard() throws Exception {
        // 0xFF8000 is sent as the three bytes FF, 80, 00 at offsets 8 to 10, and the UTF-8 text
        // follows from 11; "Sale 50%" is 8 bytes.
        assertTrue(ext.sendInstantMsg(1, "Sale 50%", 0xFF8000, 2, 5, 1, 3, 0, 0));
        byte[] msg = card.foreign(0x11);
        assertArrayEquals(new byte[]{0x11, 1}, Arrays.copyOf(msg, 2));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0x80, 0}, Arrays.copyOfRange(msg, 8, 11));
        assertEquals("Sale 50%", new String(msg, 11, 8, "UTF-8"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void job89_splitScreenIntoNoWindowIsRefused() {
        ext.splitScreen(0);
    }

    @Test
    public void job90_templateProgram() throws Exception {
        ext.enterOrExitTemplateProgramMode(true);
        assertArrayEquals(new byte[]{(byte) 0x82, 1}, card.foreign(0x82));
        ext.readyToUseProgramTemplate(128, 64);
        // The template height 64 is at index 5 of the 0x81 frame.
        assertEquals(64, card.foreign(0x81)[5]);
        ext.sendTemplateProgram(3, Collections.singletonList(new WindowAttr(0, 0, 128, 64, new TextItem("温度 OK", 1, 2))), true);
        byte[] template = card.foreign(0x88);
        // The template number 3 passed to `sendTemplateProgram` is at index 5.
        assertEquals(3, template[5]);
        // The item text is GBK-encoded and starts 35 bytes in, after the 11 + 22 + 2 bytes ahead
        // of it.
        assertEquals("温度 OK", new String(template, 11 + 22 + 2, template.length - 35, "GBK"));
        ext.deleteTemplateProgram(3);
        // The delete frame ends with the template number, 3.
        assertArrayEquals(new byte[]{(byte) 0x84, 1, 1, 3}, card.foreign(0x84));
    }

    @Test
    public void job95_ftpTransferToTheCard() throws Exception {
        FakeFtpServer ftp = ftp();
        FTPUtils ftpUtils = FTPUtils.getInstance();
        try {
            // A wrong password returns false instead of throwing.
            assertFalse(ftpUtils.initFTPSetting(IP, 1820, "FTP_USERNAME", "wrong"));
            assertTrue(ftpUtils.initFTPSetting(IP, 1820, "FTP_USERNAME", "FTP_PASSWORD"));
            File f = tmp.newFile("a.bin");
            Files.write(f.toPath(), new byte[]{1, 2, 3});
            assertTrue(ftpUtils.uploadingSingleNew(f, "a.bin", null));
            // An uploaded file sits in "/dat/.uploadfile", where `isFileExist` does not look,
            // until the rename moves it into "/dat".
            assertFalse(ftpUtils.isFileExist("a.bin"));
            assertTrue(ftpUtils.changeFileName("/dat/.uploadfile/a.bin", "/dat/a.bin"));
            assertTrue(ftpUtils.isFileExist("a.bin"));
            assertEquals(3, ((FileEntry) ftp.getFileSystem().getEntry("/dat/a.bin")).getSize());
            ftpUtils.deleteSingleFile("/dat/a.bin");
            assertFalse(ftp.getFileSystem().exists("/dat/a.bin"));
        } finally {
            // `getInstance` returns a shared object, so its connection is closed here as well as
            // the server.
            ftpUtils.disconnectFTP();
            ftp.stop();
        }
    }

    @Test
    public void job91_restartAppAndUpdateFirmware() throws Exception {
        assertTrue(ext.restartApp());
        // `restartApp` counts as exactly one app restart on the card.
        assertEquals(1, card.appRestarts);
        File dir = tmp.newFolder("fw");
        byte[] firmware = new byte[1300];
        // A non-repeating byte pattern over 1300 bytes makes any dropped or reordered chunk show
        // up in the comparison.
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7);
        Files.write(new File(dir, "fw.bin").toPath(), firmware);
        assertTrue(ext.updateSystemFile(dir.getPath(), "fw.bin")); // (folder, file name) as ExternalNetworkSendProtocol.updateFile takes them
        assertArrayEquals(firmware, Files.readAllBytes(card.file("fw.bin").toPath()));
        // A firmware update ends with one hard restart of the card.
        assertEquals(1, card.hardRestarts);
    }
}
