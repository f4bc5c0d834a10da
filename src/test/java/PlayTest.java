/*
 * Plays zone 0 stages through Game.stage and Game.play. It checks a full run with one fall, that a
 * held jump flies further than a tapped one, and that with the cheat on a missed gap is no fall
 * and a slower time keeps the old record.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A stage of a zone other than 1: run, jump, fall, the result, the record and the next stage. */
public class PlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu("game.jad");
    }

    private static void startStage(int stage) throws InterruptedException {
        Game.stage(0, stage);
        assertEquals(1, MainCanvas.gameState);
        assertEquals(1, Play.phase);
    }

    @Test
    public void aStagePlayedToItsEndKeepsTheBestTimeAndOpensTheNextStage() throws Exception {
        Play.clearRecords();
        startStage(0);
        // Skipping the jump after roof 1 gives exactly one fall. Points are 10 for each of the
        // roofLeft.length - 1 gaps, the missed one included.
        Game.play(1);
        assertEquals(5, Play.phase);
        assertEquals(1, Play.falls);
        assertEquals(10 * (Course.roofLeft.length - 1), Play.points);
        // The best result holds seconds (frames / 20), points and falls, and clearing stage 0
        // unlocks stage 1.
        assertArrayEquals(new int[] { Play.frames / 20, Play.points, 1 }, Play.bestResults[0][0]);
        assertTrue(Play.unlocked[0][1]);
        Game.until(() -> MainCanvas.gameView.slowFrames);
        Game.goOn();
        assertEquals(0, MainCanvas.gameState);
        assertSame(MainCanvas.stageMenu, MainCanvas.currentMenu);
        assertTrue(((MenuItem) MainCanvas.stageMenu.items.elementAt(1)).enabled);
        assertFalse(MainCanvas.gameStarted);
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
    }

    @Test
    public void aHeldJumpGoesFurtherThanATappedOne() throws Exception {
        startStage(0);
        Game.until(() -> Play.runner == 2);
        int from = Play.runnerX;
        // The jump key is held until speedY is no longer negative and then released, while a tap
        // releases at once. The held jump must cover more than 20 extra units of x.
        Game.down(Game.FIRE);
        Game.until(() -> Play.speedY >= 0);
        Game.up(Game.FIRE);
        Game.until(() -> Play.runner == 2);
        int held = Play.runnerX - from;
        from = Play.runnerX;
        Game.press(Game.FIRE);
        Game.until(() -> Play.runner == 2);
        int tapped = Play.runnerX - from;
        assertTrue(held + " > " + tapped, held > tapped + 20);
        // a runner who never jumps falls at the first gap and goes back on the roof
        Game.until(() -> Play.runner == 3);
        // The fall ends back on roof 0 and is counted once.
        Game.until(() -> Play.runner == 2);
        assertEquals(1, Play.falls);
        assertEquals(0, Play.roofAt(Play.runnerX));
        Game.press(Game.SOFT_RIGHT);
        Game.open(3);
        Game.press(Game.FIRE);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
    }

    @Test
    public void withTheCheatOnAMissedRoofIsNoFallAndAWorseTimeIsNoRecord() throws Exception {
        Game.open(6);
        for (char ch : "5562350".toCharArray())
            Game.press(ch);
        Game.press(Game.SOFT_RIGHT);
        // A best time of 1 s is planted so that the cheated run cannot beat it.
        Play.bestResults[0][0] = new int[] { 1, 0, 0 };
        startStage(0);
        // No key is pressed, yet the cheated run ends with no falls.
        Game.until(() -> Play.phase != 1);
        assertEquals(0, Play.falls);
        assertArrayEquals(new int[] { 1, 0, 0 }, Play.bestResults[0][0]);
        Game.goOn();
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        Game.open(6);
        for (char ch : "15562350".toCharArray())
            Game.press(ch);
        Game.press(Game.SOFT_RIGHT);
        assertFalse(MainCanvas.instance.cheatOn);
    }
}
