/*
 * Uses a JAD with no WAP-LINK and no running score server. The main menu has seven entries instead
 * of eight, and a send attempt ends on failScreen while the game thread keeps running.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A JAD without WAP-LINK, whose score server is not running. */
public class NoLinkNoServerTest {
    @Test
    public void noLinkEntryAndSendingFailsWhileTheGameGoesOn() throws Exception {
        Game.startToMenu("src/test/resources/nolink.jad");
        assertFalse(MainCanvas.instance.hasWapLink);
        assertEquals(7, MainCanvas.rootMenu.items.size());
        // Without the link entry, records moves up from index 4 to index 3.
        Game.open(3);
        Game.open(0);
        Game.open(0);
        Game.press(Game.FIRE, Game.FIRE, '2', Game.SOFT_LEFT);
        Game.until(() -> MainCanvas.currentMenu != MainCanvas.sendingScreen);
        assertSame(MainCanvas.failScreen, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        assertTrue(MainCanvas.instance.gameThread.isAlive());
    }
}
