/*
 * Drives a full first start of the game through the Game helpers and checks its menus and
 * settings. A watcher thread times the splash screen. The test then answers the slot and music
 * questions, changes two options and confirms exit. It restarts the game to check that the slot
 * and the changed settings are still there.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartAsksSlotAndMusicThenSettingsComeBackAfterExit() throws Exception {
        // the last splash image stays up for its pause too, not for one frame
        long[] shown = new long[2];
        // The watcher runs alongside Game.start and records two times: when splash frame 1 appears
        // and when the splash stops running. The assertion needs at least 1400 ms between them.
        Thread watch = new Thread(() -> {
            try {
                Game.until(() -> MainCanvas.instance != null && MainCanvas.instance.splashFrame == 1);
                shown[0] = System.currentTimeMillis();
                Game.until(() -> !MainCanvas.instance.splashRunning);
                shown[1] = System.currentTimeMillis();
            } catch (InterruptedException e) {
            }
        });
        watch.start();
        Game.start("game.jad");
        watch.join();
        assertTrue(shown[1] - shown[0] >= 1400);
        assertSame(MainCanvas.slotMenu, MainCanvas.currentMenu);
        assertEquals(2, MainCanvas.slotItems.length);
        // Moving down once before firing picks the second of the two slots, which shows up as
        // loadedSlot 1.
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(1, Texts.loadedSlot);
        assertSame(MainCanvas.musicScreen, MainCanvas.currentMenu);
        Game.press(Game.FIRE);
        assertEquals(1, MainCanvas.musicItem.value);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);

        // options: vibration off, sound effects off
        Game.open(3);
        assertSame(MainCanvas.optionsMenu, MainCanvas.currentMenu);
        Game.press(Game.DOWN, Game.FIRE, Game.DOWN, Game.DOWN, Game.FIRE, Game.SOFT_RIGHT);
        assertEquals(1, MainCanvas.vibrateItem.value);
        assertFalse(Play.soundEffects);

        // exit asks first: no stays, yes closes
        Game.open(7);
        assertSame(MainCanvas.exitScreen, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        Game.open(7);
        Game.press(Game.FIRE);
        assertFalse(MainCanvas.instance.running);

        // Nothing is set again after the restart, so these values must come from what the first
        // run stored.
        Game.restart();
        // the slot is known: no slot question, straight to the music question
        assertSame(MainCanvas.musicScreen, MainCanvas.currentMenu);
        assertEquals(1, Texts.loadedSlot);
        assertEquals(1, MainCanvas.vibrateItem.value);
        assertFalse(Play.soundEffects);
        assertEquals(1, MainCanvas.soundItem.value);
    }
}
