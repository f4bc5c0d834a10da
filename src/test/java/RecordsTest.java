/*
 * Runs the game against a local ScoreServer on a free port. It tests the records view moving
 * between zones and stages, the result text that is sent, keypad name entry, and how the server's
 * reply is judged. The start plants one zone 1 record and the campaign totals, which the sending
 * tests read back.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The record view, and sending a result to the score server's stand-in. */
public class RecordsTest {
    /**
     * Shared by every test; accepted collects each result line the server took in.
     */
    static ScoreServer server;

    @BeforeClass
    public static void start() throws Exception {
        // the stand-in on a free port, and the game's JAD pointed at it
        server = new ScoreServer(0);
        Path jad = Files.createTempFile("game", ".jad");
        String text = new String(Files.readAllBytes(Paths.get("game.jad")), "UTF-8");
        // Only the port after the host in the JAD text is swapped, for the port the server was
        // given, so the game sends there.
        Files.write(jad, text.replace(":8765/", ":" + server.server.getAddress().getPort() + "/").getBytes("UTF-8"));
        Game.startToMenu(jad.toString());
        // Zone 1 stage 0 gets 75 s, 30 points and 2 falls; these numbers reappear in the sent line
        // and in resultMessage below.
        Play.bestResults[1][0] = new int[] { 75, 30, 2 };
        Play.campaignTime = 300;
        Play.campaignPoints = 120;
        Play.campaignFalls = 4;
    }

    @AfterClass
    public static void stop() {
        server.server.stop(0);
    }

    // the main menu's records, zone 1's list
    private static void zoneOne() throws InterruptedException {
        Game.open(4);
        Game.open(0);
        assertSame(MainCanvas.stageMenu, MainCanvas.currentMenu);
        assertEquals(1, Play.currentZone);
    }

    @Test
    public void recordsListZonesAndSlideBetweenRecords() throws Exception {
        zoneOne();
        // The zone 1 list has one entry past its stages, for the whole campaign.
        assertEquals(Play.stageIds[1].length + 1, MainCanvas.stageMenu.items.size());
        // RIGHT steps through zones 1, 2 and 4 only, wrapping from 4 back to 1.
        Game.press(Game.RIGHT);
        assertEquals(2, Play.currentZone);
        Game.press(Game.RIGHT);
        assertEquals(4, Play.currentZone);
        Game.press(Game.RIGHT);
        assertEquals(1, Play.currentZone);
        Game.open(0);
        assertTrue(MainCanvas.recordViewOpen);
        assertEquals(0, MainCanvas.selIndex);
        // RIGHT in a record view slides to the next stage and sets animating. The next key waits
        // until the slide ends.
        Game.press(Game.RIGHT);
        assertEquals(1, MainCanvas.selIndex);
        assertTrue(MainCanvas.animating);
        Game.until(() -> !MainCanvas.animating);
        // This LEFT goes back to index 0; the next one wraps past the first stage.
        Game.press(Game.LEFT);
        Game.until(() -> !MainCanvas.animating);
        Game.press(Game.LEFT);
        // past the first stage: the whole campaign
        assertEquals(Play.stageIds[1].length, MainCanvas.selIndex);
        Game.press(Game.SOFT_RIGHT);
        assertFalse(MainCanvas.recordViewOpen);
        assertSame(MainCanvas.stageMenu, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.recordsMenu, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
    }

    @Test
    public void aResultIsSentWithTheNameTypedOnTheKeypad() throws Exception {
        zoneOne();
        // FIRE in the record view asks to submit, and FIRE again opens name entry with the stored
        // playerName.
        Game.open(0);
        Game.press(Game.FIRE);
        assertSame(MainCanvas.submitScreen, MainCanvas.currentMenu);
        Game.press(Game.FIRE);
        assertTrue(MainCanvas.nameInputOpen);
        assertEquals(Play.playerName, MainCanvas.instance.nameInput.text.toString());
        // The digits and the SOFT_RIGHT between them edit the name in place. SOFT_LEFT then sends
        // it, and the wait runs until the sending screen is left.
        Game.press('5', '2', '9', '9', '9', Game.SOFT_RIGHT, '9', '9');
        assertEquals("JAX", MainCanvas.instance.nameInput.text.toString());
        Game.press(Game.SOFT_LEFT);
        Game.until(() -> MainCanvas.currentMenu != MainCanvas.sendingScreen);
        assertSame(MainCanvas.savedScreen, MainCanvas.currentMenu);
        // Zone 1 stage 0 goes out as stage 3, matching the first field of resultMessage below.
        assertEquals("stage 3, time 75 s, points 30, falls 2, name JAX", server.accepted.get(server.accepted.size() - 1));
        Game.press(Game.SOFT_RIGHT);
        assertTrue(MainCanvas.recordViewOpen);

        // the last name comes back; an empty name is not sent, and back on it leaves the entry
        Game.press(Game.FIRE, Game.FIRE);
        assertEquals("JAX", MainCanvas.instance.nameInput.text.toString());
        // Three SOFT_RIGHT presses remove the three letters, so the SOFT_LEFT finds an empty name,
        // sends nothing and leaves the entry open. SOFT_RIGHT on the empty entry closes it.
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_LEFT);
        assertTrue(MainCanvas.nameInputOpen);
        Game.press(Game.SOFT_RIGHT);
        assertFalse(MainCanvas.nameInputOpen);
        assertTrue(MainCanvas.recordViewOpen);
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        assertSame(MainCanvas.rootMenu, MainCanvas.currentMenu);
    }

