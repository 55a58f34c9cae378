/*
 * Exercises the serial path to the card over a real pseudo-terminal link. Once per class, gcc
 * builds a native library that is then loaded, socat joins two pseudo-terminals, and RXTX is
 * pointed at one end. Before each test the card object serves the other end. The tests drive
 * SerialPortUtils and the COM helper classes across that link and check what the card recorded.
 * The socat process is shared by all tests and ended after the class.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

/**
 * Job 96 and the serial side of jobs 82, 83, 86, 93: RXTX with Debian's librxtxSerial (mended by stubs/rxtx/rxtxfix.c,
 * built here with gcc) over a socat pseudo-terminal pair whose other end the card stand-in serves.
 */
public class SerialJobsTest extends CardTestBase {
    /** Named after this JVM: runs in other worktrees share /tmp, and their socat would take over these links. */
    static final String PORT_NAME = "/tmp/ttyLedSdk" + ProcessHandle.current().pid() + "-0", CARD_END = PORT_NAME.replace("-0", "-1");
    /**
     * Started in openLink and ended in closeLink, so every test uses the same link.
     */
    static Process socat;

    /** Builds and loads the RXTX mend, and opens the pseudo-terminal pair (once: RXTX lists its ports once). */
    @BeforeClass
    public static void openLink() throws Exception {
        File so = new File("target/rxtxfix/librxtxfix.so");
        // A library built on an earlier run is reused, so deleting target/rxtxfix forces a
        // rebuild.
        if (!so.exists()) {
            so.getParentFile().mkdirs();
            String jdk = System.getProperty("java.home");
            // Setup stops here unless gcc exits with 0, before anything is loaded.
            assertEquals(0, new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + jdk + "/include", "-I" + jdk + "/include/linux",
                    "stubs/rxtx/rxtxfix.c", "-L/usr/lib/jni", "-Wl,--no-as-needed", "-l:librxtxSerial-2.1-7.so",
                    "-Wl,-rpath,/usr/lib/jni", "-o", so.getPath()).inheritIO().start().waitFor());
        }
        System.load(so.getAbsolutePath());
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,ignoreeof,link=" + PORT_NAME, "pty,raw,echo=0,link=" + CARD_END)
                .inheritIO().start();
        // Waits up to 50 × 100 ms = 5 s for both links to appear; if they never do, nothing fails
        // here and the later opens fail instead.
        for (int i = 0; i < 50 && !(new File(PORT_NAME).exists() && new File(CARD_END).exists()); i++) Thread.sleep(100);
        // Set only after the links exist, so RXTX lists just this test's port.
        System.setProperty("gnu.io.rxtx.SerialPorts", PORT_NAME);
    }

    @AfterClass
    public static void closeLink() throws Exception {
        socat.destroy();
        socat.waitFor();
    }

    @Before
    public void serveCardEnd() throws Exception {
        // The card end is served again before every test.
        card.serveSerial(CARD_END);
    }

    @Test
    public void job96_rawSerialLink() throws Exception {
        new PlaybillCreator(96, 48, 1).createLppFile(card.storage.getPath());
        SerialPortUtils serial = new SerialPortUtils();
        assertTrue(serial.openSerialPort(PORT_NAME, 115200));
        // Expects the 96×48 size written by the playbill created above.
        assertArrayEquals(new int[]{96, 48}, serial.getWH());
        byte[] reply = serial.sendDataRveiveBack(ControlGetProtocol.package_control_old_COM((byte) 0x46, ControlGetProtocol.get_bright()));
        // The reply echoes the command byte 0x46 at offset 4.
        assertEquals(0x46, reply[4]);
        assertEquals(31, reply[7]);
        assertTrue(serial.sendData(ControlGetProtocol.package_control_old_COM((byte) 0x46, ControlGetProtocol.set_bright(new int[24]))));
        // sendData does not wait for an answer, so the card needs time to apply the levels before
        // its state is read.
        Thread.sleep(300);
        assertEquals(0, card.brightness[0]);
        serial.closeSerialPort();
        // A port that does not exist makes the open return false rather than throw.
        assertFalse(new SerialPortUtils().openSerialPort("/tmp/noSuchTty", 9600));
    }

    @Test
    public void comBrightnessScreenAndUpload() throws Exception {
        ExtSendUtil_COM com = new ExtSendUtil_COM();
        try {
            com.setBrightness(new int[24]);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Call 'initCOM' first!", e.getMessage());
        }
        assertTrue(com.initCOM(PORT_NAME, 115200));
        int[] levels = new int[24];
        Arrays.fill(levels, 12);
        assertTrue(com.setBrightness(levels));
        assertEquals(12, card.brightness[23]);
        // The card answers the next 0x46 command short, once.
        card.failOnce.add(0x46);
        assertFalse(com.getBrightness()); // a short answer is a failed read
        assertTrue(com.setScreenSwitch(false));
        assertFalse(card.screenOn);
        // 5 << 32 lies beyond the int range, so the check needs the full long value to come back.
        card.diskSize = 5L << 32;
        assertEquals(5L << 32, new ControlUtil_COM().getUserDiscRemainingSpace(PORT_NAME, 115200));
        File a = program(tmp.newFolder("src"), "ALPHA", "a");
        new FileUpload_COM().uploadFile(tmp.newFolder("t").getPath(), Collections.singletonList(a.getPath()), 128, 64, 1, PORT_NAME, 115200, 1);
        // The uploaded file must reach the card byte for byte.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(card.file("ALPHA.lpb").toPath()));
    }
}
