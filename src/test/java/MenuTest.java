import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu, options, help and about, the zones, the cheat code. Each test starts and ends in the main menu. */
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu("game.jad");
    }

    private static void opens(int entry, i screen) throws InterruptedException {
        Game.open(entry);
        assertSame(screen, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
    }

    @Test
    public void everyMainMenuEntryOpensItsScreenAndContinueIsDimmed() throws Exception {
        assertFalse(MainCanvas.continueItem.a_3);
        Game.open(0);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        opens(1, MainCanvas.gameMenu);
        opens(3, MainCanvas.optionsMenu);
        opens(4, MainCanvas.levelMenu);
        opens(5, MainCanvas.helpMenu);
        opens(6, MainCanvas.aboutScreen);
        opens(7, MainCanvas.exitScreen);
        // soft right on the main menu selects exit
        Game.press(Game.SOFT_RIGHT);
        assertEquals(7, MainCanvas.rootMenu.l);
    }

    @Test
    public void helpTopicsOpenTheirTextsAndALongOneScrolls() throws Exception {
        Game.open(5);
        g[] texts = { MainCanvas.helpScreen1, MainCanvas.helpScreen2, MainCanvas.helpScreen3, MainCanvas.helpScreen4, MainCanvas.helpScreen5 };
        for (int ci = 0; ci < 5; ci++) {
            Game.open(ci);
            assertSame(texts[ci], MainCanvas.currentMenu);
            Game.press(Game.SOFT_RIGHT);
        }
        Game.open(0);
        Game.press(Game.DOWN, Game.DOWN);
        assertEquals(2, MainCanvas.helpScreen1.m);
        Game.press(Game.UP);
        assertEquals(1, MainCanvas.helpScreen1.m);
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
    }

    @Test
    public void optionsCycleAndResetAndClearAskFirst() throws Exception {
        Game.open(3);
        Game.press(Game.FIRE);
        assertEquals(1, MainCanvas.musicItem.e);
        Game.press(Game.LEFT);
        assertEquals(0, MainCanvas.musicItem.e);
        Game.press(Game.DOWN, Game.RIGHT);
        assertEquals(1, MainCanvas.vibrateItem.e);
        Game.press(Game.FIRE);
        assertEquals(0, MainCanvas.vibrateItem.e);
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        assertFalse(f.h_3);
        Game.press(Game.FIRE);
        assertTrue(f.h_3);

        f.a_21[0][1] = true;
        f.b_15[0][0][0] = 50;
        Game.press(Game.DOWN, Game.FIRE);
        assertSame(MainCanvas.resetScreen, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.optionsMenu, MainCanvas.currentMenu);
        assertTrue(f.a_21[0][1]);
        Game.press(Game.FIRE, Game.FIRE);
        assertFalse(f.a_21[0][1]);
        assertSame(MainCanvas.optionsMenu, MainCanvas.currentMenu);
        Game.open(5);
        assertSame(MainCanvas.clearScreen, MainCanvas.currentMenu);
        Game.press(Game.FIRE);
        assertEquals(3600, f.b_15[0][0][0]);
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void changingTheSlotShowsTheOtherTextSet() throws Exception {
        String english = c.b(9);
        Game.open(3);
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        assertSame(MainCanvas.slotMenu, MainCanvas.currentMenu);
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(1, c.a_9);
        assertEquals(1, MainCanvas.savedSlot);
        assertSame(MainCanvas.optionsMenu, MainCanvas.currentMenu);
        assertNotEquals(english, c.b(9));
        Game.press(Game.FIRE, Game.FIRE);
        assertEquals(english, c.b(9));
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void cheatCodeShowsItsMessage() throws Exception {
        Game.open(6);
        for (char ch : "5562350".toCharArray())
            Game.press(ch);
        assertTrue(MainCanvas.instance.cheatOn);
        assertTrue(MainCanvas.instance.cheatMsgShow);
        for (char ch : "15562350".toCharArray())
            Game.press(ch);
        assertFalse(MainCanvas.instance.cheatOn);
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void zonesShowDescriptionsThenStageListsWithLockedStages() throws Exception {
        Game.open(1);
        g[] descriptions = { MainCanvas.stageScreen1, MainCanvas.stageScreen2, MainCanvas.stageScreen3, MainCanvas.stageScreen4, MainCanvas.stageScreen5 };
        for (int zone = 0; zone < 5; zone++) {
            Game.open(zone);
            assertSame(descriptions[zone], MainCanvas.currentMenu);
            if (zone != 1) {
                Game.press(Game.FIRE);
                assertSame(MainCanvas.mapMenu, MainCanvas.currentMenu);
                assertEquals(zone, f.r);
                assertEquals(f.e_9[zone].length, MainCanvas.mapMenu.a.size());
                assertTrue(((j) MainCanvas.mapMenu.a.elementAt(0)).a_3);
                assertFalse(((j) MainCanvas.mapMenu.a.elementAt(1)).a_3);
                Game.open(1);
                assertSame(MainCanvas.tempScreen, MainCanvas.currentMenu);
                Game.press(Game.SOFT_RIGHT);
                assertSame(MainCanvas.mapMenu, MainCanvas.currentMenu);
            }
            Game.press(Game.SOFT_RIGHT);
            assertSame(MainCanvas.gameMenu, MainCanvas.currentMenu);
        }
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void theSavedRecordBringsBackSettingsProgressAndRecords() throws Exception {
        f.w = 2;
        f.b_13 = "ZOE";
        f.x = 2;
        f.y = new int[] { 40, 50, 1 };
        f.a_21[3][2] = true;
        f.b_15[4][1] = new int[] { 61, 70, 3 };
        f.D = 200;
        assertTrue(MainCanvas.saveRecord());
        f.w = 0;
        f.b_13 = "";
        f.a();
        f.c();
        assertTrue(MainCanvas.loadRecord());
        assertEquals(2, f.w);
        assertEquals("ZOE", f.b_13);
        assertEquals(2, f.x);
        assertArrayEquals(new int[] { 40, 50, 1 }, f.y);
        assertTrue(f.a_21[3][2]);
        assertArrayEquals(new int[] { 61, 70, 3 }, f.b_15[4][1]);
        assertEquals(200, f.D);
        // a cut record is refused
        assertFalse(f.a(new DataInputStream(new ByteArrayInputStream(new byte[5]))));
        f.w = 0;
        f.a();
        f.c();
    }
}
