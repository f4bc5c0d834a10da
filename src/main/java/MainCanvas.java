/*
 * Runs a full-screen 240x320 game canvas whose one background thread drives the whole app. The
 * thread paces frames and steps through a logo, a boot animation, splash images and staged
 * loading. After that, each frame it sends the latest key to menu handling or to the Play view and
 * repaints. Key callbacks only record codes into shared static flags that the thread consumes, so
 * menu and game logic run on that thread. Menus are a parent-linked tree of Menu and TextScreen
 * objects with currentMenu marking the visible one. Settings and results persist as one record,
 * and score submission runs on a worker thread that reports back through setInputText.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends Canvas {
    /**
     * Vertical position passed to every menu and sending-screen draw call in paint.
     */
    public static int menuY;
    /**
     * Vertical position given to every TextScreen built in this class.
     */
    public static int screenY;
    /**
     * Cleared by updateMusicState when the canvas is hidden; the first key handled after that
     * restarts the music and sets it again, so music is restarted once per return to the screen.
     */
    public static boolean musicDirty = true;
    public Thread gameThread = null;
    public static Yamakasi midlet;
    public static MainCanvas instance;
    /**
     * Layout value passed to the main menus when they are built; the pause, pause options, slot
     * and stage menus use 1 instead.
     */
    public static int menuLayout = 8;
    /**
     * 0 is the normal menu display; 101 and 102 show the link screen, and handleKey and paint
     * check for both values.
     */
    public static int menuState = 0;
    /**
     * Holds one of the STATE_ constants; the game thread, paint and handleKey all branch on it.
     */
    public static int gameState = 0;
    static final int STATE_SPLASH = 2, STATE_MENU = 0, STATE_GAMEPLAY = 1;
    /**
     * Images read from the "/m" resource during loading; indices 0, 3, 8 and 9 are used as bottom
     * icons, and the height of index 0 marks the soft key bar that lists must stay above.
     */
    public static Image[] hudImages;
    /**
     * Progress counters, reset and filled only by the image loaders when they are called with
     * progress set.
     */
    public static int loadedCount = 0;
    public static int totalCount = 0;
    /**
     * Fill colour used wherever a background image is missing or has been released.
     */
    public static int bgColor = 0x9CACB3;
    /**
     * Two full-screen backgrounds read from "/mm"; bgIndex picks the one drawn, and the transition
     * slides both across the screen together.
     */
    public static Image[] bgImages;
    /**
     * While set, updateScreen counts transitionTimer up instead of ticking the menu, and handleKey
     * ignores menu keys; transitionOut picks the slide direction in paint.
     */
    public static boolean transitioning = false;
    public static boolean transitionOut = false;
    public static int transitionTimer = 0;
    public static int bgIndex = 0;
    /**
     * When a transition finishes with this set, zone 1 gameplay starts from its first stage.
     */
    public static boolean pendingLoad = false;
    /**
     * Set once a stage has been started; decides whether the reset, clear and exit screens return
     * to the in-game menus or to the main ones.
     */
    public static boolean gameStarted = false;
    /**
     * pulse bounces between 0 and 4 by pulseStep on each menu paint, and the step flips sign at
     * either end.
     */
    public static int pulseStep = 1;
    public static int pulse = 0;
    /**
     * When set, the stage list shows stored results instead of starting stages.
     */
    public static boolean recordsMode = false;
    /**
     * Chooses which track the first key after a hide restarts: the difficulty track when true,
     * track 0 otherwise.
     */
    public static boolean resumeGameMusic = false;
    /**
     * Set while the detail of one stored result is shown in place of the stage list.
     */
    public static boolean recordViewOpen = false;
    /**
     * selIndex is the shown record and prevIndex the one sliding out; animStep counts down from
     * animLength while animating, and animForward chooses the slide direction.
     */
    public static int selIndex = 0;
    public static boolean animating = false;
    public static int prevIndex = 0;
    public static int animStep = 0;
    public static int animLength = 8;
    public static boolean animForward = false;
    /**
     * introRunning stays set until all loading stages have run; splashRunning stays set while
     * splash images are still being cycled.
     */
    public boolean introRunning = true;
    public boolean splashRunning = true;
    /**
     * Time in milliseconds that the logo and each splash image stay on screen.
     */
    private static final int SPLASH_PAUSE_MS = 1500;
    /**
     * Set by startSplash while the boot animation plays; the game thread and paint take their boot
     * branches while it is set.
     */
    public boolean bootScreen = false;
    /**
     * Loading stage counter; runIntro offsets its stages by splashCount, and key handling starts
     * only once this passes splashCount plus 6.
     */
    public int introFrame = 0;
    public int splashFrame = 0;
    /**
     * Time of the last splash step; the logo, splash images and boot animation all measure their
     * pauses from it.
     */
    public long lastTickMs = 0L;
    public static Image[] splashImages;
    public static Animation splashAnim;
    /**
     * Frame of the boot animation, advanced once per paint; the game thread ends the boot phase
     * when it passes the last frame.
     */
    public static int splashPos = 0;
    /**
     * Vibration setting read from the record, used to seed vibrateItem when the menu items are
     * built.
     */
    public static int savedVibration = 0;
    /**
     * Extra pixels added to the fill width in drawProgress; setProgress sets it only for the
     * duration of one synchronous repaint.
     */
    public int progressPct = 0;
    public static boolean gameInProgress = false;
    /**
     * Number of splash images; 0 when the "/s" resource could not be read.
     */
    public int splashCount = 0;
    /**
     * Grows by one dot per frame on the sending screen and empties when it would reach five, so it
     * cycles ".", "..", "...", "....", "".
     */
    public String waitDots = "";
    /**
     * Index of the chosen text set; -1 means none was ever saved, which makes the startup ask for
     * one when more than one exists.
     */
    public static int savedSlot = -1;
    public static boolean nameInputOpen = false;
    public static boolean codeInputOpen = false;
    /**
     * Raw key code passed to the text inputs each frame; -100 means no key is held.
     */
    public int lastKey = -100;
    public NameEntry nameInput;
    public CodeEntry codeInput;
    public static Image[] wapImages;
    /**
     * Starts true and is cleared by loadWapLink when the link property or its image is missing,
     * which keeps the link item out of the root menu.
     */
    public boolean hasWapLink = true;
    public String[] wapLinks;
    public boolean wapLinkOpened = false;
    /**
     * hudImages indices of the icons drawn on the link screen's soft keys.
     */
    private static final int LINK_SOFT_PLAY = 3, LINK_SOFT_BACK = 0, LINK_SOFT_CANCEL = 2;
    public int wapIndex = 0;
    public int wapCount = 0;
    public static Play gameView = null;
    /**
     * Counts paints while the cheat message is showing; the message is drawn on even counts and
     * hidden at 10.
     */
    public int blinkCounter = 0;
    public boolean cheatActive = false;
    public boolean cheatMsgShow = false;
    public boolean cheatOn = false;
    private static final String CHEAT_CODE = "5562350";
    /**
     * Sliding window of the last symbols typed, compared with CHEAT_CODE after each key press.
     */
    public StringBuffer keyBuffer = new StringBuffer();
    public static Image splashLogo;
    /**
     * Cleared by quitGame; the game thread then leaves its loop and destroys the midlet.
     */
    public boolean running = true;
    /**
     * Set by each frame and by showNotify and cleared by updateMusicState, so the hidden-canvas
     * work runs once per hide.
     */
    public boolean needsRepaint;
    /**
     * Written by the platform key callbacks and read by the game thread each frame; lastKeyCode
     * keeps the first press of the frame, and -100 marks none.
     */
    public static int lastKeyCode = 0;
    public static boolean keyPending = false;
    public static boolean keyReleasePending = false;
    public static Menu currentMenu;
    public static TextScreen musicScreen;
    public static Menu rootMenu;
    public static Menu zoneMenu;
    public static Menu pauseMenu;
    public static Menu pauseOptionsMenu;
    public static Menu helpMenu;
    public static Menu optionsMenu;
    public static TextScreen exitScreen;
    public static TextScreen aboutScreen;
    public static TextScreen exitConfirmScreen;
    public static MenuItem playItem;
    public static MenuItem helpItem1;
    public static MenuItem helpItem2;
    public static MenuItem helpItem3;
    public static MenuItem helpItem4;
    public static MenuItem helpItem5;
    public static MenuItem continueItem;
    public static MenuItem quitGameItem;
    public static MenuItem optionsItem;
    public static MenuItem pauseOptionsItem;
    public static MenuItem resetItem;
    public static MenuItem helpItem;
    public static MenuItem aboutItem;
    public static MenuItem scoresItem;
    public static Menu stageMenu;
    public static MenuItem zoneItem1;
    public static MenuItem zoneItem2;
    public static MenuItem zoneItem3;
    public static MenuItem zoneItem4;
    public static MenuItem zoneItem5;
    public static MenuItem soundItem;
    public static MenuItem clearItem;
    public static MenuItem difficultyItem;
    public static MenuItem quitItem;
    public static TextScreen newCampaignScreen;
    public static TextScreen clearScreen;
    public static TextScreen quitGameScreen;
    public static TextScreen helpScreen1;
    public static TextScreen helpScreen2;
    public static TextScreen helpScreen3;
    public static TextScreen helpScreen4;
    public static TextScreen helpScreen5;
    public static TextScreen nameScreen;
    public static TextScreen zoneScreen1;
    public static TextScreen zoneScreen2;
    public static TextScreen zoneScreen3;
    public static TextScreen zoneScreen4;
    public static TextScreen zoneScreen5;
    public static TextScreen lockScreen;
    public static MenuItem wapItem;
    public static MenuItem exitItem;
    public static MenuItem musicItem;
    public static MenuItem vibrateItem;
    public static Menu slotMenu;
    public static MenuItem[] slotItems;
    public static MenuItem slotItem;
    public static Menu recordsMenu;
    public static TextScreen submitScreen;
    public static TextScreen sendingScreen;
    public static TextScreen savedScreen;
    public static TextScreen failScreen;
    public static TextScreen resetScreen;
    public static Random random = new Random();
    /**
     * Id of the last requested track, stored even when music is switched off.
     */
    public static byte currentMusic = -1;
    public static Player player = null;
    public ScoreSender worker;
    private Thread workerThread;
    public String inputText;
    /**
     * Written by the worker thread through setInputText and read by the game thread in
     * updateScreen, hence volatile.
     */
    public volatile boolean inputPending = false;

    /**
     * Target frame length for menus and most play, and the slower length used while
     * gameView.slowFrames is set.
     */
    private static final long FRAME_DELAY = 50L;
    private static final long PLAY_TICK_MS = 300L;

    // action codes returned by mapKey
    static final int KEY_FIRE = 299, KEY_UP = 300, KEY_DOWN = 301, KEY_LEFT = 302, KEY_RIGHT = 303;
    /**
     * Soft left, soft right and clear action codes; mapKey returns these above any raw digit code
     * so they cannot clash.
     */
    static final int KEY_SOFT_LEFT = 304, KEY_SOFT_RIGHT = 305, KEY_CLEAR = 306;

    /**
     * Shows the canvas, picks the first startup phase, creates the Play view and starts the game
     * thread that runs everything else.
     */
    public MainCanvas(Yamakasi midlet) {
        setFullScreenMode(true);
        String versionLabel = " : " + midlet.getAppProperty("MIDlet-Version") + " ";
        MainCanvas.midlet = midlet;
        instance = this;
        // The canvas is made current before any loading so the logo or the boot animation can
        // appear at once.
        midlet.display.setCurrent(this);
        try {
            // A missing or broken logo only leaves splashLogo null; the exception is swallowed.
            splashLogo = Image.createImage(this.getClass().getResourceAsStream("s.png"));
        } catch (Exception e) {
        }
        // With a logo the splash state shows it first and the thread starts the boot animation
        // after SPLASH_PAUSE_MS; without one the boot animation starts here.
        if (splashLogo != null)
            gameState = STATE_SPLASH;
        else
            startSplash();
        lastTickMs = System.currentTimeMillis();
        // The Play view is built before the thread starts because the loop reads
        // gameView.slowFrames on its first shown frame.
        gameView = new Play(MainCanvas.midlet, 240, 320);
        menuState = 0;
        nameInputOpen = false;
        codeInputOpen = false;
        // The game thread: each pass sleeps to fill the frame, advances whichever startup phase is
        // active, then handles keys, updates and paints synchronously.
        gameThread = new Thread() {
            private long lastStart;
            public long elapsed;

            public final void run() {
                needsRepaint = true;
                lastTickMs = System.currentTimeMillis();
                lastStart = System.currentTimeMillis();
                while (running) {
                    // While hidden the loop only sleeps in 500 ms steps; the pause work runs on
                    // the first hidden pass, because updateMusicState clears needsRepaint until
                    // showNotify sets it again.
                    if (!isShown()) {
                        if (needsRepaint)
                            updateMusicState();
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException ex) {
                        }
                        continue;
                    }

                    // elapsed is the time spent since the last frame began, so each sleep only
                    // fills the rest of the target; if work took 20 ms, the menu branch sleeps 30
                    // ms for a 50 ms frame.
                    elapsed = System.currentTimeMillis() - lastStart;
                    // Menus and the splash keep a fixed 50 ms frame. During play, while
                    // gameView.slowFrames is set, frames are slowed to 300 ms.
                    if (gameState != STATE_GAMEPLAY) {
                        try {
                            // When work already took 50 ms or more the difference is not positive
                            // and the frame starts again at once.
                            if (FRAME_DELAY - elapsed > 0L)
                                Thread.sleep(FRAME_DELAY - elapsed);
                        } catch (InterruptedException ex) {
                        }
                    } else if (gameView.slowFrames) {
                        try {
                            // Same pacing at 300 ms; work of 40 ms leaves a 260 ms sleep.
                            if (PLAY_TICK_MS - elapsed > 0L)
                                Thread.sleep(PLAY_TICK_MS - elapsed);
                        } catch (InterruptedException ex) {
                        }
                    } else {
                        try {
                            // When it sleeps, elapsed is then set to the full 50 ms, so the field
                            // reports the frame length rather than the work time.
                            if (elapsed < FRAME_DELAY) {
                                Thread.sleep(FRAME_DELAY - elapsed);
                                elapsed = FRAME_DELAY;
                            }
                        } catch (InterruptedException ex) {
                        }
                    }
                    // The new start time is taken after sleeping, so the next elapsed measures
                    // only the next frame's work.
                    lastStart = System.currentTimeMillis();
                    needsRepaint = true;
                    if (gameState == STATE_SPLASH) {
                        // After the logo has shown for SPLASH_PAUSE_MS the boot animation starts
                        // and the logo image is released.
                        if (System.currentTimeMillis() - lastTickMs > SPLASH_PAUSE_MS) {
                            gameState = STATE_MENU;
                            startSplash();
                            lastTickMs = System.currentTimeMillis();
                            splashLogo = null;
                        }
                    } else if (!bootScreen) {
                        if (introRunning) {
                            // runIntro does work only for stages from splashCount to splashCount
                            // plus 6; while splash images still cycle, introFrame stays put and
                            // the call does nothing unless splashCount is 0.
                            runIntro(introFrame);
                            // six loading stages follow the splash images
                            if (!splashRunning && ++introFrame > 6 + splashCount)
                                introRunning = false;
                            // Keys pressed while loading are dropped so nothing is handled before
                            // the menus exist.
                            keyPending = false;
                            keyReleasePending = false;
                        }
                        // Each splash image stays SPLASH_PAUSE_MS; with two images, frame 0 shows
                        // 1.5 s, frame 1 another 1.5 s, and then the splash phase ends.
                        if (splashRunning && System.currentTimeMillis() - lastTickMs > SPLASH_PAUSE_MS) {
                            if (splashFrame + 1 >= splashCount)
                                splashRunning = false;
                            else
                                splashFrame++;
                            lastTickMs = System.currentTimeMillis();
                        }
                    } else {
                        // The boot animation ends once paint has moved splashPos past the last
                        // frame of track 0; the splash images are read then, and if "/s" is
                        // missing the splash phase is skipped with splashCount left at 0.
                        if (splashPos >= splashAnim.frames[0].length) {
                            splashImages = loadImages("/s", false);
                            if (splashImages == null)
                                splashRunning = false;
                            else
                                splashCount = splashImages.length;
                            bootScreen = false;
                        }
                        // The tick is reset on every boot frame so the first splash image gets its
                        // full pause after the boot animation ends.
                        lastTickMs = System.currentTimeMillis();
                    }
                    // Past the last loading stage, keys, updates and releases are handled each
                    // frame in that order.
                    if (introFrame > 6 + splashCount) {
                        if (keyPending) {
                            // The first key after a return from hiding restarts the track that
                            // updateMusicState chose through resumeGameMusic.
                            if (!musicDirty) {
                                playMusic(resumeGameMusic ? Play.difficulty : 0);
                                musicDirty = true;
                            }
                            handleKey();
                            keyPending = false;
                        }
                        // The update runs after the key so a menu or game change made by the key
                        // shows in the same frame.
                        updateScreen();
                        // A release is handled after the update, so a press and release in one
                        // frame both take effect with the press first.
                        if (keyReleasePending) {
                            handleKeyRelease();
                            keyReleasePending = false;
                        }
                    }
                    // serviceRepaints waits for paint to finish, so painting never overlaps the
                    // next pass of game logic on this thread.
                    repaint();
                    serviceRepaints();
                }
                // Reached only after quitGame has cleared running; the midlet is destroyed from
                // the game thread.
                MainCanvas.midlet.destroyApp(true);
                MainCanvas.midlet.notifyDestroyed();
            }
        };
        gameThread.start();
    }

    /**
     * Called when the canvas stops being shown. It stops the music, ends any held key, and picks
     * the resume flag resumeGameMusic from the play state. In one play state it also switches to
     * the pause menu.
     */
    public final void updateMusicState() {
        // Only after loading, when the menus and the Play state this reads exist; the vibration
        // and key resets below run in every case.
        if (introFrame > 6 + splashCount) {
            stopMusic();
            // A held key is released by hand and handled at once, because the release flags are
            // cleared below and the loop would never see it.
            keyReleased(lastKeyCode);
            if (lastKeyCode != 0)
                handleKeyRelease();
            musicDirty = false;
            // Outside play the game track comes back only if the pause menu was showing when the
            // canvas was hidden.
            if (gameState == STATE_GAMEPLAY) {
                // Phase 3 keeps the game track off on return; phases 2, 5 and 1 with runner 5, 3,
                // 6 or 1 stay in play with a chosen resume flag; any other phase moves to the
                // pause menu.
                if (Play.phase != 3) {
                    if (Play.phase == 2)
                        resumeGameMusic = Play.resumeGameMusic;
                    else
                    if (Play.phase == 5)
                        resumeGameMusic = true;
                    else
                    if (Play.phase == 1 && (Play.runner == 5 || Play.runner == 3 || Play.runner == 6 || Play.runner == 1))
                        resumeGameMusic = true;
                    else {
                        resumeGameMusic = true;
                        gameState = STATE_MENU;
                        gameStarted = true;
                        setScreen(pauseMenu, null, 0);
                    }
                } else
                    resumeGameMusic = false;
            } else
                resumeGameMusic = currentMenu == pauseMenu;
        }
        // A zero-length vibration stops any vibration still running.
        midlet.display.vibrate(0);
        needsRepaint = false;
        // Both key codes go to -100, the value that means no key.
        lastKeyCode = -100;
        lastKey = -100;
        keyPending = false;
        keyReleasePending = false;
    }

    public final void hideNotify() {
    }

    /**
     * Setting needsRepaint lets the next hide run updateMusicState again; in menus the key state
     * is cleared and the menu is told of a release so no key stays held.
     */
    public final void showNotify() {
        needsRepaint = true;
        if (gameState == STATE_MENU) {
            lastKeyCode = -100;
            keyPending = false;
            keyReleasePending = false;
            if (currentMenu != null)
                currentMenu.keyReleased();
        }
    }

    /**
     * Saves before ending the loop; the game thread then destroys the midlet once its current pass
     * finishes.
     */
    private void quitGame() {
        saveRecord();
        running = false;
        stopMusic();
    }

    /**
     * Per-frame logic run by the game thread after handleKey: text input ticks, the sending
     * animation, the worker's result, then the menu, transition or game step.
     */
    public final void updateScreen() {
        // Both inputs get the raw key held this frame, or -100 when none is held.
        if (nameInputOpen)
            nameInput.tick(lastKey);
        if (codeInputOpen)
            codeInput.tick(lastKey);
        if (currentMenu == sendingScreen) {
            waitDots = waitDots + ".";
            if (waitDots.compareTo(".....") == 0)
                waitDots = "";
        }
        // The worker's text selects the saved screen only on an exact match with the expected
        // reply; any other text, including an error message, shows the fail screen.
        if (inputPending) {
            currentMenu = inputText.compareTo("INF/Wynik zostal wprowadzony.") == 0 ? savedScreen : failScreen;
            currentMenu.shown();
            inputPending = false;
        }
        // Without a transition the current menu ticks; with one, six frames count the timer up to
        // 6 and the seventh ends it.
        if (gameState == STATE_MENU) {
            if (!transitioning) {
                currentMenu.tick();
                return;
            }
            if (transitionTimer < 6) {
                transitionTimer++;
                return;
            }
            transitionTimer = 0;
            transitioning = false;
            // XOR with 1 swaps the background between 0 and 1 when the slide completes.
            bgIndex ^= 1;
            // A pending load starts zone 1 play from stage 0 only after the slide has finished.
            if (pendingLoad) {
                pendingLoad = false;
                Play.setZone(1);
                gameInProgress = true;
                gameState = STATE_GAMEPLAY;
                gameStarted = true;
                gameView.startStage(Play.getZone(), 0);
            }
        } else
            gameView.frame();
    }

    public final void keyPressed(int keyCode) {
        // Only the first press in a frame is kept for handleKey; later presses before the game loop
        // handles it are ignored there, but the code buffer and text input below see each key.
        if (!keyPending) {
            keyPending = true;
            lastKeyCode = keyCode;
        }
        // Any key hides the cheat message and clears cheatActive before the new key is checked.
        cheatMsgShow = false;
        if (cheatActive)
            cheatActive = false;
        // The oldest symbol is dropped before appending, so the buffer holds at most the last
        // seven symbols; keys without a symbol still drop one, so the seven must be typed in a
        // row.
        if (keyBuffer.toString().length() >= CHEAT_CODE.length())
            keyBuffer.delete(0, 1);
        if (keyCode == Canvas.KEY_NUM1)
            keyBuffer.append("1");
        else
        if (keyCode == Canvas.KEY_NUM2)
            keyBuffer.append("2");
        else
        if (keyCode == Canvas.KEY_NUM3)
            keyBuffer.append("3");
        else
        if (keyCode == Canvas.KEY_NUM4)
            keyBuffer.append("4");
        else
        if (keyCode == Canvas.KEY_NUM5)
            keyBuffer.append("5");
        else
        if (keyCode == Canvas.KEY_NUM6)
            keyBuffer.append("6");
        else
        if (keyCode == Canvas.KEY_NUM7)
            keyBuffer.append("7");
        else
        if (keyCode == Canvas.KEY_NUM8)
            keyBuffer.append("8");
        else
        if (keyCode == Canvas.KEY_NUM9)
            keyBuffer.append("9");
        else
        if (keyCode == Canvas.KEY_NUM0)
            keyBuffer.append("0");
        else
        if (keyCode == Canvas.KEY_POUND)
            keyBuffer.append("*");
        else
        if (keyCode == Canvas.KEY_STAR)
            keyBuffer.append("#");
        // Completing the sequence flips cheatOn and shows the message for the new state, so typing
        // it again turns the cheat back off.
        if (keyBuffer.toString().equals(CHEAT_CODE)) {
            cheatActive = !cheatActive;
            if (!cheatOn)
                enableCheat();
            else
                disableCheat();
        }
        // The text inputs see every press, not only the first one in a frame.
        if (nameInputOpen || codeInputOpen)
            lastKey = keyCode;
    }

    /**
     * Only the first release per frame is recorded; the text inputs are told of it at once and
     * lastKey returns to -100.
     */
    public final void keyReleased(int keyCode) {
        if (!keyReleasePending) {
            keyReleasePending = true;
            if (nameInputOpen) {
                nameInput.keyReleased();
                lastKey = -100;
            }
            if (codeInputOpen) {
                codeInput.keyReleased();
                lastKey = -100;
            }
        }
    }

    /**
     * Runs on the game thread for the key saved by keyPressed. In menus it walks screens and
     * settings; during play the key goes to Play.keyPressed. Every menu branch returns, so later
     * checks see no other screen.
     */
    public final void handleKey() {
        // mapKey turns soft keys, directions and, outside text input, the digits 2, 4, 5, 6 and 8
        // into action codes; other codes pass through raw.
        int key = mapKey(lastKeyCode);
        if (gameState == STATE_MENU) {
            // Menu keys are ignored until a slide has finished.
            if (transitioning)
                return;
            // accepting on the WAP link screen opens the link and closes the game
            if ((menuState == 101 || menuState == 102) && (key == KEY_FIRE || key == KEY_SOFT_LEFT)) {
                // Accept does nothing when the link property was "NO", since the slot is then
                // null.
                if (wapLinks[wapIndex] != null) {
                    wapLinkOpened = true;
                    quitGame();
                }
                return;
            }
            if (menuState == 101 || menuState == 102) {
                // Left wraps from the first image to the last, right from the last to the first;
                // with one image both leave wapIndex at 0.
                if (wapImages[wapIndex] != null && key == KEY_LEFT)
                    wapIndex = (wapIndex > 0 ? wapIndex : wapCount) - 1;
                if (key == KEY_RIGHT)
                    wapIndex = wapIndex < wapCount - 1 ? wapIndex + 1 : 0;
                if (menuState == 101) {
                    // Soft right on the link screen slides back to the root menu.
                    if (key == KEY_SOFT_RIGHT) {
                        transitioning = true;
                        transitionOut = true;
                        transitionTimer = 0;
                        menuState = 0;
                        currentMenu = rootMenu;
                        currentMenu.shown();
                    }
                    return;
                }
                if (menuState == 102) {
                    if (key == KEY_SOFT_RIGHT)
                        quitGame();
                    return;
                }
            }
            // Name entry: soft right with no text cancels back to the record detail, soft left
            // sends a non-empty name, and every other key edits the text.
            if (nameInputOpen) {
                if (key == KEY_SOFT_RIGHT && nameInput.text.length() == 0) {
                    nameInput.cyclingKey = 0;
                    nameInput.letter = 0;
                    nameInputOpen = false;
                    recordViewOpen = true;
                    currentMenu = stageMenu;
                    currentMenu.shown();
                    return;
                }
                if (key == KEY_SOFT_LEFT) {
                    if (nameInput.text.length() == 0)
                        return;
                    nameInputOpen = false;
                    currentMenu = sendingScreen;
                    currentMenu.shown();
                    startWorker();
                    return;
                }
                nameInput.keyPressed(lastKeyCode);
                currentMenu.shown();
                return;
            }
            // Code entry: both soft keys return to the zone menu, but soft right does so only
            // while the text is empty; otherwise it is passed to the input.
            if (codeInputOpen) {
                if (key == KEY_SOFT_RIGHT && codeInput.text.length() == 0) {
                    codeInputOpen = false;
                    codeInput.cyclingKey = 0;
                    codeInput.letter = 0;
                    currentMenu = zoneMenu;
                    currentMenu.shown();
                    return;
                }
                if (key == KEY_SOFT_LEFT) {
                    codeInputOpen = false;
                    currentMenu = zoneMenu;
                    currentMenu.shown();
                    return;
                }
                codeInput.keyPressed(lastKeyCode);
                currentMenu.shown();
                return;
            }
            if (key == KEY_LEFT) {
                // In records mode, left with the detail open steps to the previous record with a
                // slide; it wraps from 0 to stageIds length in zone 1, where the extra entry
                // exists, and to length minus 1 elsewhere.
                if (currentMenu == stageMenu && recordsMode) {
                    if (recordViewOpen) {
                        // While a slide runs, left is ignored and the branch returns below.
                        if (!animating) {
                            prevIndex = selIndex;
                            selIndex--;
                            if (selIndex < 0) {
                                selIndex = Play.stageIds[Play.currentZone].length;
                                if (Play.currentZone != 1)
                                    selIndex--;
                            }
                            animating = true;
                            animStep = animLength;
                            animForward = false;
                            return;
                        }
                    } else {
                        // With the detail closed, left cycles the record zones 1 to 4 to 2 to 1
                        // and rebuilds the list.
                        Play.setZone(Play.getZone() == 1 ? 4 : Play.getZone() == 2 ? 1 : 2);
                        rebuildStageMenu();
                    }
                    return;
                }
                // Left changes the selected option in place: music toggles, difficulty steps down
                // from 0 to 2, vibration and sound toggle.
                if (currentMenu == optionsMenu || currentMenu == pauseOptionsMenu) {
                    MenuItem item = currentMenu.selectedItem();
                    // Any music value other than 1 becomes 1; in the pause options the difficulty
                    // track starts, in the main options track 0.
                    if (item == musicItem) {
                        if (musicItem.value == 1) {
                            musicItem.value = 0;
                            stopMusic();
                        } else {
                            musicItem.value = 1;
                            playMusic(currentMenu == pauseOptionsMenu ? Play.difficulty : 0);
                        }
                    }
                    // Difficulty steps 2, 1, 0, 2 when pressing left.
                    if (item == difficultyItem) {
                        if (--difficultyItem.value < 0)
                            difficultyItem.value = 2;
                        Play.difficulty = difficultyItem.value;
                        // The difficulty also picks the game track, so in the pause options the
                        // music restarts with the new id.
                        if (currentMenu == pauseOptionsMenu)
                            playMusic(Play.difficulty);
                        saveRecord();
                        return;
                    }
                    // A value of 0 means vibration is on, matching vibrate(); switching it on
                    // gives a 50 ms buzz as feedback.
                    if (item == vibrateItem) {
                        if (vibrateItem.value == 1) {
                            vibrateItem.value = 0;
                            vibrate();
                        } else
                            vibrateItem.value = 1;
                        saveRecord();
                    }
                    if (item == soundItem) {
                        boolean enabled;
                        // soundItem value 0 means Play.soundEffects is true; the same mapping is
                        // used when the item is built.
                        if (soundItem.value == 1) {
                            soundItem.value = 0;
                            enabled = true;
                        } else {
                            soundItem.value = 1;
                            enabled = false;
                        }
                        Play.soundEffects = enabled;
                    }
                    // The music and sound changes fall through to this save; difficulty and
                    // vibration returned or saved already.
                    saveRecord();
                    return;
                }
            }
            if (key == KEY_RIGHT) {
                // Right mirrors left in the record view, stepping to the next record.
                if (currentMenu == stageMenu && recordsMode) {
                    if (recordViewOpen) {
                        if (!animating) {
                            prevIndex = selIndex;
                            selIndex++;
                            // In zone 1 the list has one more entry than stageIds[1], so the wrap
                            // point moves up by one; stepping past the last entry returns to 0.
                            if (selIndex == Play.stageIds[Play.currentZone].length + (Play.currentZone == 1 ? 1 : 0))
                                selIndex = 0;
                            animating = true;
                            animStep = animLength;
                            animForward = true;
                            return;
                        }
                    } else {
                        // With the detail closed, right cycles the record zones 1 to 2 to 4 to 1.
                        Play.setZone(Play.getZone() == 1 ? 2 : Play.getZone() == 2 ? 4 : 1);
                        rebuildStageMenu();
                    }
                    return;
                }
                // Right changes options like left, except difficulty steps upward from 2 back to
                // 0.
                if (currentMenu == optionsMenu || currentMenu == pauseOptionsMenu) {
                    MenuItem item = currentMenu.selectedItem();
                    if (item == musicItem) {
                        if (musicItem.value == 1) {
                            musicItem.value = 0;
                            stopMusic();
                        } else {
                            musicItem.value = 1;
                            playMusic(currentMenu == pauseOptionsMenu ? Play.difficulty : 0);
                        }
                    }
                    if (item == difficultyItem) {
                        if (++difficultyItem.value >= 3)
                            difficultyItem.value = 0;
                        Play.difficulty = difficultyItem.value;
                        if (currentMenu == pauseOptionsMenu)
                            playMusic(Play.difficulty);
                        saveRecord();
                        return;
                    }
                    if (item == vibrateItem) {
                        if (vibrateItem.value == 1) {
                            vibrateItem.value = 0;
                            vibrate();
                        } else
                            vibrateItem.value = 1;
                        saveRecord();
                    }
                    if (item == soundItem) {
                        boolean enabled;
                        if (soundItem.value == 1) {
                            soundItem.value = 0;
                            enabled = true;
                        } else {
                            soundItem.value = 1;
                            enabled = false;
                        }
                        Play.soundEffects = enabled;
                    }
                    saveRecord();
                    return;
                }
            }
            // Soft right is back: it closes views, climbs to parent menus, or on the root menu
            // jumps to its last entry.
            if (key == KEY_SOFT_RIGHT) {
                // The music screen reached from the slot menu cannot be left with soft right.
                if (currentMenu == slotMenu && currentMenu.parent == musicScreen)
                    return;
                // Leaving the slot menu that was opened from the options slides out, then the
                // generic parent step below returns to the options.
                if (currentMenu == slotMenu && currentMenu.parent == optionsMenu) {
                    transitioning = true;
                    transitionOut = true;
                    transitionTimer = 0;
                }
                // Soft right first closes the record detail view and only then leaves the stage
                // menu.
                if (recordViewOpen) {
                    recordViewOpen = false;
                    stageMenu.scrollToSelection();
                    return;
                }
                // The stage list and the new campaign question slide out when left.
                if (currentMenu == stageMenu || currentMenu == newCampaignScreen) {
                    transitioning = true;
                    transitionOut = true;
                    transitionTimer = 0;
                }
                // Every screen except the root and pause menus goes back; text screens are handled
                // first.
                if (currentMenu != rootMenu && currentMenu != pauseMenu) {
                    // The five zone screens always slide out on back.
                    if (currentMenu instanceof TextScreen) {
                        if (currentMenu == zoneScreen1 || currentMenu == zoneScreen2 || currentMenu == zoneScreen3
                                || currentMenu == zoneScreen4 || currentMenu == zoneScreen5) {
                            transitioning = true;
                            transitionOut = true;
                            transitionTimer = 0;
                        }
                        // Help screens always slide out; the about screen only when the second
                        // background is showing; clear and reset only before a game has started.
                        if (currentMenu == aboutScreen && bgIndex != 0 || currentMenu.parent == helpMenu) {
                            transitioning = true;
                            transitionOut = true;
                            transitionTimer = 0;
                        } else if (!gameStarted && (currentMenu == clearScreen || currentMenu == resetScreen)) {
                            transitioning = true;
                            transitionOut = true;
                            transitionTimer = 0;
                        }
                        // The submit, fail and saved screens return to the record detail; the
                        // sending screen ignores back until the worker answers.
                        if (currentMenu != submitScreen && currentMenu != failScreen && currentMenu != savedScreen) {
                            if (currentMenu == sendingScreen)
                                return;
                            // The reset screen's parent is set to pause options or options by
                            // gameStarted before the screen's own keyPressed handles the key.
                            if (currentMenu == resetScreen) {
                                currentMenu.parent = gameStarted ? pauseOptionsMenu : optionsMenu;
                            } else
                            if (currentMenu == exitScreen) {
                                if (gameStarted) {
                                    currentMenu.parent = pauseMenu;
                                } else {
                                    transitioning = true;
                                    transitionOut = true;
                                    transitionTimer = 0;
                                    currentMenu.parent = rootMenu;
                                }
                            }
                            // The music question slides out only when shown over the second
                            // background.
                            if (currentMenu == musicScreen && bgIndex == 1) {
                                transitioning = true;
                                transitionOut = true;
                                transitionTimer = 0;
                            }
                            currentMenu.keyPressed(key);
                            return;
                        }
                        recordViewOpen = true;
                        currentMenu = stageMenu;
                        return;
                    }
                    // Menus go to their parent, except the stage list in records mode, which
                    // returns to the records menu.
                    if (currentMenu.parent != null)
                        currentMenu = currentMenu == stageMenu && recordsMode ? recordsMenu : currentMenu.parent;
                    currentMenu.shown();
                    return;
                }
                // Back on the pause menu resumes play.
                if (currentMenu == pauseMenu) {
                    gameState = STATE_GAMEPLAY;
                    return;
                }
                // Back on the root menu selects the last entry, which is exit in the order the
                // root menu is built.
                currentMenu.selected = currentMenu.items.size() - 1;
                if (currentMenu.tooTall()) {
                    // scroll so that the last entry stays above the soft key bar
                    int row = 0;
                    // Rows are scrolled until the list ends above the soft key bar; with 12 rows
                    // of 30 px, listY 8 and a 20 px icon the limit is 298, and listY goes 0, -30,
                    // -60, -90.
                    while (currentMenu.listY + currentMenu.items.size() * currentMenu.selectedItem().height > 320 - hudImages[0].getHeight() - 2) {
                        currentMenu.listY = -row * currentMenu.selectedItem().height;
                        row++;
                    }
                }
                currentMenu.shown();
                return;
            }
            // Up, down, clear and raw codes go to the current menu unless the record detail is
            // open.
            if (key != KEY_FIRE && key != KEY_SOFT_LEFT) {
                if (recordViewOpen)
                    return;
                currentMenu.keyPressed(key);
                return;
            }
            if (currentMenu == slotMenu && (key == KEY_SOFT_LEFT || key == KEY_FIRE)) {
                // The chosen slot is applied before the music screen or options menu opens, and
                // is saved at once.
                setSlot(currentMenu.selected);
                // At startup the slot choice leads to the music question; from the options
                // Course.clear runs, garbage collection is requested, the in-memory game is
                // dropped, and the options return with the selection kept by passing 100.
                if (currentMenu.parent != optionsMenu) {
                    setScreen(musicScreen, null, 0);
                } else
                if (currentMenu.parent == optionsMenu) {
                    Course.clear();
                    System.gc();
                    gameInProgress = false;
                    transitioning = true;
                    transitionOut = true;
                    transitionTimer = 0;
                    setScreen(currentMenu.parent, null, 100);
                }
                saveRecord();
                return;
            }
            // Accept on the exit screen quits at once.
            if (currentMenu == exitScreen) {
                quitGame();
                return;
            }
            // The submit screen opens name entry prefilled with the stored player name.
            if (currentMenu == submitScreen) {
                nameInput.clear();
                for (int ci = 0; ci < Play.playerName.length(); ci++)
                    nameInput.append(Play.playerName.charAt(ci));
                nameInput.stopCycling();
                nameInputOpen = true;
                currentMenu = nameScreen;
                currentMenu.shown();
                // Repainting here shows name entry before the next frame.
                repaint();
                serviceRepaints();
                return;
            }
            // Accept on the record detail opens the submit screen, whose back key returns to the
            // stage list; the checks below then run with it current.
            if (recordViewOpen) {
                recordViewOpen = false;
                currentMenu = submitScreen;
                currentMenu.shown();
                currentMenu.parent = stageMenu;
            }
            // Only soft left and fire reach this point, so accept on the music question always
            // turns music on.
            if (currentMenu == musicScreen) {
                if (key != KEY_SOFT_LEFT && key != KEY_FIRE) {
                    if (key == KEY_SOFT_RIGHT)
                        musicItem.value = 0;
                } else {
                    // The first-start music screen asks about music: accept turns it on and starts
                    // the menu track.
                    musicItem.value = 1;
                    playMusic(0);
                    musicDirty = true;
                }
                // The move to the root menu slides when it starts on the second background.
                if (bgIndex == 1) {
                    transitioning = true;
                    transitionOut = true;
                    transitionTimer = 0;
                }
                setScreen(rootMenu, null, 0);
                return;
            }
            // Accepting reset clears progress, then shows pause options or options with the first
            // entry selected.
            if (currentMenu == resetScreen) {
                Play.resetProgress();
                if (gameStarted) {
                    currentMenu.parent = pauseOptionsMenu;
                } else {
                    transitioning = true;
                    transitionOut = true;
                    transitionTimer = 0;
                    currentMenu.parent = optionsMenu;
                }
                setScreen(resetScreen.parent, resetScreen.parent.parent, 0);
                return;
            }
            // Accepting clear erases the stored results and returns the same way as reset.
            if (currentMenu == clearScreen) {
                Play.clearRecords();
                if (gameStarted) {
                    currentMenu.parent = pauseOptionsMenu;
                } else {
                    transitioning = true;
                    transitionOut = true;
                    transitionTimer = 0;
                    currentMenu.parent = optionsMenu;
                }
                setScreen(clearScreen.parent, clearScreen.parent.parent, 0);
                return;
            }
            // Accepting the quit question asks the Play view to leave the game.
            if (currentMenu == quitGameScreen) {
                gameView.leave(true, false);
                return;
            }
            MenuItem item = currentMenu.selectedItem();
            // Opening the scores switches the stage list into records mode.
            if (item == scoresItem) {
                recordsMode = true;
                item.open(recordsMenu);
                return;
            }
            // The play entry puts the stage list back into normal mode.
            if (item == playItem)
                recordsMode = false;
            // Accept on zone screens 1, 3, 4 and 5 builds the stage list for the zone set when the
            // zone was chosen and opens it with its first stage selected.
            if (currentMenu == zoneScreen1 || currentMenu == zoneScreen3 || currentMenu == zoneScreen4 || currentMenu == zoneScreen5) {
                rebuildStageMenu();
                setScreen(stageMenu, zoneMenu, 0);
                return;
            }
            // Zone 2 starts a campaign: with a saved stage it asks first through
            // newCampaignScreen, otherwise a new campaign starts at stage 0 of zone 1.
            if (currentMenu == zoneScreen2) {
                if (Play.savedStage != 0) {
                    newCampaignScreen.scrollToSelection();
                    newCampaignScreen.listY = 0;
                    setScreen(newCampaignScreen, newCampaignScreen.parent, 0);
                    return;
                }
                Play.newCampaign();
                Play.setZone(1);
                gameInProgress = true;
                gameState = STATE_GAMEPLAY;
                gameStarted = true;
                gameView.startStage(Play.getZone(), 0);
                return;
            }
            // Confirming the question discards the saved campaign and starts a new one at stage 0
            // of zone 1.
            if (currentMenu == newCampaignScreen) {
                Play.newCampaign();
                Play.setZone(1);
                gameInProgress = true;
                gameState = STATE_GAMEPLAY;
                gameStarted = true;
                gameView.startStage(Play.getZone(), 0);
                return;
            }
            // An empty menu or a screen without entries has nothing to accept.
            if (item == null)
                return;
            // On the zone or records menu one accept either opens a record list or shows the
            // chosen zone's text screen.
            if (currentMenu == recordsMenu || currentMenu == zoneMenu) {
                // In records mode zoneItem2, 3 and 5 choose zones 1, 2 and 4 and open their record
                // list.
                if (recordsMode) {
                    Play.setZone(item == zoneItem2 ? 1 : item == zoneItem3 ? 2 : 4);
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer = 0;
                    rebuildStageMenu();
                    if (item == zoneItem2)
                        item.screen = stageMenu;
                    item.open(stageMenu);
                    return;
                }
                // Outside records mode zoneItem1 chooses zone 0, zoneItem3 zone 2, zoneItem4 zone
                // 3 and the last item zone 4; zoneItem2 leaves the zone for the campaign start to
                // set.
                if (item == zoneItem1) {
                    Play.setZone(0);
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer = 0;
                    setScreen(zoneScreen1, zoneScreen1.parent, 0);
                    return;
                }
                if (item == zoneItem2) {
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer = 0;
                    setScreen(zoneScreen2, zoneScreen1.parent, 0);
                    return;
                }
                if (item == zoneItem3) {
                    Play.setZone(2);
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer = 0;
                    setScreen(zoneScreen3, zoneScreen3.parent, 0);
                    return;
                }
                if (item == zoneItem4) {
                    Play.setZone(3);
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer = 0;
                    setScreen(zoneScreen4, zoneScreen4.parent, 0);
                    return;
                }
                Play.setZone(4);
                transitioning = true;
                transitionOut = false;
                transitionTimer = 0;
                setScreen(zoneScreen5, zoneScreen5.parent, 0);
                return;
            }
            // The selected item is found by identity so its position ci gives the stage index.
            if (currentMenu == stageMenu) {
                for (int ci = 0; ci < stageMenu.items.size(); ci++)
                    if (item == stageMenu.items.elementAt(ci)) {
                        // In records mode accept opens the detail of that entry, with prevIndex as
                        // the entry before it, wrapping from 0 to the last entry.
                        if (recordsMode) {
                            if (!recordViewOpen) {
                                selIndex = ci;
                                prevIndex = (ci > 0 ? ci : stageMenu.items.size()) - 1;
                                recordViewOpen = true;
                            }
                            return;
                        }
                        // Unlocked stages start at once; locked ones show a text whose id is 130
                        // plus the value in lockReason.
                        if (item.enabled) {
                            gameInProgress = true;
                            gameState = STATE_GAMEPLAY;
                            gameStarted = true;
                            gameView.startStage(Play.getZone(), ci);
                            return;
                        }
                        lockScreen = new TextScreen(130 + Play.lockReason[Play.currentZone][ci], stageMenu, screenY, 1, 5, true);
                        setScreen(lockScreen, stageMenu, 0);
                        return;
                    }
            }
            // On the pause menu continue resumes play; other entries open their screen.
            if (currentMenu == pauseMenu) {
                if (item == continueItem) {
                    gameState = STATE_GAMEPLAY;
                    return;
                }
                item.open(pauseMenu);
                if (item == pauseOptionsItem) {
                    // The pause options list is raised a pixel at a time from 0 until it ends at
                    // least 10 px above the soft key bar; with five 30 px rows and a 20 px icon it
                    // stays at 0.
                    currentMenu.listY = 0;
                    while (currentMenu.listY + currentMenu.items.size() * currentMenu.selectedItem().height >= 320 - hudImages[0].getHeight() - 10)
                        currentMenu.listY = currentMenu.listY - 1;
                    currentMenu.shown();
                    return;
                }
                // Quitting from pause tells the game to end; Play.phase=4 is set outside zone 1.
                if (item == quitItem) {
                    // The stage restarts and play resumes at once.
                    gameView.restartStage();
                    gameState = STATE_GAMEPLAY;
                    if (Play.currentZone != 1)
                        Play.phase = 4;
                    return;
                }
                return;
            }
            // Accept on either exit screen ends the app.
            if (currentMenu != pauseOptionsMenu && currentMenu != optionsMenu) {
                if (currentMenu == exitConfirmScreen || currentMenu == exitScreen) {
                    quitGame();
                    return;
                }
            } else {
                // Accept on an option changes it as right does, with difficulty stepping up.
                if (item == musicItem) {
                    if (musicItem.value == 1) {
                        musicItem.value = 0;
                        stopMusic();
                        return;
                    }
                    musicItem.value = 1;
                    playMusic(currentMenu == pauseOptionsMenu ? Play.difficulty : 0);
                    return;
                }
                if (item == difficultyItem) {
                    if (++difficultyItem.value >= 3)
                        difficultyItem.value = 0;
                    Play.difficulty = difficultyItem.value;
                    if (currentMenu == pauseOptionsMenu)
                        playMusic(Play.difficulty);
                    saveRecord();
                    return;
                }
                if (item == vibrateItem) {
                    if (vibrateItem.value == 1) {
                        vibrateItem.value = 0;
                        vibrate();
                    } else {
                        vibrateItem.value = 1;
                    }
                    saveRecord();
                    return;
                }
                if (item == soundItem) {
                    boolean enabled;
                    if (soundItem.value == 1) {
                        soundItem.value = 0;
                        enabled = true;
                    } else {
                        soundItem.value = 1;
                        enabled = false;
                    }
                    Play.soundEffects = enabled;
                    saveRecord();
                    return;
                }
                // The slot menu is given the options as parent so its accept takes the options
                // path and back returns there.
                if (item == slotItem) {
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer = 0;
                    setScreen(slotMenu, optionsMenu, 0);
                    slotMenu.parent = optionsMenu;
                    return;
                }
                // Reset from the pause options opens without a slide; from the main options it
                // slides.
                if (item == resetItem) {
                    if (currentMenu == pauseOptionsMenu) {
                        item.open(pauseOptionsMenu);
                        return;
                    }
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer = 0;
                    item.open(optionsMenu);
                    return;
                }
                if (item == clearItem) {
                    if (currentMenu == pauseOptionsMenu) {
                        transitioning = true;
                        transitionOut = false;
                        transitionTimer = 0;
                        item.open(pauseOptionsMenu);
                        return;
                    }
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer = 0;
                    item.open(optionsMenu);
                    return;
                }
            }
            // Help entries slide to their text screen.
            if (currentMenu == helpMenu) {
                transitioning = true;
                transitionOut = false;
                transitionTimer = 0;
                item.open(helpMenu);
                return;
            }
            // About and exit slide when opened; their opening is left to item.open below.
            if (item == aboutItem || item == exitItem) {
                transitioning = true;
                transitionOut = false;
                transitionTimer = 0;
            }
            // Items that open no screen report false and are handled here: continue and the link
            // entry, with any other key passed to the menu.
            if (!item.open(rootMenu)) {
                if (item == continueItem) {
                    // A zone 1 game still in memory resumes directly, with backgrounds released
                    // and the difficulty track restarted.
                    if (gameInProgress && Play.currentZone == 1) {
                        releaseBackgrounds();
                        stopMusic();
                        playMusic(Play.difficulty);
                        gameState = STATE_GAMEPLAY;
                        return;
                    }
                    // Otherwise a saved game is loaded from slot Play.savedStage.
                    if (Play.savedStage != 0) {
                        gameInProgress = true;
                        gameState = STATE_GAMEPLAY;
                        // The saved totals are restored before the campaign continues at the saved
                        // stage of zone 1.
                        Play.runTotals = Play.savedTotals;
                        releaseBackgrounds();
                        gameView.continueCampaign(1, Play.savedStage);
                    }
                    return;
                }
                // The link entry switches paint and key handling to the link screen.
                if (item == wapItem) {
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer = 0;
                    menuState = 101;
                    return;
                }
                currentMenu.keyPressed(key);
            }
            return;
        }
        // During play every mapped key goes to the game.
        Play.keyPressed(key);
    }

    /**
     * Drops the background images before play to free memory; paint falls back to bgColor wherever
     * they are null.
     */
    public static void releaseBackgrounds() {
        bgImages = null;
        System.gc();
    }

    /**
     * Runs for a key release: menus get their release handling, and during play the key goes to
     * Play.keyReleased.
     */
    public static void handleKeyRelease() {
        // The release is reported for lastKeyCode, the first key pressed this frame.
        int key = mapKey(lastKeyCode);
        if (gameState == STATE_MENU) {
            currentMenu.keyReleased();
            return;
        }
        Play.keyReleased(key);
    }

    /**
     * One loading stage per call, offset by splashCount: HUD images, backgrounds and the record,
     * texts, menus and screens, the slot menu, the first screen, and the menu items.
     */
    public final void runIntro(int stage) {
        if (stage == splashCount) {
            hudImages = loadImages("/m", false);
            return;
        }
        if (stage == splashCount + 1) {
            // The record is loaded here, one stage before the texts, because its saved slot
            // selects which text set is loaded next.
            bgImages = loadImagesPrealloc("/mm", false);
            loadRecord();
            return;
        }
        if (stage == splashCount + 2) {
            // Texts load from the saved slot, or set 0 when none has been saved.
            Texts.initFont(midlet, false);
            int slot = 0;
            if (savedSlot != -1)
                slot = savedSlot;
            Texts.load(midlet, slot);
            return;
        }
        if (stage == splashCount + 3) {
            // The menus and screens are created empty here so the first screen can be set next
            // stage; their items are added in the last stage.
            rootMenu = new Menu(menuLayout, null);
            zoneMenu = new Menu(menuLayout, rootMenu);
            optionsMenu = new Menu(menuLayout, rootMenu);
            helpMenu = new Menu(menuLayout, rootMenu);
            recordsMenu = new Menu(menuLayout, rootMenu);
            pauseMenu = new Menu(1, null);
            pauseOptionsMenu = new Menu(1, pauseMenu);
            musicScreen = new TextScreen(5, rootMenu, screenY, 1, 5, false);
            exitScreen = new TextScreen(15, rootMenu, screenY, 1, 5, false);
            submitScreen = new TextScreen(36, recordsMenu, screenY, 1, 5, false);
            sendingScreen = new TextScreen(41, recordsMenu, screenY, 1, 5, true);
            savedScreen = new TextScreen(38, rootMenu, screenY, 1, 5, true);
            failScreen = new TextScreen(39, rootMenu, screenY, 1, 5, true);
            exitConfirmScreen = new TextScreen(15, exitScreen, screenY, 1, 5, true);
            aboutScreen = new TextScreen(14, rootMenu, screenY, 1, 5, true);
            helpScreen1 = new TextScreen(111, helpMenu, screenY, 1, 5, true);
            helpScreen2 = new TextScreen(112, helpMenu, screenY, 1, 5, true);
            helpScreen3 = new TextScreen(113, helpMenu, screenY, 1, 5, true);
            helpScreen4 = new TextScreen(114, helpMenu, screenY, 1, 5, true);
            helpScreen5 = new TextScreen(115, helpMenu, screenY, 1, 5, true);
            newCampaignScreen = new TextScreen(105, optionsMenu, screenY, 1, 5, true);
            clearScreen = new TextScreen(116, optionsMenu, screenY, 1, 5, false);
            quitGameScreen = new TextScreen(46, pauseMenu, screenY, 1, 5, false);
            nameScreen = new TextScreen(124, stageMenu, screenY, 1, 5, true);
            resetScreen = new TextScreen(49, optionsMenu, screenY, 1, 5, false);
            zoneScreen1 = new TextScreen(125, zoneMenu, screenY, 1, 5, true);
            zoneScreen2 = new TextScreen(126, zoneMenu, screenY, 1, 5, true);
            zoneScreen3 = new TextScreen(127, zoneMenu, screenY, 1, 5, true);
            zoneScreen4 = new TextScreen(128, zoneMenu, screenY, 1, 5, true);
            zoneScreen5 = new TextScreen(129, zoneMenu, screenY, 1, 5, true);
            return;
        }
        if (stage == splashCount + 4) {
            slotMenu = new Menu(1, null);
            // One slot entry is made per value that Texts.countSets() gives, with text ids starting
            // at 1000.
            slotItems = new MenuItem[Texts.countSets()];
            for (int ci = 0; ci < Texts.countSets(); ci++) {
                slotItems[ci] = new MenuItem(1000 + ci, null);
                slotMenu.add(slotItems[ci]);
            }
            return;
        }
        // With no saved slot and several text sets, the user picks a set first, then the music
        // question; otherwise the music question comes first, over the second background.
        if (stage == splashCount + 5) {
            if (savedSlot == -1) {
                if (Texts.countSets() > 1) {
                    bgIndex = 1;
                    setScreen(slotMenu, musicScreen, 0);
                    return;
                }
                bgIndex = 1;
                setScreen(musicScreen, rootMenu, 0);
                return;
            }
            Texts.load(midlet, savedSlot);
            bgIndex = 1;
            setScreen(musicScreen, rootMenu, 0);
            return;
        }
        if (stage == splashCount + 6) {
            // The splash images and boot animation are no longer needed once the menus are built.
            freeImages();
            continueItem = new MenuItem(27, null);
            playItem = new MenuItem(8, zoneMenu);
            optionsItem = new MenuItem(9, optionsMenu);
            pauseOptionsItem = new MenuItem(9, pauseOptionsMenu);
            helpItem = new MenuItem(10, helpMenu);
            resetItem = new MenuItem(24, resetScreen);
            scoresItem = new MenuItem(26, recordsMenu);
            aboutItem = new MenuItem(11, aboutScreen);
            quitItem = new MenuItem(146, null);
            if (hasWapLink)
                wapItem = new MenuItem(22, null);
            exitItem = new MenuItem(12, exitScreen);
            musicItem = new MenuItem(16, 19, 2);
            // Music starts off on every launch; the music question or the options turn it on.
            musicItem.value = 0;
            difficultyItem = new MenuItem(142, 143, 3);
            difficultyItem.value = Play.difficulty;
            vibrateItem = new MenuItem(17, 18, 2);
            vibrateItem.value = savedVibration;
            slotItem = new MenuItem(20, slotMenu);
            soundItem = new MenuItem(96, 18, 2);
            soundItem.value = Play.soundEffects ? 0 : 1;
            clearItem = new MenuItem(99, clearScreen);
            rootMenu.add(continueItem);
            rootMenu.add(playItem);
            // The link item is made earlier but added only if loadWapLink keeps hasWapLink set.
            loadWapLink();
            if (hasWapLink)
                rootMenu.add(wapItem);
            rootMenu.add(optionsItem);
            rootMenu.add(scoresItem);
            rootMenu.add(helpItem);
            rootMenu.add(aboutItem);
            rootMenu.add(exitItem);
            helpItem1 = new MenuItem(106, helpScreen1);
            helpItem2 = new MenuItem(107, helpScreen2);
            helpItem3 = new MenuItem(108, helpScreen3);
            helpItem4 = new MenuItem(109, helpScreen4);
            helpItem5 = new MenuItem(110, helpScreen5);
            helpMenu.add(helpItem1);
            helpMenu.add(helpItem2);
            helpMenu.add(helpItem3);
            helpMenu.add(helpItem4);
            helpMenu.add(helpItem5);
            quitGameItem = new MenuItem(45, quitGameScreen);
            pauseMenu.add(continueItem);
            pauseMenu.add(pauseOptionsItem);
            pauseMenu.add(quitItem);
            pauseMenu.add(quitGameItem);
            pauseMenu.add(exitItem);
            // This replaces the screen built in the menu stage, now with the zone menu as parent.
            newCampaignScreen = new TextScreen(105, zoneMenu, screenY, 1, 5, false);
            stageMenu = new Menu(1, zoneMenu);
            zoneItem1 = new MenuItem(51, stageMenu);
            zoneItem2 = new MenuItem(52, stageMenu);
            zoneItem3 = new MenuItem(53, stageMenu);
            zoneItem4 = new MenuItem(54, stageMenu);
            zoneItem5 = new MenuItem(55, stageMenu);
            zoneMenu.add(zoneItem1);
            zoneMenu.add(zoneItem2);
            zoneMenu.add(zoneItem3);
            zoneMenu.add(zoneItem4);
            zoneMenu.add(zoneItem5);
            // The records menu reuses zone items 2, 3 and 5, which is why records mode maps them
            // to zones 1, 2 and 4.
            recordsMenu.add(zoneItem2);
            recordsMenu.add(zoneItem3);
            recordsMenu.add(zoneItem5);
            optionsMenu.add(musicItem);
            pauseOptionsMenu.add(musicItem);
            pauseOptionsMenu.add(difficultyItem);
            optionsMenu.add(vibrateItem);
            pauseOptionsMenu.add(vibrateItem);
            // The text set option appears only when there is more than one set to choose.
            if (Texts.countSets() > 1)
                optionsMenu.add(slotItem);
            optionsMenu.add(soundItem);
            pauseOptionsMenu.add(soundItem);
            // Reset appears in both option menus, clear only in the main one.
            optionsMenu.add(resetItem);
            pauseOptionsMenu.add(resetItem);
            optionsMenu.add(clearItem);
            // Both inputs are built last; they are used only while their open flags are set.
            codeInput = new CodeEntry(20, 3);
            nameInput = new NameEntry(160);
        }
    }

    /**
     * Builds the stage list for the current zone; the lock flags come from Play.unlocked, and in
     * zone 1 an extra entry is unlocked by any result in campaignFalls, campaignPoints, or a
     * campaignTime under 3600.
     */
    private static void rebuildStageMenu() {
        stageMenu.items.removeAllElements();
        stageMenu.firstRow = 0;
        int zone = Play.getZone();
        for (int ci = 0; ci < Play.stageIds[zone].length; ci++) {
            // Stage titles use text id stage id plus 150, as drawRecord does.
            MenuItem item = new MenuItem(Play.stageIds[zone][ci] + 150, null);
            item.enabled = Play.unlocked[zone][ci];
            stageMenu.add(item);
        }
        if (zone == 1) {
            MenuItem item = new MenuItem(117, null);
            item.enabled = Play.campaignFalls > 0 || Play.campaignTime < 3600 || Play.campaignPoints > 0;
            stageMenu.add(item);
        }
        stageMenu.scrollToSelection();
        // A selection past the end of a shorter new list is clamped; selected 5 with four entries
        // becomes 3.
        if (stageMenu.selected >= stageMenu.items.size())
            stageMenu.selected = stageMenu.items.size() - 1;
    }

    /**
     * Makes menu current; index 100 keeps its present selection instead of setting one.
     */
    public static void setScreen(Menu menu, Menu parent, int index) {
        currentMenu = menu;
        if (index != 100)
            currentMenu.selected = index;
        currentMenu.shown();
    }

    /**
     * The choice is stored even when unchanged; texts reload only for a different set, and only
     * the listed menus and screens are told to refresh their cached text.
     */
    private static void setSlot(int slot) {
        savedSlot = slot;
        if (slot == Texts.loadedSlot)
            return;
        Texts.load(midlet, slot);
        rootMenu.textsChanged();
        pauseMenu.textsChanged();
        exitConfirmScreen.textsChanged();
        musicScreen.textsChanged();
        failScreen.textsChanged();
        submitScreen.textsChanged();
        savedScreen.textsChanged();
        sendingScreen.textsChanged();
    }

    /**
     * Reads a resource of an int count followed, per image, by an int length and that many bytes
     * of image data; a length of 0 or less leaves a null slot, and any failure returns null.
     */
    public final Image[] loadImages(String path, boolean progress) {
        InputStream stream = null;
        DataInputStream dis = null;
        Image[] images;
        try {
            stream = this.getClass().getResourceAsStream(path);
            dis = new DataInputStream(stream);
            int count = dis.readInt();
            if (progress) {
                loadedCount = 0;
                totalCount = count;
            }
            images = new Image[count];
            for (int ci = 0; ci < count; ci++) {
                int len;
                if ((len = dis.readInt()) > 0) {
                    byte[] buffer = new byte[len];
                    // Bytes are read one at a time into a buffer of the declared length.
                    for (int pos = 0; pos < len; pos++)
                        buffer[pos] = dis.readByte();
                    images[ci] = Image.createImage(buffer, 0, buffer.length);
                } else {
                    images[ci] = null;
                }
                // In progress mode each image updates the counters and repaints the screen before
                // the next is read.
                if (progress) {
                    loadedCount++;
                    setProgress(ci, count, 7);
                }
            }
            dis.close();
            dis = null;
            stream = null;
        } catch (Exception ex) {
            System.out.println("loadImages Exception: B\u0142\u0105d pliku o nazwie:  " + path);
            images = null;
            // On failure both streams are closed, each in its own guarded call.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return images;
    }

    /**
     * Same format and failure rule as loadImages, but every slot is cleared before any image is
     * read.
     */
    public final Image[] loadImagesPrealloc(String path, boolean progress) {
        InputStream stream = null;
        DataInputStream dis = null;
        Image[] images;
        try {
            stream = this.getClass().getResourceAsStream(path);
            dis = new DataInputStream(stream);
            int count = dis.readInt();
            if (progress) {
                loadedCount = 0;
                totalCount = count;
            }
            images = new Image[count];
            for (int ci = 0; ci < count; ci++)
                images[ci] = null;
            for (int ci = 0; ci < count; ci++) {
                int len;
                if ((len = dis.readInt()) > 0) {
                    byte[] buffer = new byte[len];
                    for (int pos = 0; pos < len; pos++)
                        buffer[pos] = dis.readByte();
                    images[ci] = Image.createImage(buffer, 0, buffer.length);
                } else {
                    images[ci] = null;
                }
                if (progress) {
                    loadedCount++;
                    setProgress(ci, count, 7);
                }
            }
            dis.close();
            dis = null;
            stream = null;
        } catch (Exception ex) {
            System.out.println("loadImages Exception: B\u0142\u0105d pliku o nazwie:  " + path);
            images = null;
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return images;
    }

    /**
     * The boot animation covers the whole 240x320 screen; bootScreen routes both the game thread
     * and paint to it.
     */
    public final void startSplash() {
        splashAnim = new Animation(midlet, "bpa", "bpb", 240, 320, null, 0, 0, false);
        bootScreen = true;
    }

    /**
     * Reads the WAP-LINK app property: when it is missing the link entry is removed, and when it
     * is "NO" the slot is null, the no-link image is shown and accept does nothing.
     */
    private void loadWapLink() {
        wapCount = 0;
        wapLinks = new String[1];
        for (int ci = 0; ci < 1; ci++) {
            wapLinks[ci] = midlet.getAppProperty("WAP-LINK");
            if (wapLinks[ci] == null) {
                hasWapLink = false;
                return;
            }
            if (wapLinks[ci].compareTo("NO") == 0)
                wapLinks[ci] = null;
        }
        wapImages = new Image[1];
        try {
            // The image file depends on whether a link address is present; failing to load it also
            // removes the link entry.
            wapImages[0] = Image.createImage(this.getClass().getResourceAsStream(wapLinks[0] == null ? "NoWapLink1.png" : "WapLink1.png"));
        } catch (Exception ex) {
        }
        if (wapImages[0] == null) {
            wapImages = null;
            hasWapLink = false;
            return;
        }
        // wapCount becomes 1 only when both the property and its image were found.
        wapCount = 1;
    }

    /**
     * Drops the splash images and the boot animation.
     */
    private static void freeImages() {
        if (splashImages != null) {
            for (int ci = 0; ci < splashImages.length; ci++)
                splashImages[ci] = null;
            splashImages = null;
        }
        splashAnim = null;
    }

    /**
     * Both toggles show the message so paint blinks the new state.
     */
    private void enableCheat() {
        cheatOn = true;
        cheatMsgShow = true;
    }

    private void disableCheat() {
        cheatOn = false;
        cheatMsgShow = true;
    }

    /**
     * Percent-like fill computed as done times 90, divided by scale and then by total; done 3,
     * total 10, scale 7 gives 270 / 7 = 38, then 3. The repaint is synchronous, so the value is
     * reset right after it is drawn.
     */
    private void setProgress(int done, int total, int scale) {
        progressPct = done * 90 / scale / total;
        repaint();
        serviceRepaints();
        progressPct = 0;
    }

    public final void paint(Graphics graphics) {
        // The logo is centred on white.
        if (gameState == STATE_SPLASH) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, 240, 320);
            if (splashLogo != null)
                graphics.drawImage(splashLogo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        // Text inputs draw over the current background, or over bgColor when images are missing.
        if (nameInputOpen) {
            if (bgImages != null) {
                if (bgImages[bgIndex] != null)
                    graphics.drawImage(bgImages[bgIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
                else {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(bgColor);
                    graphics.fillRect(0, 0, 240, 320);
                }
            } else {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(bgColor);
                graphics.fillRect(0, 0, 240, 320);
            }
            nameInput.draw(graphics);
            return;
        }
        if (codeInputOpen) {
            if (bgImages != null) {
                if (bgImages[bgIndex] != null)
                    graphics.drawImage(bgImages[bgIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
                else {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(bgColor);
                    graphics.fillRect(0, 0, 240, 320);
                }
            } else {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(bgColor);
                graphics.fillRect(0, 0, 240, 320);
            }
            codeInput.draw(graphics);
            return;
        }
        // Menus and play are drawn only after the splash and loading phases end.
        if (!splashRunning && !introRunning) {
            if (gameState == STATE_MENU) {
                // The pulse steps 0, 1, 2, 3, 4, 3, 2 and so on, one step per menu paint.
                pulse += pulseStep;
                if (pulse > 4) {
                    pulse = 4;
                    pulseStep = -1;
                } else if (pulse < 0) {
                    pulse = 0;
                    pulseStep = 1;
                }
                // A still frame: background, then the link screen or the current menu.
                if (!transitioning) {
                    if (bgImages != null) {
                        if (bgImages[bgIndex] != null) {
                            graphics.drawImage(bgImages[bgIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(bgColor);
                            graphics.fillRect(0, 0, 240, 320);
                        }
                    } else {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(bgColor);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    if (menuState == 101 || menuState == 102) {
                        drawWapLink(graphics);
                    } else if (menuState == 0) {
                        if (currentMenu == stageMenu) {
                            // zone title text ids 51..55
                            int titleId = Play.currentZone == 0 ? 51 : Play.currentZone == 1 ? 52 : Play.currentZone == 2 ? 53 : Play.currentZone == 3 ? 54 : 55;
                            if (recordsMode) {
                                // In records mode icons 8 and 9 sit left and right of the centre
                                // line with a 10 px gap, their bottoms at 318.
                                graphics.drawImage(hudImages[8], 115 - hudImages[8].getWidth(),
                                        318 - hudImages[8].getHeight(), 0);
                                graphics.drawImage(hudImages[9], 125, 318 - hudImages[9].getHeight(), 0);
                                // Title heights are percentages of the 320 px screen height.
                                Texts.draw(titleId, 120, gameView.recordTitleHeight * 320 / 100, graphics, 1, 1);
                            } else {
                                Texts.draw(titleId, 120, gameView.listTitleHeight * 320 / 100, graphics, 1, 1);
                            }
                        }
                        // The pause menus, the quit question, and the exit and reset screens once
                        // a game has started are drawn over the paused game; everything else gets
                        // the plain menu background.
                        if (currentMenu != pauseMenu && currentMenu != pauseOptionsMenu && currentMenu != quitGameScreen
                                && (currentMenu != exitScreen || !gameStarted) && (currentMenu != resetScreen || !gameStarted)) {
                            if (recordViewOpen) {
                                drawRecord(graphics);
                            } else {
                                if (currentMenu == rootMenu)
                                    continueItem.enabled = Play.savedStage != 0 || gameInProgress && Play.campaignRun == 1;
                                else if (currentMenu == pauseMenu)
                                    continueItem.enabled = true;
                                // Lists other than the stage list restart at y offset 8 before
                                // scrolling to the selection.
                                if (currentMenu != stageMenu)
                                    currentMenu.listY = 8;
                                currentMenu.scrollToSelection();
                                // Menus whose flags have bit 8 set are drawn from x 235; the
                                // others are centred at 120.
                                if ((currentMenu.flags & 8) != 0)
                                    currentMenu.draw(graphics, 235, menuY);
                                else
                                    currentMenu.draw(graphics, 120, menuY);
                            }
                        } else {
                            // in-game menus are drawn over the paused game
                            gameView.draw(graphics);
                            continueItem.enabled = true;
                            currentMenu.draw(graphics, 120, menuY);
                        }
                        if (currentMenu == sendingScreen)
                            Texts.draw(37, 0, waitDots, 120, menuY, 0, 0, graphics, 1);
                    }
                } else {
                    // The slide is a percentage of timer times 16, reversed when sliding out;
                    // timer 3 gives 48 percent and 115 px, or 52 percent and 124 px when sliding
                    // out.
                    int transitionOffset = transitionTimer * 16;
                    if (transitionOut)
                        transitionOffset = 100 - transitionOffset;
                    int xOffset = 240 * transitionOffset / 100;
                    if (bgImages != null) {
                        graphics.setClip(0, 0, 240, 320);
                        // A missing background leaves a gap, so the screen is filled with bgColor
                        // first.
                        if (bgImages[0] == null || bgImages[1] == null) {
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(bgColor);
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        // Image 0 hangs right of xOffset and image 1 left of it, so the two meet
                        // at xOffset as it moves.
                        if (bgImages[0] != null)
                            graphics.drawImage(bgImages[0], xOffset, 0, Graphics.TOP | Graphics.LEFT);
                        if (bgImages[1] != null)
                            graphics.drawImage(bgImages[1], xOffset, 0, Graphics.TOP | Graphics.RIGHT);
                    }
                }
            } else if (gameState == STATE_GAMEPLAY) {
                gameView.draw(graphics);
            }
            if (cheatMsgShow) {
                // The translation is reset to the origin so the message lands at the screen centre
                // whatever was drawn before.
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                graphics.setClip(0, 0, 240, 320);
                // The message is drawn on even paint counts and hidden at 10, so it appears five
                // times and blinks.
                if (++blinkCounter % 2 == 0) {
                    Texts.draw(cheatOn ? 42 : 43, 0, "", 120, 160, 0, 0, graphics, 1);
                    if (blinkCounter == 10) {
                        cheatMsgShow = false;
                        blinkCounter = 0;
                    }
                }
            }
        } else {
            // The boot frame index is clamped to the last frame while paint keeps counting, so the
            // final frame holds until the thread ends the boot phase.
            if (bootScreen) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xff);
                int pos = splashPos < splashAnim.frames[0].length ? splashPos : splashAnim.frames[0].length - 1;
                splashAnim.draw(0, pos, 120, 160, graphics);
                splashPos++;
                return;
            }
            if (splashImages != null) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xff);
                if (splashImages[splashFrame] != null)
                    graphics.drawImage(splashImages[splashFrame], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            }
            // The load bar appears from the second splash image on; with splashCount 2 and
            // introFrame 6 it reaches 6 of 8.
            if (splashFrame > 0)
                drawLoadBar(graphics, introFrame - splashCount + 2, 8);
        }
    }

    // details of the selected record; while animating, the previous record slides out line by line
    private static void drawRecord(Graphics graphics) {
        int titleOffset = 0;
        int label1Offset = 0;
        int timeOffset = 0;
        int label2Offset = 0;
        int stat1Offset = 0;
        int label3Offset = 0;
        int stat2Offset = 0;

        int titleId;
        int time;
        int stat1;
        int stat2;
        // Zone 1 has one extra entry past the end of stageIds[1], and its values come from the
        // campaignTime, campaignPoints and campaignFalls fields, not from bestResults.
        if (Play.currentZone == 1 && selIndex >= Play.stageIds[1].length) {
            titleId = 117;
            time = Play.campaignTime;
            stat1 = Play.campaignPoints;
            stat2 = Play.campaignFalls;
        } else {
            titleId = Play.stageIds[Play.currentZone][selIndex] + 150;
            time = Play.bestResults[Play.currentZone][selIndex][0];
            stat1 = Play.bestResults[Play.currentZone][selIndex][1];
            stat2 = Play.bestResults[Play.currentZone][selIndex][2];
        }
        int prevTitleId;
        int prevTime;
        int prevStat1;
        int prevStat2;
        if (Play.currentZone == 1 && prevIndex >= Play.stageIds[1].length) {
            prevTitleId = 117;
            prevTime = Play.campaignTime;
            prevStat1 = Play.campaignPoints;
            prevStat2 = Play.campaignFalls;
        } else {
            prevTitleId = Play.stageIds[Play.currentZone][prevIndex] + 150;
            prevTime = Play.bestResults[Play.currentZone][prevIndex][0];
            prevStat1 = Play.bestResults[Play.currentZone][prevIndex][1];
            prevStat2 = Play.bestResults[Play.currentZone][prevIndex][2];
        }
        graphics.setClip(0, 0, 240, 320);
        // lineGap and lineHeight come from the loaded text metrics, so the layout follows the
        // font.
        int lineGap = Texts.metric(0);
        int lineHeight = Texts.metric(1);
        // recordTitleHeight is taken as a percent of the 320-pixel screen height; 25 would put the
        // title at 80 pixels plus three line gaps.
        int top = 320 * gameView.recordTitleHeight / 100 + lineGap * 3;

        // Each slide step draws the old values moving away line by line, the title first and the
        // last number six steps later, and records the new lines' offsets.
        if (animating) {
            animStep--;
            if (animStep + 5 > 0) {
                int prevY = top + lineGap + lineHeight * 8;
                // With animLength 8 and animStep 1 this line gives (8 - 1 - 6) * 10 / 8 = 1, so
                // prevX is -240 / 8 = -30 and the new value sits at 210.
                int prevX = -240 * ((animLength - animStep - 6) * 10 / animLength) / animLength;
                stat2Offset = prevX + 240;
                // Until this line's turn the old value stays in place and the new one waits off
                // screen.
                if (prevX > 0)
                    prevX = 0;
                if (stat2Offset < 0)
                    stat2Offset = 0;
                // Sliding backward mirrors both, so the old value leaves to the right and the new
                // one enters from the left.
                if (!animForward) {
                    prevX = -prevX;
                    stat2Offset = -stat2Offset;
                }
                Texts.draw("" + prevStat2, 120 + prevX, prevY, 1, 0, graphics, 1);
                if (animStep + 5 > 0) {
                    prevY = top + lineGap + lineHeight * 7;
                    prevX = -240 * ((animLength - animStep - 5) * 10 / animLength) / animLength;
                    label3Offset = prevX + 240;
                    if (prevX > 0)
                        prevX = 0;
                    if (!animForward) {
                        prevX = -prevX;
                        label3Offset = -label3Offset;
                    }
                    Texts.draw(58, 120 + prevX, prevY, graphics, 1, 1);
                    if (animStep + 4 > 0) {
                        prevY = top + lineGap + lineHeight * 5;
                        prevX = -240 * ((animLength - animStep - 4) * 10 / animLength) / animLength;
                        stat1Offset = prevX + 240;
                        if (prevX > 0)
                            prevX = 0;
                        if (!animForward) {
                            prevX = -prevX;
                            stat1Offset = -stat1Offset;
                        }
                        Texts.draw("" + prevStat1, 120 + prevX, prevY, 1, 0, graphics, 1);
                        if (animStep + 3 > 0) {
                            prevY = top + lineGap + lineHeight * 4;
                            prevX = -240 * ((animLength - animStep - 3) * 10 / animLength) / animLength;
                            label2Offset = prevX + 240;
                            if (prevX > 0)
                                prevX = 0;
                            if (!animForward) {
                                prevX = -prevX;
                                label2Offset = -label2Offset;
                            }
                            Texts.draw(57, 120 + prevX, prevY, graphics, 1, 1);
                            if (animStep + 2 > 0) {
                                prevY = top + lineGap + lineHeight * 2;
                                prevX = -240 * ((animLength - animStep - 2) * 10 / animLength) / animLength;
                                timeOffset = prevX + 240;
                                if (prevX > 0)
                                    prevX = 0;
                                if (!animForward) {
                                    prevX = -prevX;
                                    timeOffset = -timeOffset;
                                }
                                int prevMinutes = prevTime / 60;
                                int prevSeconds = prevTime % 60;
                                String prevTimeText = prevMinutes + ":";
                                if (prevSeconds < 10)
                                    prevTimeText = prevTimeText + "0";
                                Texts.draw(prevTimeText + prevSeconds, 120 + prevX, prevY, 1, 0, graphics, 1);
                                if (animStep + 1 > 0) {
                                    prevY = top + lineGap + lineHeight;
                                    prevX = -240 * ((animLength - animStep - 1) * 10 / animLength) / animLength;
                                    label1Offset = prevX + 240;
                                    if (prevX > 0)
                                        prevX = 0;
                                    if (!animForward) {
                                        prevX = -prevX;
                                        label1Offset = -label1Offset;
                                    }
                                    Texts.draw(56, 120 + prevX, prevY, graphics, 1, 1);
                                    if (animStep > 0) {
                                        prevX = -240 * ((animLength - animStep) * 10 / animLength) / animLength;
                                        titleOffset = prevX + 240;
                                        if (!animForward) {
                                            prevX = -prevX;
                                            titleOffset = -titleOffset;
                                        }
                                        // The old title is drawn only while animStep is above 0,
                                        // so it finishes first.
                                        Texts.draw(prevTitleId, 120 + prevX, top, graphics, 1, 1);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // The slide ends when animStep reaches -5; from 8 this gives 12 animated paints.
                animating = false;
            }
        }
        // The new values are drawn at their offsets, which are 0 when no slide is running or the
        // line has finished.
        Texts.draw(titleId, 120 + titleOffset, top, graphics, 1, 1);
        int y = top + lineGap + lineHeight;
        Texts.draw(56, 120 + label1Offset, y, graphics, 1, 1);
        // Times show as minutes and two-digit seconds; 125 becomes "2:05".
        int minutes = time / 60;
        int seconds = time % 60;
        String timeText = minutes + ":";
        if (seconds < 10)
            timeText = timeText + "0";
        timeText = timeText + seconds;
        y = y + lineHeight;
        Texts.draw(timeText, 120 + timeOffset, y, 1, 0, graphics, 1);
        // A double step leaves a blank line between the time group and the first number group.
        y = y + lineHeight * 2;
        Texts.draw(57, 120 + label2Offset, y, graphics, 1, 1);
        y = y + lineHeight;
        Texts.draw("" + stat1, 120 + stat1Offset, y, 1, 0, graphics, 1);
        y = y + lineHeight * 2;
        Texts.draw(58, 120 + label3Offset, y, graphics, 1, 1);
        Texts.draw("" + stat2, 120 + stat2Offset, y + lineHeight, 1, 0, graphics, 1);
        // Icon 3 is drawn at the left soft key and icon 0 at the right.
        drawSideIcons(graphics, 3, 0);
        graphics.drawImage(hudImages[8], 115 - hudImages[8].getWidth(), 318 - hudImages[8].getHeight(), 0);
        graphics.drawImage(hudImages[9], 125, 318 - hudImages[9].getHeight(), 0);
    }

    /**
     * -100 skips an icon; the left one is drawn from x 5, the right one ends at x 235, and both
     * end at y 318.
     */
    public static final void drawSideIcons(Graphics graphics, int left, int right) {
        if (right != -100)
            graphics.drawImage(hudImages[right], 235 - hudImages[right].getWidth(),
                    318 - hudImages[right].getHeight(), 0);
        if (left != -100)
            graphics.drawImage(hudImages[left], 5, 318 - hudImages[left].getHeight(), 0);
    }

    /**
     * Draws a 90 px bar whose fill width is progressPct plus 90 * value / total, set through the
     * clip; 1 of 3 gives 30 px. A total of 0 or less draws nothing.
     */
    public final void drawProgress(Graphics graphics, int y, int value, int total) {
        if (total <= 0)
            return;
        graphics.setColor(0xAAAAFF);
        graphics.fillRect(73, y - 1, 92, 7);
        graphics.setColor(0);
        graphics.fillRect(74, y, 90, 5);
        graphics.setColor(0x00AA60);
        graphics.setClip(74, y, progressPct + 90 * value / total, 5);
        // Columns are filled across the whole bar, and the clip keeps only the filled part.
        for (int ci = 0; ci < 90; ci++) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(74 + ci, y, 1, 5);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * The fill width is value * 100 / total * 111 / 100; 4 of 8 gives 50 then 55 px.
     */
    private static void drawLoadBar(Graphics graphics, int value, int total) {
        graphics.setColor(0x9BADBC);
        graphics.fillRect(64, 272, 112, 8);
        graphics.setColor(0x182A3C);
        graphics.fillRect(65, 273, 110, 6);
        graphics.setClip(64, 0, value * 100 / total * 111 / 100, 320);
        for (int step = 0; step < 100; step++) {
            graphics.setColor(208, 226, 244);
            graphics.fillRect(65, 273, 110, 6);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private void drawWapLink(Graphics graphics) {
        // The link image is top-centred; the left icon appears only when a link address exists,
        // and the right icon is back on screen 101 or cancel on 102.
        if (wapImages[wapIndex] != null)
            graphics.drawImage(wapImages[wapIndex], 120, 0, Graphics.TOP | Graphics.HCENTER);
        if (wapImages[wapIndex] != null) {
            graphics.setClip(0, 0, 240, 320);
            if (menuState == 101)
                drawSideIcons(graphics, wapLinks[wapIndex] != null ? LINK_SOFT_PLAY : -100, LINK_SOFT_BACK);
            else if (menuState == 102)
                drawSideIcons(graphics, wapLinks[wapIndex] != null ? LINK_SOFT_PLAY : -100, LINK_SOFT_CANCEL);
        }
    }

    // soft keys always map to actions; digits double as directions except during text input
    private static int mapKey(int code) {
        // Key codes are checked by absolute value, so negative device codes for soft keys and
        // directions match too; the digit keys 2, 4, 5, 6 and 8 match as well.
        if (Math.abs(code) == 6)
            return KEY_SOFT_LEFT;
        if (Math.abs(code) == 7)
            return KEY_SOFT_RIGHT;
        if (Math.abs(code) == 8)
            return KEY_CLEAR;
        // Digits act as directions and fire only outside text entry, so in a text field they stay
        // raw codes.
        if (!nameInputOpen && !codeInputOpen) {
            if (Math.abs(code) == 5 || code == Canvas.KEY_NUM5)
                return KEY_FIRE;
            if (Math.abs(code) == 1 || code == Canvas.KEY_NUM2)
                return KEY_UP;
            if (Math.abs(code) == 2 || code == Canvas.KEY_NUM8)
                return KEY_DOWN;
            if (Math.abs(code) == 3 || code == Canvas.KEY_NUM4)
                return KEY_LEFT;
            if (Math.abs(code) == 4 || code == Canvas.KEY_NUM6)
                return KEY_RIGHT;
        }
        return code;
    }

    /**
     * Record layout: vibrate setting, saved slot, then the rest from Play.save; it must match
     * loadRecord. Only one record is kept, and the newest is replaced.
     */
    public static boolean saveRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(out);
        RecordStore rs = null;
        try {
            // vibrateItem must already exist, which is why the record can be saved only after the
            // menu items are built.
            stream.writeInt(vibrateItem.value);
            stream.writeInt(savedSlot);
            boolean result = Play.save(stream);
            rs = RecordStore.openRecordStore("Yamakasi", true);
            // Only the newest record, the id before getNextRecordID, is deleted, so the store
            // keeps a single record.
            if (rs.getNumRecords() != 0)
                rs.deleteRecord(rs.getNextRecordID() - 1);
            byte[] data = out.toByteArray();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            stream.close();
            out.close();
            // The result is the one reported by Play.save; a store failure returns false.
            return result;
        } catch (Exception ex) {
            // A failed delete or add still closes the store; if opening failed, rs is null and
            // this throw is caught here.
            try {
                rs.closeRecordStore();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    /**
     * Reads the newest record in the order saveRecord writes it; an empty or new store leaves the
     * settings as they are and returns false.
     */
    public static boolean loadRecord() {
        boolean result = false;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("Yamakasi", true);
            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(rs.getNextRecordID() - 1);
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                DataInputStream stream = new DataInputStream(in);

                savedVibration = stream.readInt();
                savedSlot = stream.readInt();
                result = Play.load(stream);

                stream.close();
                in.close();
            }
        } catch (Exception ex) {
            result = false;
        } finally {
            try {
                // If opening failed rs is null and closing throws, which also makes the result
                // false.
                rs.closeRecordStore();
            } catch (Exception ignored) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns a value from min to max inclusive; min 2 and max 5 give 2 plus a remainder of 4,
     * that is 2 to 5.
     */
    public static int randomRange(int min, int max) {
        return min + Math.abs(random.nextInt()) % (1 + max - min);
    }

    /**
     * Any playing track stops first; the id is stored even when music is off, and when on,
     * "/<id>.mid" loops forever at volume 20 times the music value.
     */
    public static void playMusic(int musicId) {
        try {
            stopMusic();
            currentMusic = (byte) musicId;
            if (musicItem.value <= 0)
                return;
            player = null;
            InputStream is = midlet.getClass().getResourceAsStream("/" + musicId + ".mid");
            player = Manager.createPlayer(is, "audio/midi");
            player.setLoopCount(-1);
            player.realize();
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null)
                vc.setLevel(20 * musicItem.value);
            player.start();
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * The player is stopped, released and closed, so the next track always gets a new player.
     */
    public static void stopMusic() {
        try {
            if (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
        } catch (MediaException ex) {
            return;
        }
    }

    /**
     * Vibration is on when the item value is 0; each call buzzes for 50 ms.
     */
    public static void vibrate() {
        if (vibrateItem.value == 0)
            try {
                midlet.display.vibrate(50);
            } catch (Exception ignored) {
            }
    }

    /**
     * The entered name is stored and saved, and the result for the current zone and shown record
     * is sent on a new thread with a fixed prefix; the reply comes back through setInputText.
     */
    private void startWorker() {
        Play.playerName = nameInput.text.toString();
        saveRecord();
        String result = Play.resultMessage(Play.currentZone, selIndex);
        worker = new ScoreSender("MAXX3X/R/" + result);
        workerThread = new Thread(worker);
        workerThread.start();
    }

    /**
     * Called from the worker thread; the game thread picks up the text in updateScreen because
     * inputPending is volatile.
     */
    public final synchronized void setInputText(String text) {
        this.inputText = text;
        inputPending = true;
    }
}
