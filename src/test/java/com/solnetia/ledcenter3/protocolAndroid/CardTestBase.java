package com.solnetia.ledcenter3.protocolAndroid;

import com.solnetia.standin.CardStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** Starts the card stand-in on TCP 5200 / UDP 57274 for each test and closes it after. */
public abstract class CardTestBase {
    static final String IP = "127.0.0.1";
    static final int PORT = 5200;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    CardStandIn card;

    @Before
    public void startCard() throws Exception {
        card = new CardStandIn("0011223344aa", tmp.newFolder("card")).start();
    }

    @After
    public void stopCard() {
        card.close();
    }

    /** A .lpb built by ProgramCreator with one text window, named name.lpb in dir. */
    static File program(File dir, String name, String text) {
        ProgramCreator pc = new ProgramCreator(128, 64, 1);
        pc.addWindow(0, 0, 128, 64);
        pc.addTextItem(1, text, 1, 16, 5, 3, 1);
        pc.createLpbFile(dir.getPath(), name);
        return new File(dir, name + ".lpb");
    }
}