    @Test
    public void theSentTextNamesTheStageOrTheWholeCampaign() {
        Play.playerName = "ANN";
        // The fields are stage id, seconds, points, falls and name, joined by slashes. Index
        // stageIds[1].length sends T with the campaign totals, and an unplayed stage sends 3600,
        // 0, 0.
        assertEquals("3/75/30/2/ANN", Play.resultMessage(1, 0));
        assertEquals("T/300/120/4/ANN", Play.resultMessage(1, Play.stageIds[1].length));
        assertEquals("7/3600/0/0/ANN", Play.resultMessage(2, 0));
    }

    @Test
    public void nameEntryCyclesLettersMovesOnAfterAPauseAndDeletes() {
        // A box 160 wide. A second press of '2' (code 50) changes the letter just typed, 16 ticks
        // end that letter, -8 deletes one, and '0' (48) adds a space.
        NameEntry entry = new NameEntry(160);
        entry.keyPressed(50);
        entry.keyPressed(50);
        assertEquals("B", entry.text.toString());
        for (int frame = 0; frame < 16; frame++)
            entry.tick(-100);
        entry.keyPressed(50);
        assertEquals("BA", entry.text.toString());
        entry.keyPressed(-8);
        entry.keyPressed(48);
        assertEquals("B ", entry.text.toString());
        // the box takes no more letters once full
        for (int key = 0; key < 40; key++)
            entry.keyPressed(50 + key % 2);
        // The text's pixel width plus 8 stays within the 160 given.
        assertTrue(Texts.font.stringWidth(entry.text.toString()) + 8 <= 160);
    }

    @Test
    public void onlyTheExactSuccessReplyCountsAsSaved() throws Exception {
        // Only the exact SAVED reply counts, and a request with an empty last field does not get
        // it.
        assertEquals(ScoreServer.SAVED, server.answer("MAXX3X/R/3/75/30/2/JAX"));
        assertNotEquals(ScoreServer.SAVED, server.answer("MAXX3X/R/3/75/30/2/"));
        // A reply of SAVED plus a space, fed through setInputText, still lands on failScreen.
        MainCanvas.instance.setInputText(ScoreServer.SAVED + " ");
        Game.until(() -> !MainCanvas.instance.inputPending);
        assertSame(MainCanvas.failScreen, MainCanvas.currentMenu);
        Game.press(Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT, Game.SOFT_RIGHT);
    }
}
