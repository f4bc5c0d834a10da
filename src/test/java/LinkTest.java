/*
 * Entry 2 of the main menu opens the link screen (menuState 101). SOFT_RIGHT goes back; FIRE sets
 * wapLinkOpened and ends the game thread, and destroyApp reads that flag.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The link entry from WAP-LINK. */
public class LinkTest {
    @Test
    public void linkScreenGoesBackOrHandsTheLinkOnAndCloses() throws Exception {
        Game.startToMenu("game.jad");
        Game.open(2);
        assertEquals(101, MainCanvas.menuState);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(0, MainCanvas.menuState);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        Game.open(2);
        Game.press(Game.FIRE);
        assertTrue(MainCanvas.instance.wapLinkOpened);
        Game.until(() -> !MainCanvas.instance.gameThread.isAlive());
    }
}
