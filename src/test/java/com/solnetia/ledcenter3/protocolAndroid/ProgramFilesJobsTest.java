/*
 * Builds .lpb program files and .lpp playbills with ProgramCreator and PlaybillCreator and checks
 * their binary layout at fixed offsets. It then uploads them to the card through
 * FileUploadProtocol and the two interactive uploaders, comparing the card's stored copy byte for
 * byte. Layout checks read little-endian 32-bit table offsets from the .lpb header with `le32`.
 * The remaining tests cover input refused with IllegalArgumentException, the 8-byte key rule of
 * CypherManage and the console output of two main methods.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;

/** Jobs 92, 93, 97 and the two mains: program files, their upload to the card stand-in, the key. */
public class ProgramFilesJobsTest extends CardTestBase {

    /**
     * Masking each byte with 0xFF stops sign extension: without it, byte 0x80 would become -128
     * and set every high bit; bytes 60 00 00 00 read as 96.
     */
    static int le32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    @Test
    public void job92_buildProgramAndPlaybill() throws Exception {
        File dir = tmp.newFolder("out");
        File png = tmp.newFile("p.png");
        ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        ProgramCreator pc = new ProgramCreator(128, 64, 7);
        pc.addWindow(0, 0, 64, 32);
        pc.addWindow(64, 0, 64, 32);
        pc.addWindow(0, 32, 128, 32);
        // Five items over three windows: two in window 1, one in window 2 and two in window 3.
        pc.addTextItem(1, "Hello", 1, 16, 5, 3, 1)
                .addFormatTextItem(1, "<b>Big</b> <i>sale</i>", 5, 3, 1)
                .addPicture(2, png.getPath(), 0, 1, 5, 3)
                .addTemperature(3, "T:", 16, 2, 3, 0)
                .addHumidity(3, "H:", 16, 2, 3);
        pc.createLpbFile(dir.getPath(), "SHOW1");
        byte[] lpb = Files.readAllBytes(new File(dir, "SHOW1.lpb").toPath());
        // With three windows this is 48 + 3 × 16 = 96.
        assertEquals(3 * 16 + 48, le32(lpb, 20)); // the slot table follows one line entry a window
        // 96 + 5 × 16 = 176, one slot for each of the five items.
        assertEquals(3 * 16 + 48 + 5 * 16, le32(lpb, 24)); // the media table follows one slot a item
        // The offset at 28 must point inside the file, so the data it refers to is present.
        assertTrue(lpb.length > le32(lpb, 28));
        new PlaybillCreator(128, 64, 7).addLpbFile(dir + "/SHOW1.lpb").addLpbFile(program(dir, "P2", "x").getPath())
                .createLppFile(dir.getPath());
        byte[] lpp = Files.readAllBytes(new File(dir, "playbill.lpp").toPath());
        // After "LL" and the bytes 0 and 1 come the program count 2, then 128, 64 and 7, the
        // multi-byte values in little-endian order.
        assertArrayEquals(new byte[]{'L', 'L', 0, 1, 2, 0, (byte) 128, 0, 64, 0, 7}, Arrays.copyOf(lpp, 11));
        // The second program's name sits at offset 32 and ends in a NUL.
        assertEquals("P2.lpb\0", new String(lpp, 32, 7, "ASCII"));
    }

    @Test
    public void job92_textOnPictureSlotsPicturesFirst() throws Exception {
        File dir = tmp.newFolder("out");
        File png = tmp.newFile("bg.png");
        ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        ProgramCreator pc = new ProgramCreator(128, 64, 7);
        pc.addWindow(0, 0, 128, 64);
        pc.addTextItemWithPictureBackground(1, "One", 0xFF0000, 16, 5, 3, 1, 0, 0, 0, png.getPath())
                .addTextItemWithPictureBackground(1, "Two", 0x00FF00, 16, 5, 3, 1, 0, 0, 0, png.getPath());
        pc.createLpbFile(dir.getPath(), "TOP");
        byte[] lpb = Files.readAllBytes(new File(dir, "TOP.lpb").toPath());
        int slots = le32(lpb, 20);
        // Each call adds a picture and a text, yet the slots put both pictures before both texts.
        assertArrayEquals(new byte[]{1, 1, 3, 3}, // picture, picture, text, text
                new byte[]{lpb[slots], lpb[slots + 16], lpb[slots + 32], lpb[slots + 48]});
        assertEquals(2 * 16, le32(lpb, 48 + 2 * 16 + 12)); // the window's item line starts at the first text slot
    }

