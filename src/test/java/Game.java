import java.nio.file.Files;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, headless and in-process, with its record in a fresh home
 * folder, and plays it through its keys as a player would.
 */
final class Game {
    /**
     * Negative codes are the special keys. Digit keys are passed as their characters, so '2'
     * arrives as 50.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Check {
        boolean ok();
    }

    // boots the MIDlet and waits until loading has ended
    static void start(String jad) throws Exception {
        // Set only on the first start in this JVM, so later starts reuse the same temporary home
        // and the record saved there.
        if (System.getProperty("game.home") == null) {
            System.setProperty("game.home", "");
            System.setProperty("user.home", Files.createTempDirectory("home").toString());
        }
        // Cleared so the wait below sees the new canvas, not one left from an earlier start.
        MainCanvas.instance = null;
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--propertiesjad", jad,
                "--resizableDevice", "240", "320", "Yamakasi" });
        until(() -> MainCanvas.instance != null && !MainCanvas.instance.introRunning && MainCanvas.currentMenu != null);
        settle();
    }

    // a first start: the first text set, music off, the main menu
    static void startToMenu(String jad) throws Exception {
        start(jad);
        press(FIRE, SOFT_RIGHT);
    }

    // after the game closed: a new start with only what the saved record brings back
    static void restart() throws Exception {
        // Statics outlive the closed game in this JVM. They are reset to defaults only after its
        // loop has ended, so only the record brings values back.
        until(() -> !MainCanvas.instance.gameThread.isAlive());
        Play.difficulty = 0;
        Play.soundEffects = true;
        Play.playerName = "";
        Play.clearRecords();
        Play.resetProgress();
        MainCanvas.savedSlot = -1;
        MainCanvas.savedVibration = 0;
        MainCanvas.gameInProgress = false;
        start("game.jad");
    }

    static void until(Check check) throws InterruptedException {
        // Every wait gives up after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(5);
        }
    }

    // waits for the menu slide to end and two more frames
    static void settle() throws InterruptedException {
        until(() -> !MainCanvas.transitioning);
        Thread.sleep(120);
    }

    static void down(int code) throws InterruptedException {
        MainCanvas.instance.keyPressed(code);
        // Also returns once the loop has ended, because a key that closes the game may leave
        // keyPending set.
        until(() -> !MainCanvas.keyPending || !MainCanvas.instance.gameThread.isAlive());
    }

    static void up(int code) throws InterruptedException {
        MainCanvas.instance.keyReleased(code);
        until(() -> !MainCanvas.keyReleasePending || !MainCanvas.instance.gameThread.isAlive());
    }

    static void press(int... codes) throws InterruptedException {
        for (int code : codes) {
            down(code);
            up(code);
            settle();
        }
    }

    // opens entry i of the current menu
    static void open(int i) throws InterruptedException {
        // Sets the selection directly instead of moving to it with keys.
        MainCanvas.currentMenu.selected = i;
        press(FIRE);
    }

    // from the main menu through a zone's description and stage list (not zone 1) to a stage
    static void stage(int zone, int stage) throws InterruptedException {
        open(1);
        open(zone);
        press(FIRE);
        open(stage);
    }

    // plays the running stage to its end, jumping each gap with a held jump but the gap after
    // roof skip (-1: none)
    static void play(int skip) throws InterruptedException {
        until(() -> Play.runner != 1);
        long end = System.currentTimeMillis() + 60000;
        int falls = Play.falls;
        while (Play.phase == 1) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("stage not finished: state " + MainCanvas.gameState + " runner " + Play.runner + " at " + Play.runnerX);
            int roof = Play.roofAt(Play.runnerX);
            // Jumps from any roof but the last and the skipped one, once within 3 × (4 +
            // difficulty) of its right edge: 12 at difficulty 0, 18 at 2.
            if (Play.runner == 2 && roof >= 0 && roof < Course.roofLeft.length - 1 && roof != skip && Course.roofRight[roof] - Play.runnerX <= 3 * (4 + Play.difficulty)) {
                down(FIRE);
                // Holds fire until the rise ends (speedY >= 0) or the runner leaves state 4, for
                // the longest jump.
                until(() -> Play.runner != 4 || Play.speedY >= 0);
                up(FIRE);
            }
            // After the one planned fall, every later gap is jumped again.
            if (Play.falls > falls)
                skip = -1;
            Thread.sleep(5);
        }
    }

    // a key on the result screen, once it takes keys
    static void goOn() throws InterruptedException {
        until(() -> Play.stateFrames >= 4);
        press(FIRE);
    }
}
