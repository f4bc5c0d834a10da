import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartAsksSlotAndMusicThenSettingsComeBackAfterExit() throws Exception {
        Game.start("game.jad");
        assertSame(MainCanvas.slotMenu, MainCanvas.currentMenu);
        assertEquals(2, MainCanvas.slotItems.length);
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(1, c.a_9);
        assertSame(MainCanvas.campaignScreen, MainCanvas.currentMenu);
        Game.press(Game.FIRE);
        assertEquals(1, MainCanvas.musicItem.e);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);

        // options: vibration off, sound effects off
        Game.open(3);
        assertSame(MainCanvas.optionsMenu, MainCanvas.currentMenu);
        Game.press(Game.DOWN, Game.FIRE, Game.DOWN, Game.DOWN, Game.FIRE, Game.SOFT_RIGHT);
        assertEquals(1, MainCanvas.vibrateItem.e);
        assertFalse(f.h_3);

        // exit asks first: no stays, yes closes
        Game.open(7);
        assertSame(MainCanvas.exitScreen, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        Game.open(7);
        Game.press(Game.FIRE);
        assertFalse(MainCanvas.instance.running);

        Game.restart();
        // the slot is known: no slot question, straight to the music question
        assertSame(MainCanvas.campaignScreen, MainCanvas.currentMenu);
        assertEquals(1, c.a_9);
        assertEquals(1, MainCanvas.vibrateItem.e);
        assertFalse(f.h_3);
        assertEquals(1, MainCanvas.soundItem.e);
    }
}
