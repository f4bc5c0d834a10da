import static org.junit.Assert.*;

import org.junit.Test;

/** Zone 1, the campaign: stages in order, its place saved, continued in the session and after a restart. */
public class CampaignTest {
    @Test
    public void theCampaignGoesOnSavesItsPlaceAndKeepsItsBestTotal() throws Exception {
        Game.startToMenu("game.jad");
        Game.open(1);
        Game.open(1);
        Game.press(Game.FIRE);
        assertEquals(1, MainCanvas.gameState);
        assertEquals(1, f.r);
        assertEquals(0, f.i_2);
        Game.play(-1);
        int time = f.n_2 / 20;
        assertEquals(1, f.x);
        assertArrayEquals(new int[] { time, f.o_2, 0 }, f.y);
        Game.goOn();
        assertEquals(1, f.i_2);
        assertEquals(1, f.p);

        // left through "quit game", continued from the main menu
        Game.until(() -> f.q == 2);
        Game.press(Game.SOFT_LEFT);
        Game.open(3);
        Game.press(Game.FIRE);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        assertTrue(MainCanvas.continueItem.a_3);
        Game.open(0);
        assertEquals(1, MainCanvas.gameState);
        assertEquals(1, f.i_2);
        Game.play(-1);
        assertEquals(2, f.x);
        Game.goOn();

        // the game closed during stage 3 and started again
        Game.until(() -> f.q == 2);
        Game.press(Game.SOFT_LEFT);
        Game.open(4);
        Game.press(Game.FIRE);
        Game.restart();
        Game.press(Game.SOFT_RIGHT);
        assertEquals(2, f.x);
        Game.open(1);
        Game.open(1);
        Game.press(Game.FIRE);
        assertSame(MainCanvas.restartScreen, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        Game.open(0);
        assertEquals(2, f.i_2);
        int[] before = f.y.clone();
        Game.play(-1);
        int total = before[0] + f.n_2 / 20;
        int points = before[1] + f.o_2;
        Game.goOn();
        Game.play(-1);
        total += f.n_2 / 20;
        points += f.o_2;
        assertEquals(0, f.x);
        assertEquals(total, f.D);
        assertEquals(points, f.C);
        assertEquals(0, f.E);
        Game.goOn();
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        assertEquals(0, MainCanvas.gameState);
    }
}
