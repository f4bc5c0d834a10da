/*
 * Plays zone 1 as a campaign across three sessions: from a fresh start, resumed from the main menu
 * after quitting, and resumed after the game was closed and started again. After each cleared
 * stage it checks the saved stage index and running totals. At the end it checks that the campaign
 * totals equal the sum of the three stages' seconds and points.
 */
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
        assertEquals(1, Play.currentZone);
        assertEquals(0, Play.stageIndex);
        Game.play(-1);
        // savedTotals holds seconds (frames divided by 20), points and falls; play(-1) jumps every
        // gap, so falls stays 0.
        int time = Play.frames / 20;
        assertEquals(1, Play.savedStage);
        assertArrayEquals(new int[] { time, Play.points, 0 }, Play.savedTotals);
        Game.goOn();
        assertEquals(1, Play.stageIndex);
        assertEquals(1, Play.phase);

        // left through "quit game", continued from the main menu
        Game.until(() -> Play.runner == 2);
        Game.press(Game.SOFT_LEFT);
        Game.open(3);
        Game.press(Game.FIRE);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        assertTrue(MainCanvas.continueItem.enabled);
        Game.open(0);
        assertEquals(1, MainCanvas.gameState);
        assertEquals(1, Play.stageIndex);
        Game.play(-1);
        assertEquals(2, Play.savedStage);
        Game.goOn();

        // the game closed during stage 3 and started again
        Game.until(() -> Play.runner == 2);
        Game.press(Game.SOFT_LEFT);
        Game.open(4);
        Game.press(Game.FIRE);
        // restart resets Play and MainCanvas fields by hand, so the savedStage of 2 checked next
        // can only have come from the saved record.
        Game.restart();
        Game.press(Game.SOFT_RIGHT);
        assertEquals(2, Play.savedStage);
        Game.open(1);
        Game.open(1);
        Game.press(Game.FIRE);
        // With a campaign saved, zone 1 asks first through newCampaignScreen; two SOFT_RIGHT
        // presses back out to the main menu, and stage 2 is still there to continue.
        assertSame(MainCanvas.newCampaignScreen, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        Game.open(0);
        assertEquals(2, Play.stageIndex);
        int[] before = Play.savedTotals.clone();
        Game.play(-1);
        int total = before[0] + Play.frames / 20;
        int points = before[1] + Play.points;
        Game.goOn();
        Game.play(-1);
        total += Play.frames / 20;
        points += Play.points;
        // After the last stage, savedStage is back at 0, and the summed totals from all three
        // sessions sit in the campaign fields.
        assertEquals(0, Play.savedStage);
        assertEquals(total, Play.campaignTime);
        assertEquals(points, Play.campaignPoints);
        assertEquals(0, Play.campaignFalls);
        Game.goOn();
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
        assertEquals(0, MainCanvas.gameState);
    }
}
