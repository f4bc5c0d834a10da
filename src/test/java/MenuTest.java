/*
 * Walks the main menu and the screens below it with key presses, checking the static state of
 * MainCanvas, Play and Texts. All tests share one start, so a test that ended on another screen
 * would leave the next one opening the wrong entries. Any progress or records a test plants by
 * hand are wiped again before it ends.
 */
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

    /**
     * Goes one level deep only: it opens an entry, checks the screen shown, and checks that
     * SOFT_RIGHT comes back to rootMenu.
     */
    private static void opens(int entry, Menu screen) throws InterruptedException {
        Game.open(entry);
        assertSame(screen, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
    }

    @Test
    public void everyMainMenuEntryOpensItsScreenAndContinueIsDimmed() throws Exception {
        assertFalse(MainCanvas.continueItem.enabled);
        // With no campaign saved, Continue is disabled, and opening it leaves the main menu in
        // place.
        Game.open(0);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        opens(1, MainCanvas.zoneMenu);
        opens(3, MainCanvas.optionsMenu);
        opens(4, MainCanvas.recordsMenu);
        opens(5, MainCanvas.helpMenu);
        opens(6, MainCanvas.aboutScreen);
        opens(7, MainCanvas.exitScreen);
        // soft right on the main menu selects exit
        Game.press(Game.SOFT_RIGHT);
        assertEquals(7, MainCanvas.rootMenu.selected);
    }

    @Test
    public void helpTopicsOpenTheirTextsAndALongOneScrolls() throws Exception {
        Game.open(5);
        TextScreen[] texts = { MainCanvas.helpScreen1, MainCanvas.helpScreen2, MainCanvas.helpScreen3, MainCanvas.helpScreen4, MainCanvas.helpScreen5 };
        for (int ci = 0; ci < 5; ci++) {
            Game.open(ci);
            assertSame(texts[ci], MainCanvas.currentMenu);
            Game.press(Game.SOFT_RIGHT);
        }
        Game.open(0);
        // Each DOWN scrolls helpScreen1 down one row and UP scrolls it back one, so two downs and
        // an up leave firstRow at 1.
        Game.press(Game.DOWN, Game.DOWN);
        assertEquals(2, MainCanvas.helpScreen1.firstRow);
        Game.press(Game.UP);
        assertEquals(1, MainCanvas.helpScreen1.firstRow);
        // The first SOFT_RIGHT leaves the text for the help list; the second leaves the help list
        // for the main menu.
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
    }

    @Test
    public void optionsCycleAndResetAndClearAskFirst() throws Exception {
        Game.open(3);
        // startToMenu left music off, so FIRE on the music entry gives 1 and LEFT steps it back to
        // 0. On vibrate, RIGHT gives 1 and FIRE then gives 0.
        Game.press(Game.FIRE);
        assertEquals(1, MainCanvas.musicItem.value);
        Game.press(Game.LEFT);
        assertEquals(0, MainCanvas.musicItem.value);
        Game.press(Game.DOWN, Game.RIGHT);
        assertEquals(1, MainCanvas.vibrateItem.value);
        Game.press(Game.FIRE);
        assertEquals(0, MainCanvas.vibrateItem.value);
        // Sound effects sit two rows below vibrate and flip on each FIRE.
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        assertFalse(Play.soundEffects);
        Game.press(Game.FIRE);
        assertTrue(Play.soundEffects);

        // Progress and a record are planted by hand so that the reset and the clear below have
        // something to undo.
        Play.unlocked[0][1] = true;
        Play.bestResults[0][0][0] = 50;
        Game.press(Game.DOWN, Game.FIRE);
        assertSame(MainCanvas.resetScreen, MainCanvas.currentMenu);
        // SOFT_RIGHT on the reset question answers no and leaves the unlock in place; the FIRE
        // pair reopens the question and confirms it.
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.optionsMenu, MainCanvas.currentMenu);
        assertTrue(Play.unlocked[0][1]);
        Game.press(Game.FIRE, Game.FIRE);
        assertFalse(Play.unlocked[0][1]);
        assertSame(MainCanvas.optionsMenu, MainCanvas.currentMenu);
        Game.open(5);
        assertSame(MainCanvas.clearScreen, MainCanvas.currentMenu);
        Game.press(Game.FIRE);
        // Clearing puts back 3600 as the time of an empty record, the same value resultMessage
        // sends for an unplayed stage.
        assertEquals(3600, Play.bestResults[0][0][0]);
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void changingTheSlotShowsTheOtherTextSet() throws Exception {
        // Text 9 of the first set is kept to show that the slot really swaps the loaded set, and
        // that picking the first slot again restores the same string.
        String english = Texts.get(9);
        Game.open(3);
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        assertSame(MainCanvas.slotMenu, MainCanvas.currentMenu);
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(1, Texts.loadedSlot);
        assertEquals(1, MainCanvas.savedSlot);
        assertSame(MainCanvas.optionsMenu, MainCanvas.currentMenu);
        assertNotEquals(english, Texts.get(9));
        // The first FIRE reopens the slot menu and the second picks the first set again, as the
        // assert below shows.
        Game.press(Game.FIRE, Game.FIRE);
        assertEquals(english, Texts.get(9));
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void cheatCodeShowsItsMessage() throws Exception {
        Game.open(6);
        // Each digit character is passed as its key code. The same digits after a leading 1 turn
        // the cheat off again, so the next tests play without it.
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
        TextScreen[] descriptions = { MainCanvas.zoneScreen1, MainCanvas.zoneScreen2, MainCanvas.zoneScreen3, MainCanvas.zoneScreen4, MainCanvas.zoneScreen5 };
        for (int zone = 0; zone < 5; zone++) {
            Game.open(zone);
            assertSame(descriptions[zone], MainCanvas.currentMenu);
            // Index 1 starts the campaign instead of opening a stage list (see CampaignTest), so
            // its description is only opened and left.
            if (zone != 1) {
                Game.press(Game.FIRE);
                assertSame(MainCanvas.stageMenu, MainCanvas.currentMenu);
                assertEquals(zone, Play.currentZone);
                // A stage list has one entry per stage id. On a fresh record only the first is
                // enabled, and opening a locked one shows lockScreen.
                assertEquals(Play.stageIds[zone].length, MainCanvas.stageMenu.items.size());
                assertTrue(((MenuItem) MainCanvas.stageMenu.items.elementAt(0)).enabled);
                assertFalse(((MenuItem) MainCanvas.stageMenu.items.elementAt(1)).enabled);
                Game.open(1);
                assertSame(MainCanvas.lockScreen, MainCanvas.currentMenu);
                Game.press(Game.SOFT_RIGHT);
                assertSame(MainCanvas.stageMenu, MainCanvas.currentMenu);
            }
            Game.press(Game.SOFT_RIGHT);
            assertSame(MainCanvas.zoneMenu, MainCanvas.currentMenu);
        }
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void theSavedRecordBringsBackSettingsProgressAndRecords() throws Exception {
        Play.difficulty = 2;
        Play.playerName = "ZOE";
        Play.savedStage = 2;
        Play.savedTotals = new int[] { 40, 50, 1 };
        Play.unlocked[3][2] = true;
        Play.bestResults[4][1] = new int[] { 61, 70, 3 };
        Play.campaignTime = 200;
        // The fields are saved, wiped in memory and loaded back, so each assert below proves that
        // the value came from the record.
        assertTrue(MainCanvas.saveRecord());
        Play.difficulty = 0;
        Play.playerName = "";
        Play.clearRecords();
        Play.resetProgress();
        assertTrue(MainCanvas.loadRecord());
        assertEquals(2, Play.difficulty);
        assertEquals("ZOE", Play.playerName);
        assertEquals(2, Play.savedStage);
        assertArrayEquals(new int[] { 40, 50, 1 }, Play.savedTotals);
        assertTrue(Play.unlocked[3][2]);
        assertArrayEquals(new int[] { 61, 70, 3 }, Play.bestResults[4][1]);
        assertEquals(200, Play.campaignTime);
        // a cut record is refused
        assertFalse(Play.load(new DataInputStream(new ByteArrayInputStream(new byte[5]))));
        // The loaded values are wiped again so that later tests see a fresh record.
        Play.difficulty = 0;
        Play.clearRecords();
        Play.resetProgress();
    }
}
