/*
 * Tests the pause menu, opened with SOFT_LEFT during running play, and the canvas being hidden by
 * another Displayable. The tests share one start, so each one begins on the screen the previous
 * test left.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pause menu during play, and the game hidden by another screen. */
public class PauseTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu("game.jad");
    }

    /**
     * It waits for runner state 2, the running state play() also waits for, before pausing.
     * gameState drops to 0, but gameStarted stays true so the stage can resume.
     */
    private static void pause() throws InterruptedException {
        Game.until(() -> Play.runner == 2);
        Game.press(Game.SOFT_LEFT);
        assertEquals(0, MainCanvas.gameState);
        assertSame(MainCanvas.pauseMenu, MainCanvas.currentMenu);
        assertTrue(MainCanvas.gameStarted);
    }

    @Test
    public void pauseMenuContinuesChangesDifficultyGivesUpAndQuits() throws Exception {
        Game.stage(0, 0);
        pause();
        // SOFT_RIGHT on the pause menu resumes play, and so does its first entry.
        Game.press(Game.SOFT_RIGHT);
        assertEquals(1, MainCanvas.gameState);
        pause();
        Game.open(0);
        assertEquals(1, MainCanvas.gameState);

        pause();
        Game.open(1);
        assertSame(MainCanvas.pauseOptionsMenu, MainCanvas.currentMenu);
        // DOWN then RIGHT in the pause options raises difficulty from 0 to 1. currentMusic reads 1
        // here and 0 after quitting below.
        Game.press(Game.DOWN, Game.RIGHT);
        assertEquals(1, Play.difficulty);
        assertEquals(1, MainCanvas.currentMusic);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.pauseMenu, MainCanvas.currentMenu);

        // exit asks, and no goes back to the pause menu
        Game.open(4);
        assertSame(MainCanvas.exitScreen, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.pauseMenu, MainCanvas.currentMenu);

        // giving up outside zone 1 shows the abandoned result, then the stage list
        Game.open(2);
        // Phase 4 is the abandoned result. goOn waits for stateFrames to reach 4 before the key
        // counts.
        assertEquals(4, Play.phase);
        Game.goOn();
        assertSame(MainCanvas.stageMenu, MainCanvas.currentMenu);

        // Entry 0 of the stage list starts stage 0 again, so the quit question can be checked.
        Game.open(0);
        pause();
        Game.open(3);
        assertSame(MainCanvas.quitGameScreen, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.pauseMenu, MainCanvas.currentMenu);
        Game.open(3);
        Game.press(Game.FIRE);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        assertEquals(0, MainCanvas.gameState);
        assertFalse(MainCanvas.gameStarted);
        assertEquals(0, MainCanvas.currentMusic);

        // the main menu is a main menu again: exit and reset go back to it
        Game.open(7);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        Game.open(3);
        Game.open(4);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.optionsMenu, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void givingUpInZoneOneStartsTheStageAgain() throws Exception {
        Game.open(1);
        Game.open(1);
        Game.press(Game.FIRE);
        assertEquals(1, Play.currentZone);
        // The runner is let past x 60 so that the jump back to x 20 below shows a restart.
        Game.until(() -> Play.runnerX > 60);
        pause();
        // In zone 1, giving up restarts the stage in place: still gameState 1, phase 1 and runner
        // state 1, with x back at 20.
        Game.open(2);
        assertEquals(1, MainCanvas.gameState);
        assertEquals(1, Play.phase);
        assertEquals(1, Play.runner);
        assertEquals(20, Play.runnerX);
        pause();
        Game.open(3);
        Game.press(Game.FIRE);
    }

    @Test
    public void hidingTheGamePausesRunningPlayButNotAResult() throws Exception {
        Game.stage(0, 0);
        Game.until(() -> Play.runner == 2);
        // Showing a Form hides the canvas, which turns running play into the pause menu with
        // musicDirty cleared.
        MainCanvas.midlet.display.setCurrent(new Form("call"));
        Game.until(() -> MainCanvas.currentMenu == MainCanvas.pauseMenu);
        assertEquals(0, MainCanvas.gameState);
        assertFalse(MainCanvas.musicDirty);
        MainCanvas.midlet.display.setCurrent(MainCanvas.instance);
        // It waits for the canvas to ask for a repaint after being shown again, before sending
        // keys.
        Game.until(() -> MainCanvas.instance.needsRepaint);
        Game.open(0);
        Game.play(-1);
        // Hidden on the result screen (phase 5), the game stays in gameState 1 instead of pausing.
        MainCanvas.midlet.display.setCurrent(new Form("call"));
        Game.until(() -> !MainCanvas.musicDirty);
        assertEquals(1, MainCanvas.gameState);
        assertEquals(5, Play.phase);
        MainCanvas.midlet.display.setCurrent(MainCanvas.instance);
        Game.goOn();
        assertSame(MainCanvas.stageMenu, MainCanvas.currentMenu);
    }
}