    @Test
    public void job92_mistakesAreRefused() {
        ProgramCreator pc = new ProgramCreator(64, 32, 1);
        try {
            // An item added before any window is refused.
            pc.addTextItem(1, "x", 1, 16, 5, 3, 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("the program has no window yet"));
        }
        try {
            // The nine-character name is refused, while the shorter names used in the other tests
            // are accepted.
            pc.createLpbFile(tmp.getRoot().getPath(), "NINECHARS");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("fileName not match the rule"));
        }
    }

    @Test
    public void job93_uploadAndAppendProgramsToCard() throws Exception {
        File dir = tmp.newFolder("src");
        File a = program(dir, "ALPHA", "a"), b = program(dir, "BETA", "b");
        String temp = tmp.newFolder("temp").getPath();
        FileUploadProtocol upload = new FileUploadProtocol();
        assertTrue(upload.uploadFile(temp, Collections.singletonList(a.getPath()), 128, 64, 1, IP, PORT, 1));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(card.file("ALPHA.lpb").toPath()));
        // Appending leaves ALPHA in place and adds BETA; the playbill then counts 2 programs at
        // byte 4, and each upload restarted the app once.
        assertTrue(upload.uploadFileAppend(temp, Collections.singletonList(b.getPath()), 128, 64, 1, IP, PORT, 2));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(card.file("BETA.lpb").toPath()));
        byte[] lpp = Files.readAllBytes(card.file("playbill.lpp").toPath());
        assertEquals(2, lpp[4]);
        assertEquals(2, card.appRestarts);
    }

    @Test
    public void job93_interactiveUploadsOpenWriteClose() throws Exception {
        File dir = tmp.newFolder("src");
        File a = program(dir, "ALPHA", "a"), b = program(dir, "BETA", "b");
        // ALPHA.lpb is read from `dir` and must reach the card byte for byte.
        assertTrue(new InteractiveUploadEx().uploadMutilFile(dir.getPath(), Arrays.asList("ALPHA.lpb"), "255.255.255.255", IP, PORT, 0, false));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(card.file("ALPHA.lpb").toPath()));
        InteractiveUploadRamFile ram = new InteractiveUploadRamFile();
        ram.initListener(new InteractiveUploadRamFile.OnTcpListener() { // it reports without checking for one
            public void onTcpProcess(int process, int total, int socketcurrent) { }
            public void onStatus(int s, int socketcurrent) { }
        });
        ram.uploadMutilFile(dir.getPath(), Arrays.asList("BETA.lpb"), "255.255.255.255", IP, PORT, 0);
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(card.file("BETA.lpb").toPath()));
    }

    @Test
    public void job93_emptyListIsRefused() {
        try {
            // An empty list is refused before any connection is attempted.
            new FileUploadProtocol().uploadFile(tmp.getRoot().getPath(), Collections.<String>emptyList(), 128, 64, 1, IP, PORT, 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("lpdFilePaths list must not be empty!", e.getMessage());
        }
    }

    @Test
    public void job97_secretKeyMustBe8Bytes() throws Exception {
        CypherManage.setSecretKey("密钥管理"); // 8 bytes in the key's encoding
        assertEquals("密钥管理", CypherManage.getSecretKey());
        try {
            // Seven ASCII characters are refused.
            CypherManage.setSecretKey("1234567");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Secret key's lenght must be 8 bytes", e.getMessage());
        }
    }

    @Test
    public void mainsPrintTimeAnd38() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Standard output is captured and restored in `finally`, so later tests print normally
        // even if a main throws.
        System.setOut(new PrintStream(buf));
        try {
            Utils.main(new String[0]);
            test1.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The output must be exactly one HH:MM:SS line followed by a line "38"; `\R` accepts any
        // line break.
        assertTrue(buf.toString(), buf.toString().matches("\\d\\d:\\d\\d:\\d\\d\\R38\\R"));
    }
}
