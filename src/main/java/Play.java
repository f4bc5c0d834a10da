import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * The game: a run from left to right over the roofs of the Course. The runner runs by himself,
 * FIRE or UP jumps, and letting go early cuts the jump short. A missed roof is a fall. Also the
 * player's progress and records, and their part of the saved record.
 */
public final class Play {
    // zone; stage ids per zone (names: text 150 + id); stage unlocked; lock reason (text 130 + value)
    public static int currentZone = 0;
    /**
     * Zone 1 is the campaign, played stage after stage. In resultMessage an index one past its
     * last stage stands for the whole campaign.
     */
    public static int[][] stageIds = { { 0, 1, 2 }, { 3, 4, 5, 6 }, { 7, 8, 9 }, { 10, 11, 12 }, { 13, 14, 15 } };
    public static boolean[][] unlocked = new boolean[5][];
    public static int[][] lockReason = new int[5][];
    // best result per stage {time s, points, falls}; the whole campaign's in the
    // campaign fields
    public static int[][][] bestResults = new int[5][][];
    public static int campaignTime;
    public static int campaignPoints;
    public static int campaignFalls;
    // saved campaign: next stage (0: none) and its totals so far; runTotals the totals of the run
    public static int savedStage;
    public static int[] savedTotals;
    public static int[] runTotals = new int[3];
    // 1 while a campaign run is under way
    public static int campaignRun;
    // difficulty; sound effects on; last name sent
    public static int difficulty = 0;
    public static boolean soundEffects = true;
    public static String playerName = "";
    // play phase: 1 playing, 4 abandoned result, 5 result; runner: 1 ready, 2 running, 3 falling,
    // 4 in the air, 5 finished
    public static int phase;
    public static int runner;
    public static boolean resumeGameMusic;
    // stage index played; runner x, feet y, vertical speed; frames played; points; falls;
    // last roof stood on; frames in the present state; new record
    static int stageIndex;
    static int runnerX;
    static int runnerY;
    static int speedY;
    static int frames;
    static int points;
    static int falls;
    static int lastRoof;
    static int stateFrames;
    private static boolean newRecord;

    public boolean slowFrames;
    // title heights in percent of the screen: the record view, the stage list
    public int recordTitleHeight = 6;
    public int listTitleHeight = 6;
    private int screenWidth;
    private int screenHeight;

    static {
        // The inner arrays take their sizes from stageIds, the same shape save and load walk.
        for (int zone = 0; zone < 5; zone++) {
            unlocked[zone] = new boolean[stageIds[zone].length];
            lockReason[zone] = new int[stageIds[zone].length];
            bestResults[zone] = new int[stageIds[zone].length][3];
        }
        // The order matters: the arrays must exist before clearRecords and resetProgress fill
        // them, and newCampaign gives load a savedTotals to read into.
        clearRecords();
        resetProgress();
    }

