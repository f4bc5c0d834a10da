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
        assertEquals(1, f.p);
    }

    @Test
    public void aStagePlayedToItsEndKeepsTheBestTimeAndOpensTheNextStage() throws Exception {
        f.a();
        startStage(0);
        Game.play(1);
        assertEquals(5, f.p);
        assertEquals(1, f.s);
        assertEquals(10 * (d.a_2.length - 1), f.o_2);
        assertArrayEquals(new int[] { f.n_2 / 20, f.o_2, 1 }, f.b_15[0][0]);
        assertTrue(f.a_21[0][1]);
        Game.until(() -> MainCanvas.gameView.aj);
        Game.goOn();
        assertEquals(0, MainCanvas.gameState);
        assertSame(MainCanvas.mapMenu, MainCanvas.currentMenu);
        assertTrue(((j) MainCanvas.mapMenu.a.elementAt(1)).a_3);
        assertFalse(MainCanvas.gameStarted);
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
    }

    @Test
    public void aHeldJumpGoesFurtherThanATappedOne() throws Exception {
        startStage(0);
        Game.until(() -> f.q == 2);
        int from = f.k_2;
        Game.down(Game.FIRE);
        Game.until(() -> f.m_2 >= 0);
        Game.up(Game.FIRE);
        Game.until(() -> f.q == 2);
        int held = f.k_2 - from;
        from = f.k_2;
        Game.press(Game.FIRE);
        Game.until(() -> f.q == 2);
        int tapped = f.k_2 - from;
        assertTrue(held + " > " + tapped, held > tapped + 20);
        // a runner who never jumps falls at the first gap and goes back on the roof
        Game.until(() -> f.q == 3);
        Game.until(() -> f.q == 2);
        assertEquals(1, f.s);
        assertEquals(0, f.a_5(f.k_2));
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
        f.b_15[0][0] = new int[] { 1, 0, 0 };
        startStage(0);
        Game.until(() -> f.p != 1);
        assertEquals(0, f.s);
        assertArrayEquals(new int[] { 1, 0, 0 }, f.b_15[0][0]);
        Game.goOn();
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        Game.open(6);
        for (char ch : "15562350".toCharArray())
            Game.press(ch);
        Game.press(Game.SOFT_RIGHT);
        assertFalse(MainCanvas.instance.cheatOn);
    }
}
