package com.solnetia.ledcenter3.interact;

import android.graphics.Color;
import android.support.v7.app.AlertDialog;

import com.solnetia.ledcenter3.AppDriver;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.ProgramNodeDao;
import com.solnetia.ledcenter3.protocol.Actor;
import com.solnetia.ledcenter3.protocol.Area;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.standin.CardStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;

/** Job 46: download program.lpl from the card and import it into the screen's programs. */
@RunWith(RobolectricTestRunner.class)
public class ProgramImportTest {
    @Rule
    public AppDriver.CardRule cards = new AppDriver.CardRule();
    private CardStandIn card;
    private ScreenNode screen;

    @Before
    public void setUp() throws Exception {
        card = cards.start();
        screen = savedScreen("Hall", card.id);
    }

    private static String b64(String s) throws Exception {
        return Base64.getEncoder().encodeToString(s.getBytes("UTF-8"));
    }

    private static Area area(int left, int width, int border) {
        Area a = new Area();
        a.setAREANAME("a");
        a.setLEFT("" + left);
        a.setTOP("0");
        a.setWIDTH("" + width);
        a.setHEIGHT("64");
        a.setWAITTYPE("0");
        a.setBORDER("" + border);
        return a;
    }

    private static Actor actor(String type) {
        Actor a = new Actor();
        a.setACTTYPE(type);
        return a;
    }

    /** program.lpl as the card keeps it: a clock and an RTF text program, then a temperature one. */
    private void lplOnCard(int width) throws Exception {
        Actor clock = actor("5");
        clock.setMEDIA(b64("北京"));
        clock.setTIMEADJ("+480");
        clock.setSHOWMODE("" + 0x1181); // time pattern 2, 24-hour; time hand and year
        clock.setFNTCOLOR("255"); // red, as 0x00BBGGRR
        Actor rtf = actor("8");
        rtf.setRICHTXT(b64("RTF:{\\rtf1\\ansi{\\colortbl;\\red0\\green0\\blue255;}\\fs32\\cf1 Hello}" + "\0"));
        rtf.setSPEED("30");
        rtf.setTRANSP("128");
        Actor humidity = actor("9");
        humidity.setSHOWMODE("2");
        humidity.setACTTIME("7");
        String lpl = "[SCREEN]@!WIDTH=" + width + "@!HEIGHT=64@!"
                + "[PROGRAM]@!PRGNAME=" + b64("Morning") + "@!"
                + area(0, 64, 0x8E) + clock + "@!" + area(64, 64, 0x11) + rtf + "@![/PROGRAM]@!"
                + "[PROGRAM]@!PRGNAME=" + b64("Weather") + "@!" + area(0, 128, 0) + humidity + "@![/PROGRAM]@![/SCREEN]";
        Files.write(card.file("program.lpl").toPath(), lpl.getBytes("GBK"));
    }

    private List<ProgramNode> saved() {
        db().clear();
        return db().getProgramNodeDao().queryBuilder().where(ProgramNodeDao.Properties.ScreenId.eq(screen.getId()))
                .orderAsc(ProgramNodeDao.Properties.Index).list();
    }

    private ProgramListMultiActivity download() {
        ProgramListMultiActivity list = follow(start(), ProgramListMultiActivity.class);
        click(list, R.id.iv_download_programListMulti);
        return list;
    }

    @Test
    public void importTheCardsProgramsIntoAnEmptyScreen() throws Exception {
        lplOnCard(128);
        ProgramListMultiActivity list = download();
        waitFor("import", () -> saved().size() == 2);
        List<ProgramNode> programs = saved();
        assertEquals("Morning", programs.get(0).getProgramName());
        assertEquals("Weather", programs.get(1).getProgramName());
        List<WindowNode> windows = programs.get(0).getWindowNodes();
        assertEquals(2, windows.size());
        WindowNode first = windows.get(0);
        assertEquals(64, first.getWinWidth());
        assertEquals(2, first.getPlaySpeed());
        assertEquals(3, first.getWinColor());
        assertEquals(1, first.getPlayOrientation());
        assertEquals(1, windows.get(1).getBorderType());
        assertEquals(64, windows.get(1).getStartX());
        ItemNode clock = first.getItemNodes().get(0);
        assertEquals(ItemNode.ItemType.Clock, clock.getItemType());
        assertEquals("北京", clock.getTxtContent());
        assertEquals("+08:00", clock.getTimeZone());
        assertEquals(1, clock.getTweentyFour());
        assertEquals(2, clock.getTimePattern());
        assertEquals(1, clock.getTimeHand());
        assertEquals(Color.RED, clock.getTxtColor());
        ItemNode text = windows.get(1).getItemNodes().get(0);
        assertEquals(ItemNode.ItemType.Text, text.getItemType());
        assertEquals(70, text.getSpeed());
        assertEquals(1, text.getTransEnable());
        assertTrue(text.getTxtContent(), text.getTxtContent().contains("font-size:16px;color:#0000FF;\">Hello</mySpan>"));
        ItemNode humidity = programs.get(1).getWindowNodes().get(0).getItemNodes().get(0);
        assertEquals(ItemNode.ItemType.Temp, humidity.getItemType());
        assertEquals(1, humidity.getTempOrHumi());
        assertEquals(7, humidity.getStayTime());
        assertEquals(2, ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.rv_programListMulti))
                .getAdapter().getItemCount());
    }

    @Test
    public void importOverExistingProgramsAsksFirst() throws Exception {
        lplOnCard(128);
        ProgramNode old = new ProgramNode("Old");
        old.setScreenId(screen.getId());
        db().insert(old);
        download();
        waitFor("the overwrite question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 取消
        idle();
        assertEquals("Old", saved().get(0).getProgramName());
        assertEquals(1, saved().size());

        download();
        waitFor("the overwrite question", () -> ShadowDialog.getLatestDialog() != ask
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 继续
        idle();
        List<ProgramNode> programs = saved();
        assertEquals(2, programs.size());
        assertEquals("Morning", programs.get(0).getProgramName());
        assertEquals(0, programs.get(0).getIndex());
        assertEquals("Weather", programs.get(1).getProgramName());
    }

    @Test
    public void aFileOfAnotherSizeIsRefused() throws Exception {
        lplOnCard(256);
        download();
        waitFor("the refusal", () -> "参数不符".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved().isEmpty());
    }
}