    public Play(MIDlet midlet, int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void setZone(int zone) {
        currentZone = zone;
    }

    public static int getZone() {
        return currentZone;
    }

    // clears the records
    public static void clearRecords() {
        for (int zone = 0; zone < 5; zone++)
            for (int ci = 0; ci < bestResults[zone].length; ci++)
                bestResults[zone][ci] = new int[] { 3600, 0, 0 };
        campaignTime = 3600;
        campaignPoints = 0;
        campaignFalls = 0;
    }

    // a new campaign: the saved one is dropped
    public static void newCampaign() {
        savedStage = 0;
        savedTotals = new int[3];
        runTotals = new int[3];
    }

    // resets progress: only the first stage of each zone is open, no saved campaign
    public static void resetProgress() {
        for (int zone = 0; zone < 5; zone++)
            for (int ci = 0; ci < unlocked[zone].length; ci++)
                unlocked[zone][ci] = ci == 0;
        newCampaign();
        campaignRun = 0;
    }

    /**
     * Field order is the record format. load reads the same fields in the same order, so a change
     * here must be made there too.
     */
    public static boolean save(DataOutputStream out) {
        try {
            out.writeInt(difficulty);
            out.writeBoolean(soundEffects);
            out.writeUTF(playerName);
            out.writeInt(savedStage);
            for (int ci = 0; ci < 3; ci++)
                out.writeInt(savedTotals[ci]);
            out.writeInt(campaignTime);
            out.writeInt(campaignPoints);
            out.writeInt(campaignFalls);
            for (int zone = 0; zone < 5; zone++)
                for (int ci = 0; ci < stageIds[zone].length; ci++) {
                    out.writeBoolean(unlocked[zone][ci]);
                    for (int k = 0; k < 3; k++)
                        out.writeInt(bestResults[zone][ci][k]);
                }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * If reading fails part way, the fields read so far keep their new values.
     */
    public static boolean load(DataInputStream in) {
        try {
            difficulty = in.readInt();
            soundEffects = in.readBoolean();
            playerName = in.readUTF();
            savedStage = in.readInt();
            for (int ci = 0; ci < 3; ci++)
                savedTotals[ci] = in.readInt();
            campaignTime = in.readInt();
            campaignPoints = in.readInt();
            campaignFalls = in.readInt();
            for (int zone = 0; zone < 5; zone++)
                for (int ci = 0; ci < stageIds[zone].length; ci++) {
                    unlocked[zone][ci] = in.readBoolean();
                    for (int k = 0; k < 3; k++)
                        bestResults[zone][ci][k] = in.readInt();
                }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    // what is sent for result i of a zone: stage (T: the whole campaign), time, points, falls, name
    public static String resultMessage(int zone, int i) {
        // For zone 1, i equal to stageIds[1].length (4) gives the campaign totals, sent as stage
        // "T".
        int[] result = zone == 1 && i >= stageIds[1].length ? new int[] { campaignTime, campaignPoints, campaignFalls } : bestResults[zone][i];
        String stage = zone == 1 && i >= stageIds[1].length ? "T" : "" + stageIds[zone][i];
        return stage + "/" + result[0] + "/" + result[1] + "/" + result[2] + "/" + playerName;
    }

    // starts stage i of a zone
    public void startStage(int zone, int i) {
        currentZone = zone;
        stageIndex = i;
        // Only zone 1 runs count as a campaign run.
        campaignRun = zone == 1 ? 1 : 0;
        Course.build(stageIds[zone][i]);
        restartStage();
        MainCanvas.playMusic(difficulty);
    }

    // continues the saved campaign at stage i
    public void continueCampaign(int zone, int i) {
        MainCanvas.gameStarted = true;
        startStage(zone, i);
    }

    // the stage starts again from its first roof
    public void restartStage() {
        // The runner starts 20 pixels into the first roof, feet on its top.
        runnerX = Course.roofLeft[0] + 20;
        runnerY = Course.roofTop[0];
        speedY = 0;
        frames = 0;
        points = 0;
        falls = 0;
        lastRoof = 0;
        stateFrames = 0;
        runner = 1;
        phase = 1;
        slowFrames = false;
    }

    // leaves play for the main menu; keep: the game can be continued; slide: with the menu slide
    public void leave(boolean keep, boolean slide) {
        if (!keep)
            MainCanvas.gameInProgress = false;
        if (slide) {
            MainCanvas.transitioning = true;
            MainCanvas.transitionOut = true;
            MainCanvas.transitionTimer = 0;
        }
        showMenu(MainCanvas.rootMenu, 0);
    }

    private static void showMenu(Menu menu, int index) {
        MainCanvas.gameState = MainCanvas.STATE_MENU;
        MainCanvas.gameStarted = false;
        if (MainCanvas.bgImages == null)
            MainCanvas.bgImages = MainCanvas.instance.loadImagesPrealloc("/mm", false);
        MainCanvas.setScreen(menu, null, index);
        MainCanvas.playMusic(0);
    }

    // one frame of play
    public void frame() {
        stateFrames++;
        slowFrames = phase != 1;
        // Nothing moves for the first 20 frames of the ready state, and nothing at all outside the
        // playing phase.
        if (phase != 1 || runner == 1 && stateFrames < 20)
            return;
        if (runner == 1)
            runner = 2;
        frames++;
        if (runner == 3) {
            // Falling drops 8 pixels a frame; the runner is put back once 40 pixels below the
            // screen.
            runnerY += 8;
            if (runnerY > screenHeight + 40)
                fall();
            return;
        }
        // Run speed is 4 pixels a frame plus the difficulty.
        runnerX += 4 + difficulty;
        int roof = roofAt(runnerX);
        // Running over a gap, or onto a lower roof, turns into a drop that starts at speed 0.
        if (runner == 2 && (roof < 0 || runnerY < Course.roofTop[roof])) {
            runner = 4;
            speedY = 0;
        }
        if (runner == 4) {
            int before = runnerY;
            // Gravity adds 1 a frame. A jump at -11 rises 10+9+...+1 = 55 pixels over 10 frames.
            runnerY += ++speedY;
            // A landing needs the feet to cross the roof top while moving down, from at or above
            // it to at or below it.
            if (roof >= 0 && speedY > 0 && before <= Course.roofTop[roof] && runnerY >= Course.roofTop[roof]) {
                runnerY = Course.roofTop[roof];
                runner = 2;
                // Points are 10 per roof moved forward. For example, roof 2 to roof 4 gives 20,
                // and landing again on the same roof gives 0.
                points += 10 * (roof - lastRoof);
                lastRoof = roof;
            } else if (roof >= 0 && before > Course.roofTop[roof] || runnerY > screenHeight) {
                // hit the side of a roof or dropped below the roofs: a fall
                runner = 3;
            }
        }
        // The stage ends once the runner passes the right edge of the last roof.
        if (runnerX > Course.roofRight[Course.roofRight.length - 1])
            finish();
    }

    // the roof under x, -1 over a gap
    static int roofAt(int x) {
        for (int ci = 0; ci < Course.roofLeft.length; ci++)
            if (x >= Course.roofLeft[ci] && x <= Course.roofRight[ci])
                return ci;
        return -1;
    }

    // after a fall the runner is back on the last roof; with the cheat on, the missed roof is not
    // a fall and he goes on from the next one
    private void fall() {
        if (MainCanvas.instance.cheatOn)
            lastRoof++;
        else {
            falls++;
            MainCanvas.vibrate();
        }
        // The runner is put back 10 pixels into the roof, running straight away.
        runnerX = Course.roofLeft[lastRoof] + 10;
        runnerY = Course.roofTop[lastRoof];
        speedY = 0;
        runner = 2;
    }

    // the end of the course: the record, the next stage and the campaign
    private void finish() {
        runner = 5;
        phase = 5;
        stateFrames = 0;
        // Time is whole frames / 20, rounded down. For example, 259 frames gives 12.
        int time = frames / 20;
        int[] best = bestResults[currentZone][stageIndex];
        // Only time counts: a tie keeps the old record, and points and falls are stored only
        // alongside a faster time.
        newRecord = time < best[0];
        if (newRecord)
            bestResults[currentZone][stageIndex] = new int[] { time, points, falls };
        if (stageIndex + 1 < stageIds[currentZone].length) {
            unlocked[currentZone][stageIndex + 1] = true;
            // the stage list the stage was started from shows it open
            if (currentZone != 1)
                ((MenuItem) MainCanvas.stageMenu.items.elementAt(stageIndex + 1)).enabled = true;
        }
        if (currentZone == 1) {
            // A new array each time. savedTotals then refers to the same array until newCampaign
            // replaces both.
            runTotals = new int[] { runTotals[0] + time, runTotals[1] + points, runTotals[2] + falls };
            savedStage = stageIndex + 1;
            savedTotals = runTotals;
            // After the last campaign stage, faster totals become the campaign record and the
            // saved campaign is dropped. savedStage 0 then selects result title 65.
            if (savedStage == stageIds[1].length) {
                if (runTotals[0] < campaignTime) {
                    campaignTime = runTotals[0];
                    campaignPoints = runTotals[1];
                    campaignFalls = runTotals[2];
                }
                newCampaign();
                campaignRun = 0;
            }
        }
        // Records and progress are written after every finished stage.
        MainCanvas.saveRecord();
    }

    // a key during play; on a result screen any key goes on
    public static void keyPressed(int key) {
        if (phase == 1) {
            // the soft keys open the pause menu
            if (key == MainCanvas.KEY_SOFT_LEFT || key == MainCanvas.KEY_SOFT_RIGHT) {
                MainCanvas.gameState = MainCanvas.STATE_MENU;
                MainCanvas.gameStarted = true;
                MainCanvas.setScreen(MainCanvas.pauseMenu, null, 0);
            } else if ((key == MainCanvas.KEY_FIRE || key == MainCanvas.KEY_UP) && runner == 2) {
                runner = 4;
                // Jumping is allowed only from a roof, never from the air.
                speedY = -11;
                if (soundEffects)
                    try {
                        // The tone is note 76 for 80 ms at volume 60. Any failure is ignored so
                        // the jump still happens.
                        Manager.playTone(76, 80, 60);
                    } catch (Exception ignored) {
                    }
            }
            return;
        }
        // results show for at least a second before a key goes on
        if (stateFrames < 4)
            return;
        // A finished campaign stage goes straight on to the next one; the last stage or an
        // abandoned run leaves to the main menu. Other zones return to their stage list with this
        // stage selected.
        if (currentZone == 1 && phase == 5 && stageIndex + 1 < stageIds[1].length)
            MainCanvas.gameView.startStage(1, stageIndex + 1);
        else if (currentZone == 1)
            MainCanvas.gameView.leave(false, true);
        else {
            MainCanvas.gameInProgress = false;
            showMenu(MainCanvas.stageMenu, stageIndex);
        }
    }

    // a key let go: a jump still rising is cut short
    public static void keyReleased(int key) {
        // Letting go only slows a rise faster than 4, so a short tap gives a lower jump.
        if ((key == MainCanvas.KEY_FIRE || key == MainCanvas.KEY_UP) && runner == 4 && speedY < -4)
            speedY = -4;
    }

    public void draw(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x6A8CAF);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // The view keeps the runner a quarter of the screen from the left edge.
        int view = runnerX - screenWidth / 4;
        graphics.setColor(0x2B2B3A);
        for (int ci = 0; ci < Course.roofLeft.length; ci++)
            graphics.fillRect(Course.roofLeft[ci] - view, Course.roofTop[ci], Course.roofRight[ci] - Course.roofLeft[ci], screenHeight - Course.roofTop[ci]);
        graphics.setColor(0xE04020);
        graphics.fillRect(runnerX - view - 4, runnerY - 16, 8, 16);
        // the play lines only while playing: the menus of the pause are drawn over the course
        if (MainCanvas.gameState == MainCanvas.STATE_GAMEPLAY) {
            Texts.draw(56, 0, ": " + formatTime(frames / 20), 4, 4, 0, 0, graphics, 0);
            Texts.draw(57, 0, ": " + points, 4, 4 + Texts.metric(1), 0, 0, graphics, 0);
            Texts.draw(58, 0, ": " + falls, 4, 4 + 2 * Texts.metric(1), 0, 0, graphics, 0);
        }
        if (phase == 1 && runner == 1)
            Texts.draw(60, 0, "", screenWidth / 2, screenHeight / 3, 1, 1, graphics, 0);
        if (phase < 4)
            return;
        int lh = Texts.metric(1) + Texts.metric(0);
        graphics.setColor(0x182A3C);
        graphics.fillRect(16, 60, screenWidth - 32, 9 * lh);
        // Title 62 is for an abandoned run, 65 for a completed campaign (savedStage back to 0),
        // and 64 otherwise.
        int title = phase == 4 ? 62 : currentZone == 1 && savedStage == 0 ? 65 : 64;
        Texts.draw(title, 0, "", screenWidth / 2, 60 + lh, 1, 1, graphics, 0);
        Texts.draw(150 + stageIds[currentZone][stageIndex], 0, "", screenWidth / 2, 60 + 2 * lh, 1, 1, graphics, 0);
        if (phase == 5) {
            Texts.draw(56, 0, ": " + formatTime(frames / 20), screenWidth / 2, 60 + 4 * lh, 1, 1, graphics, 0);
            Texts.draw(57, 0, ": " + points, screenWidth / 2, 60 + 5 * lh, 1, 1, graphics, 0);
            Texts.draw(58, 0, ": " + falls, screenWidth / 2, 60 + 6 * lh, 1, 1, graphics, 0);
            if (newRecord)
                Texts.draw(61, 0, "", screenWidth / 2, 60 + 7 * lh, 1, 1, graphics, 0);
        }
        Texts.draw(63, 0, "", screenWidth / 2, 60 + 8 * lh, 1, 1, graphics, 0);
    }

    // seconds as m:ss
    private static String formatTime(int seconds) {
        // For example, 75 gives "1:15" and 65 gives "1:05".
        return seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
    }
}
