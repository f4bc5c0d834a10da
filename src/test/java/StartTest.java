import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartAsksSlotThenMusicThenShowsMainMenu() throws Exception {
        Game.start();
        assertSame(MainCanvas.slotMenu, MainCanvas.currentMenu);
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(1, c.a_9);
        assertSame(MainCanvas.campaignScreen, MainCanvas.currentMenu);
        Game.press(Game.FIRE);
        assertEquals(1, MainCanvas.musicItem.e);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
    }
}
