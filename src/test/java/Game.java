import org.microemu.app.Headless;

/** Starts the game in MicroEmulator, headless and in-process, and presses its keys as a player. */
final class Game {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Check {
        boolean ok();
    }

    // boots the MIDlet and waits until loading has ended
    static void start(String jad) throws Exception {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", jad,
                "--resizableDevice", "240", "320", "Yamakasi" });
        until(() -> MainCanvas.instance != null && !MainCanvas.instance.introRunning && MainCanvas.currentMenu != null);
        settle();
    }

    static void start() throws Exception {
        start("game.jad");
    }

    static void until(Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    // waits for the menu slide to end and two more frames
    static void settle() throws InterruptedException {
        until(() -> !MainCanvas.transitioning);
        Thread.sleep(130);
    }

    static void press(int code) throws InterruptedException {
        MainCanvas.instance.keyPressed(code);
        until(() -> !MainCanvas.keyPending);
        MainCanvas.instance.keyReleased(code);
        until(() -> !MainCanvas.keyReleasePending);
        settle();
    }

    static void press(int... codes) throws InterruptedException {
        for (int code : codes)
            press(code);
    }
}
