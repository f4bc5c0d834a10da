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
    public static int animA;
    public static int animB;
    public static boolean musicDirty = true;
    public Thread gameThread = null;
    public static Yamakasi midlet;
    public static MainCanvas instance;
    public static int rowHeight = 8;
    public static int menuState = 0;
    public static int gameState = 0;
    private static final int STATE_SPLASH = 2, STATE_MENU = 0, STATE_GAMEPLAY = 1;
    public static Image[] hudImages;
    public static int loadedCount = 0;
    public static int totalCount = 0;
    public static int bgColor = 0x9CACB3;
    public static Image[] bgImages;
    public static boolean transitioning = false;
    public static boolean transitionOut = false;
    public static int transitionTimer = 0;
    public static int bgIndex = 0;
    public static boolean pendingLoad = false;
    public static boolean gameStarted = false;
    public static int pulseStep = 1;
    public static int pulse = 0;
    public static boolean mapMode = false;
    public static boolean soundOn = false;
    public static boolean subMenuOpen = false;
    public static int selIndex = 0;
    public static boolean animating = false;
    public static int prevIndex = 0;
    public static int animStep = 0;
    public static int animLength = 8;
    public static boolean animForward = false;
    public boolean introRunning = true;
    public boolean splashRunning = true;
    private static final int SPLASH_PAUSE_MS = 1500;
    public boolean bootScreen = false;
    public int introFrame = 0;
    public int splashFrame = 0;
    public long lastTickMs = 0L;
    public static Image[] splashImages;
    public static b splashAnim;
    public static int splashPos = 0;
    public static int savedSetting = 0;
    public int progressPct = 0;
    public static boolean gameInProgress = false;
    public int splashCount = 0;
    public String waitDots = "";
    public static int savedSlot = -1;
    public static boolean nameInputOpen = false;
    public static boolean codeInputOpen = false;
    public int lastKey = -100;
    public l nameInput;
    public k codeInput;
    public static Image[] wapImages;
    public boolean hasWapLink = true;
    public String[] wapLinks;
    public boolean wapLinkOpened = false;
    private static final int LINK_SOFT_PLAY = 3, LINK_SOFT_BACK = 0, LINK_SOFT_CANCEL = 2;
    public int wapIndex = 0;
    public int wapCount = 0;
    public static f gameView = null;
    public int blinkCounter = 0;
    public boolean cheatActive = false;
    public boolean cheatMsgShow = false;
    public boolean cheatOn = false;
    private static final String CHEAT_CODE = "5562350";
    public StringBuffer keyBuffer = new StringBuffer();
    public static Image splashLogo;
    public boolean running = true;
    public boolean needsRepaint;
    public static int lastKeyCode = 0;
    public static boolean keyPending = false;
    public static boolean keyReleasePending = false;
    public static i currentMenu;
    public static g campaignScreen;
    public static i rootMenu;
    public static i gameMenu;
    public static i pauseMenu;
    public static i pauseOptionsMenu;
    public static i helpMenu;
    public static i optionsMenu;
    public static g exitScreen;
    public static g aboutScreen;
    public static g exitConfirmScreen;
    public static j playItem;
    public static j helpItem1;
    public static j helpItem2;
    public static j helpItem3;
    public static j helpItem4;
    public static j helpItem5;
    public static j continueItem;
    public static j quitGameItem;
    public static j optionsItem;
    public static j pauseOptionsItem;
    public static j resetItem;
    public static j helpItem;
    public static j aboutItem;
    public static j scoresItem;
    public static i mapMenu;
    public static j mapItem1;
    public static j mapItem2;
    public static j mapItem3;
    public static j mapItem4;
    public static j mapItem5;
    public static j soundItem;
    public static j clearItem;
    public static j difficultyItem;
    public static j quitItem;
    public static g restartScreen;
    public static g clearScreen;
    public static g quitGameScreen;
    public static g helpScreen1;
    public static g helpScreen2;
    public static g helpScreen3;
    public static g helpScreen4;
    public static g helpScreen5;
    public static g nameScreen;
    public static g stageScreen1;
    public static g stageScreen2;
    public static g stageScreen3;
    public static g stageScreen4;
    public static g stageScreen5;
    public static g tempScreen;
    public static j wapItem;
    public static j exitItem;
    public static j musicItem;
    public static j vibrateItem;
    public static i slotMenu;
    public static j[] slotItems;
    public static j slotItem;
    public static i levelMenu;
    public static g submitScreen;
    public static g sendingScreen;
    public static g savedScreen;
    public static g failScreen;
    public static g resetScreen;
    public static Random random = new Random();
    public static byte currentMusic = -1;
    public static Player player = null;
    public e worker;
    private Thread workerThread;
    public String inputText;
    public volatile boolean inputPending = false;

    private static final long FRAME_DELAY = 50L;
    private static final long PLAY_TICK_MS = 300L;

    // action codes returned by mapKey
    private static final int KEY_FIRE = 299, KEY_UP = 300, KEY_DOWN = 301, KEY_LEFT = 302, KEY_RIGHT = 303;
    private static final int KEY_SOFT_LEFT = 304, KEY_SOFT_RIGHT = 305, KEY_CLEAR = 306;

    public MainCanvas(Yamakasi midlet) {
        setFullScreenMode(true);
        String versionLabel = " : " + midlet.getAppProperty("MIDlet-Version") + " ";
        MainCanvas.midlet = midlet;
        instance = this;
        midlet.display.setCurrent(this);
        try {
            splashLogo = Image.createImage(this.getClass().getResourceAsStream("s.png"));
        } catch (Exception e) {
        }
        if (splashLogo != null)
            gameState = STATE_SPLASH;
        else
            startSplash();
        lastTickMs = System.currentTimeMillis();
        gameView = new f(MainCanvas.midlet, 240, 320);
        menuState = 0;
        nameInputOpen = false;
        codeInputOpen = false;
        gameThread = new Thread() {
            private long lastStart;
            public long elapsed;

            public final void run() {
                // lastStart is set again a few lines below, so the first frame's timing is
                // measured from the start of the loop.
                lastStart = System.currentTimeMillis() - 100L;
                needsRepaint = true;
                lastTickMs = System.currentTimeMillis();
                lastStart = System.currentTimeMillis();
                while (running) {
                    // While the canvas is hidden the loop only polls every 500 ms; needsRepaint is
                    // true only on the first hidden pass, so the music stop and key reset in
                    // updateMusicState run once.
                    if (!isShown()) {
                        if (needsRepaint)
                            updateMusicState();
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException ex) {
                        }
                        continue;
                    }

                    elapsed = System.currentTimeMillis() - lastStart;
                    // Menus and the splash keep a fixed 50 ms frame. During play, while
                    // gameView.aj is set, frames are slowed to 300 ms.
                    if (gameState != STATE_GAMEPLAY) {
                        try {
                            // Sleeps only for the rest of the frame; a frame that has already
                            // taken longer runs the next one straight away.
                            if (FRAME_DELAY - elapsed > 0L)
                                Thread.sleep(FRAME_DELAY - elapsed);
                        } catch (InterruptedException ex) {
                        }
                    } else if (gameView.aj) {
                        try {
                            if (PLAY_TICK_MS - elapsed > 0L)
                                Thread.sleep(PLAY_TICK_MS - elapsed);
                        } catch (InterruptedException ex) {
                        }
                    } else {
                        try {
                            if (elapsed < FRAME_DELAY) {
                                Thread.sleep(FRAME_DELAY - elapsed);
                                // After a short frame, elapsed is raised to the full frame time,
                                // so any reader sees no frame shorter than 50 ms.
                                elapsed = FRAME_DELAY;
                            }
                        } catch (InterruptedException ex) {
                        }
                    }
                    lastStart = System.currentTimeMillis();
                    needsRepaint = true;
                    // The logo stays up for SPLASH_PAUSE_MS, then the boot animation starts and
                    // the logo image is dropped.
                    if (gameState == STATE_SPLASH) {
                        if (System.currentTimeMillis() - lastTickMs > SPLASH_PAUSE_MS) {
                            gameState = STATE_MENU;
                            startSplash();
                            lastTickMs = System.currentTimeMillis();
                            splashLogo = null;
                        }
                    } else if (!bootScreen) {
                        if (introRunning) {
                            runIntro(introFrame);
                            // six loading stages follow the splash images
                            if (!splashRunning && ++introFrame > 6 + splashCount)
                                introRunning = false;
                            // Keys pressed during loading are dropped, so they cannot act on menus
                            // that are not built yet.
                            keyPending = false;
                            keyReleasePending = false;
                        }
                        if (splashRunning && System.currentTimeMillis() - lastTickMs > SPLASH_PAUSE_MS) {
                            // Splash images change every SPLASH_PAUSE_MS; splashRunning clears
                            // after the last image and loading goes on.
                            if (splashFrame + 1 >= splashCount)
                                splashRunning = false;
                            else
                                splashFrame++;
                            lastTickMs = System.currentTimeMillis();
                        }
                    } else {
                        // The boot animation has played every frame, so the splash images are
                        // loaded; if that fails, the splash image phase is skipped.
                        if (splashPos >= splashAnim.d_3[0].length) {
                            splashImages = loadImages("/s", false);
                            if (splashImages == null)
                                splashRunning = false;
                            else
                                splashCount = splashImages.length;
                            bootScreen = false;
                        }
                        // The splash timer starts from the last boot frame, so the first splash
                        // image gets the full pause.
                        lastTickMs = System.currentTimeMillis();
                    }
                    if (introFrame > 6 + splashCount) {
                        if (keyPending) {
                            // musicDirty is cleared when the canvas is hidden; the first key
                            // pressed afterwards starts the music again.
                            if (!musicDirty) {
                                playMusic(soundOn ? f.w : 0);
                                musicDirty = true;
                            }
                            handleKey();
                            keyPending = false;
                        }
                        updateScreen();
                        // Release handling runs after updateScreen, so a press and its release
                        // seen in the same frame both take effect in order.
                        if (keyReleasePending) {
                            handleMenuKey();
                            keyReleasePending = false;
                        }
                    }
                    repaint();
                    serviceRepaints();
                }
                // The app closes only from this thread, once running is false; quitGame saves
                // before that flag is cleared.
                MainCanvas.midlet.destroyApp(true);
                MainCanvas.midlet.notifyDestroyed();
            }
        };
        gameThread.start();
    }

    /**
     * Called when the canvas stops being shown. It stops the music, ends any held key, and picks
     * the resume flag soundOn from the play state. In one play state it also switches to the pause
     * menu.
     */
    public final void updateMusicState() {
        // Before loading ends there are no menus or music, so only the key state is reset.
        if (introFrame > 6 + splashCount) {
            stopMusic();
            // Ends a key that was still held when the canvas lost focus; the release is handled at
            // once because the game loop is not running its normal frames.
            keyReleased(lastKeyCode);
            if (lastKeyCode != 0)
                handleMenuKey();
            musicDirty = false;
            if (gameState == STATE_GAMEPLAY) {
                if (f.p != 3) {
                    if (f.p == 2)
                        soundOn = f.g_7;
                    else
                    if (f.p == 5)
                        soundOn = true;
                    else
                    if (f.p == 1 && (f.q == 5 || f.q == 3 || f.q == 6 || f.q == 1))
                        soundOn = true;
                    else {
                        soundOn = true;
                        gameState = STATE_MENU;
                        gameStarted = true;
                        setScreen(pauseMenu, null, 0);
                    }
                } else
                    soundOn = false;
            } else
                soundOn = currentMenu == pauseMenu;
        }
        // Passing 0 stops any vibration still running.
        midlet.display.vibrate(0);
        needsRepaint = false;
        // -100 marks "no key"; mapKey returns it unchanged, so it matches no action.
        lastKeyCode = -100;
        lastKey = -100;
        keyPending = false;
        keyReleasePending = false;
    }

    public final void hideNotify() {
    }

    /**
     * Coming back to a menu clears stale key state so that a key held across the switch does not
     * act.
     */
    public final void showNotify() {
        needsRepaint = true;
        if (gameState == STATE_MENU) {
            lastKeyCode = -100;
            keyPending = false;
            keyReleasePending = false;
            if (currentMenu != null)
                currentMenu.g();
        }
    }

    /**
     * The record is saved before running is cleared, because the game loop ends the app as soon as
     * it sees that flag.
     */
    private void quitGame() {
        saveRecord();
        running = false;
        stopMusic();
    }

    public final void updateScreen() {
        // Text input is fed the held key every frame, which presumably gives key repeat; lastKey
        // is -100 when no key is held.
        if (nameInputOpen)
            nameInput.b(lastKey);
        if (codeInputOpen)
            codeInput.b(lastKey);
        if (currentMenu == sendingScreen) {
            // Waiting dots cycle from one to four and then empty.
            waitDots = waitDots + ".";
            if (waitDots.compareTo(".....") == 0)
                waitDots = "";
        }
        // inputPending is set from the worker thread by setInputText, so the result screen is
        // chosen here on the game thread. Only an exact match with the success reply counts as
        // saved.
        if (inputPending) {
            currentMenu = inputText.compareTo("INF/Wynik zostal wprowadzony.") == 0 ? savedScreen : failScreen;
            currentMenu.f();
            inputPending = false;
        }
        if (gameState == STATE_MENU) {
            if (!transitioning) {
                currentMenu.a_3();
                return;
            }
            // A screen transition takes 6 frames on top of the frame that starts it; the menu is
            // not updated until it ends.
            if (transitionTimer < 6) {
                transitionTimer++;
                return;
            }
            transitionTimer ^= transitionTimer;
            transitioning = false;
            // Each transition flips between the two backgrounds.
            bgIndex ^= 1;
            // pendingLoad starts play only after the slide has ended.
            if (pendingLoad) {
                pendingLoad = false;
                f.a(1);
                gameInProgress = true;
                gameState = STATE_GAMEPLAY;
                gameStarted = true;
                gameView.b_3(f.a_4(), 0);
            }
        } else
            gameView.e();
    }

    public final void keyPressed(int keyCode) {
        // Only the first press in a frame is kept for handleKey; later presses before the game loop
        // handles it are ignored there, but the code buffer and text input below see each key.
        if (!keyPending) {
            keyPending = true;
            lastKeyCode = keyCode;
        }
        cheatMsgShow = false;
        if (cheatActive)
            cheatActive = false;
        // keyBuffer keeps the last CHEAT_CODE.length() digits as a sliding window.
        if (keyBuffer.toString().length() >= CHEAT_CODE.length())
            keyBuffer.delete(0, 1);
        // POUND appends "*" and STAR appends "#"; this mapping stays as written, since CHEAT_CODE
        // holds digits only.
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
        // Entering the code toggles cheatOn and shows a message; the window is not cleared, so
        // another digit is needed before it matches again.
        if (keyBuffer.toString().equals(CHEAT_CODE)) {
            cheatActive = !cheatActive;
            if (!cheatOn)
                enableCheat();
            else
                disableCheat();
        }
        // Text input sees the raw key code, which mapKey would otherwise turn into directions.
        if (nameInputOpen || codeInputOpen)
            lastKey = keyCode;
    }

    public final void keyReleased(int keyCode) {
        // Only the first release in a frame is handled, to match keyPressed.
        if (!keyReleasePending) {
            keyReleasePending = true;
            if (nameInputOpen) {
                nameInput.b();
                lastKey = -100;
            }
            if (codeInputOpen) {
                codeInput.b();
                lastKey = -100;
            }
        }
    }

    /**
     * Runs on the game thread for the key saved by keyPressed. In menus it walks screens and
     * settings; during play the key goes to f.b. Every menu branch returns, so later checks see no
     * other screen.
     */
    public final void handleKey() {
        int key = mapKey(lastKeyCode);
        if (gameState == STATE_MENU) {
            // Keys are ignored while the background slides.
            if (transitioning)
                return;
            // accepting on the WAP link screen opens the link and closes the game
            if ((menuState == 101 || menuState == 102) && (key == KEY_FIRE || key == KEY_SOFT_LEFT)) {
                if (wapLinks[wapIndex] != null) {
                    wapLinkOpened = true;
                    quitGame();
                }
                return;
            }
            if (menuState == 101 || menuState == 102) {
                if (wapImages[wapIndex] != null && key == KEY_LEFT)
                    wapIndex = (wapIndex > 0 ? wapIndex : wapCount) - 1;
                if (key == KEY_RIGHT)
                    wapIndex = wapIndex < wapCount - 1 ? wapIndex + 1 : 0;
                if (menuState == 101) {
                    if (key == KEY_SOFT_RIGHT) {
                        transitioning = true;
                        transitionOut = true;
                        transitionTimer ^= transitionTimer;
                        menuState = 0;
                        currentMenu = rootMenu;
                        currentMenu.f();
                    }
                    return;
                }
                if (menuState == 102) {
                    if (key == KEY_SOFT_RIGHT)
                        quitGame();
                    return;
                }
            }
            if (nameInputOpen) {
                // Soft right on an empty name leaves input and goes back to the record view. With
                // text entered, soft right goes to the input as a key, which presumably deletes a
                // character.
                if (key == KEY_SOFT_RIGHT && nameInput.a_2.length() == 0) {
                    nameInput.e = 0;
                    nameInput.f = 0;
                    nameInputOpen = false;
                    subMenuOpen = true;
                    currentMenu = mapMenu;
                    currentMenu.f();
                    return;
                }
                if (key == KEY_SOFT_LEFT) {
                    // A name must not be empty before it is sent.
                    if (nameInput.a_2.length() == 0)
                        return;
                    nameInputOpen = false;
                    currentMenu = sendingScreen;
                    currentMenu.f();
                    startWorker();
                    return;
                }
                nameInput.a_2(lastKeyCode);
                currentMenu.f();
                return;
            }
            if (codeInputOpen) {
                if (key == KEY_SOFT_RIGHT && codeInput.a_2.length() == 0) {
                    codeInputOpen = false;
                    codeInput.e = 0;
                    codeInput.f = 0;
                    currentMenu = gameMenu;
                    currentMenu.f();
                    return;
                }
                if (key == KEY_SOFT_LEFT) {
                    codeInputOpen = false;
                    currentMenu = gameMenu;
                    currentMenu.f();
                    return;
                }
                codeInput.a_2(lastKeyCode);
                currentMenu.f();
                return;
            }
            if (key == KEY_LEFT) {
                if (currentMenu == mapMenu && mapMode) {
                    if (subMenuOpen) {
                        if (!animating) {
                            prevIndex = selIndex;
                            selIndex--;
                            if (selIndex < 0) {
                                // Stepping left from 0 wraps to the last entry, which is index
                                // length in zone 1 because of the extra entry and length-1 in
                                // other zones.
                                selIndex = f.e_9[f.r].length;
                                if (f.r != 1)
                                    selIndex--;
                            }
                            animating = true;
                            animStep = animLength;
                            animForward = false;
                            return;
                        }
                    } else {
                        // Zone order 1, 4, 2 one way and 1, 2, 4 the other; any other zone moves
                        // to 2 on left or to 1 on right.
                        f.a(f.a_4() == 1 ? 4 : f.a_4() == 2 ? 1 : 2);
                        rebuildMapMenu();
                    }
                    return;
                }
                if (currentMenu == optionsMenu || currentMenu == pauseOptionsMenu) {
                    j item = currentMenu.a_2();
                    if (item == musicItem) {
                        if (musicItem.e == 1) {
                            musicItem.e = 0;
                            stopMusic();
                        } else {
                            musicItem.e = 1;
                            playMusic(currentMenu == pauseOptionsMenu ? f.w : 0);
                        }
                    }
                    if (item == difficultyItem) {
                        // Difficulty cycles through 0..2, and its value also picks the in-game
                        // music track.
                        if (--difficultyItem.e < 0)
                            difficultyItem.e = 2;
                        f.w = difficultyItem.e;
                        if (currentMenu == pauseOptionsMenu)
                            playMusic(f.w);
                        saveRecord();
                        return;
                    }
                    if (item == vibrateItem) {
                        // Setting value 0 means vibration on, so turning it on gives a short buzz
                        // as confirmation.
                        if (vibrateItem.e == 1) {
                            vibrateItem.e = 0;
                            vibrate();
                        } else
                            vibrateItem.e = 1;
                        saveRecord();
                    }
                    if (item == soundItem) {
                        boolean enabled;
                        // soundItem value 0 means f.h_3 is true; the same mapping is used when the
                        // item is built.
                        if (soundItem.e == 1) {
                            soundItem.e = 0;
                            enabled = true;
                        } else {
                            soundItem.e = 1;
                            enabled = false;
                        }
                        f.h_3 = enabled;
                    }
                    saveRecord();
                    return;
                }
            }
            if (key == KEY_RIGHT) {
                if (currentMenu == mapMenu && mapMode) {
                    if (subMenuOpen) {
                        if (!animating) {
                            prevIndex = selIndex;
                            selIndex++;
                            // In zone 1 the list has one more entry than e_9[1], so the wrap point
                            // moves up by one; stepping past the last entry returns to 0.
                            if (selIndex == f.e_9[f.r].length + (f.r == 1 ? 1 : 0))
                                selIndex ^= selIndex;
                            animating = true;
                            animStep = animLength;
                            animForward = true;
                            return;
                        }
                    } else {
                        f.a(f.a_4() == 1 ? 2 : f.a_4() == 2 ? 4 : 1);
                        rebuildMapMenu();
                    }
                    return;
                }
                if (currentMenu == optionsMenu || currentMenu == pauseOptionsMenu) {
                    j item = currentMenu.a_2();
                    if (item == musicItem) {
                        if (musicItem.e == 1) {
                            musicItem.e = 0;
                            stopMusic();
                        } else {
                            musicItem.e = 1;
                            playMusic(currentMenu == pauseOptionsMenu ? f.w : 0);
                        }
                    }
                    if (item == difficultyItem) {
                        if (++difficultyItem.e >= 3)
                            difficultyItem.e = 0;
                        f.w = difficultyItem.e;
                        if (currentMenu == pauseOptionsMenu)
                            playMusic(f.w);
                        saveRecord();
                        return;
                    }
                    if (item == vibrateItem) {
                        if (vibrateItem.e == 1) {
                            vibrateItem.e = 0;
                            vibrate();
                        } else
                            vibrateItem.e = 1;
                        saveRecord();
                    }
                    if (item == soundItem) {
                        boolean enabled;
                        if (soundItem.e == 1) {
                            soundItem.e = 0;
                            enabled = true;
                        } else {
                            soundItem.e = 1;
                            enabled = false;
                        }
                        f.h_3 = enabled;
                    }
                    saveRecord();
                    return;
                }
            }
            if (key == KEY_SOFT_RIGHT) {
                // The campaign screen reached from the slot menu cannot be left with soft right.
                if (currentMenu == slotMenu && currentMenu.a_2 == campaignScreen)
                    return;
                if (currentMenu == slotMenu && currentMenu.a_2 == optionsMenu) {
                    transitioning = true;
                    transitionOut = true;
                    transitionTimer ^= transitionTimer;
                }
                // Soft right first closes the record detail view and only then leaves the map
                // menu.
                if (subMenuOpen) {
                    subMenuOpen = false;
                    mapMenu.d();
                    return;
                }
                if (currentMenu == mapMenu || currentMenu == restartScreen) {
                    transitioning = true;
                    transitionOut = true;
                    transitionTimer ^= transitionTimer;
                }
                if (currentMenu != rootMenu && currentMenu != pauseMenu) {
                    if (currentMenu instanceof g) {
                        if (currentMenu == stageScreen1 || currentMenu == stageScreen2 || currentMenu == stageScreen3
                                || currentMenu == stageScreen4 || currentMenu == stageScreen5) {
                            transitioning = true;
                            transitionOut = true;
                            transitionTimer ^= transitionTimer;
                        }
                        if (currentMenu == aboutScreen && bgIndex != 0 || currentMenu.a_2 == helpMenu) {
                            transitioning = true;
                            transitionOut = true;
                            transitionTimer ^= transitionTimer;
                        } else if (!gameStarted && (currentMenu == clearScreen || currentMenu == resetScreen)) {
                            transitioning = true;
                            transitionOut = true;
                            transitionTimer ^= transitionTimer;
                        }
                        // Submit, fail and saved screens go back to the record view on soft right,
                        // and the sending screen ignores it while the worker runs.
                        if (currentMenu != submitScreen && currentMenu != failScreen && currentMenu != savedScreen) {
                            if (currentMenu == sendingScreen)
                                return;
                            if (currentMenu == resetScreen) {
                                // Reset and exit go back to the in-game or main menu depending on
                                // whether a game was started.
                                currentMenu.a_2 = gameStarted ? pauseOptionsMenu : optionsMenu;
                            } else
                            if (currentMenu == exitScreen) {
                                if (gameStarted) {
                                    currentMenu.a_2 = pauseMenu;
                                } else {
                                    transitioning = true;
                                    transitionOut = true;
                                    transitionTimer ^= transitionTimer;
                                    currentMenu.a_2 = rootMenu;
                                }
                            }
                            if (currentMenu == campaignScreen && bgIndex == 1) {
                                transitioning = true;
                                transitionOut = true;
                                transitionTimer ^= transitionTimer;
                            }
                            currentMenu.a(key);
                            return;
                        }
                        subMenuOpen = true;
                        currentMenu = mapMenu;
                        return;
                    }
                    if (currentMenu.a_2 != null)
                        currentMenu = currentMenu == mapMenu && mapMode ? levelMenu : currentMenu.a_2;
                    currentMenu.f();
                    return;
                }
                if (currentMenu == pauseMenu) {
                    // Soft right on the pause menu goes back to play.
                    gameState = STATE_GAMEPLAY;
                    return;
                }
                // On the root menu, soft right selects the last entry, which is exit.
                currentMenu.l = currentMenu.a.size() - 1;
                if (currentMenu.a()) {
                    // scroll so that the last entry stays above the soft key bar
                    int row = 0;
                    // Moves the list up one row height per pass until its bottom edge is above the
                    // soft-key icons; each pass sets n from the row count again and does not add
                    // to it. With a row height of 20 and 12 entries the list is 240 pixels tall.
                    while (currentMenu.n + currentMenu.a.size() * currentMenu.a_2().c_2 > 320 - hudImages[0].getHeight() - 2) {
                        currentMenu.n = 0 - row * currentMenu.a_2().c_2;
                        row++;
                    }
                }
                currentMenu.f();
                return;
            }
            if (key != KEY_FIRE && key != KEY_SOFT_LEFT) {
                if (subMenuOpen)
                    return;
                currentMenu.a(key);
                return;
            }
            if (currentMenu == slotMenu && (key == KEY_SOFT_LEFT || key == KEY_FIRE)) {
                // The chosen slot is applied before the campaign screen or options menu opens, and
                // is saved at once.
                setSlot(currentMenu.l);
                if (currentMenu.a_2 != optionsMenu) {
                    setScreen(campaignScreen, null, 0);
                } else
                if (currentMenu.a_2 == optionsMenu) {
                    // After a slot change from options, the game state is cleared and the options
                    // menu is shown with its selection kept, since index 100 means "keep".
                    d.g();
                    System.gc();
                    gameInProgress = false;
                    transitioning = true;
                    transitionOut = true;
                    transitionTimer ^= transitionTimer;
                    setScreen(currentMenu.a_2, null, 100);
                }
                saveRecord();
                return;
            }
            if (currentMenu == exitScreen) {
                quitGame();
                return;
            }
            if (currentMenu == submitScreen) {
                // The name box is filled with the last name entered before it opens.
                nameInput.f();
                for (int ci = 0; ci < f.b_13.length(); ci++)
                    nameInput.b(f.b_13.charAt(ci));
                nameInput.a_3();
                nameInputOpen = true;
                currentMenu = nameScreen;
                currentMenu.f();
                repaint();
                serviceRepaints();
                return;
            }
            if (subMenuOpen) {
                subMenuOpen = false;
                currentMenu = submitScreen;
                currentMenu.f();
                currentMenu.a_2 = mapMenu;
            }
            if (currentMenu == campaignScreen) {
                if (key != KEY_SOFT_LEFT && key != KEY_FIRE) {
                    if (key == KEY_SOFT_RIGHT)
                        musicItem.e = 0;
                } else {
                    // The first campaign screen asks about music: accept turns it on and starts
                    // the menu track.
                    musicItem.e = 1;
                    playMusic(0);
                    musicDirty = true;
                }
                if (bgIndex == 1) {
                    transitioning = true;
                    transitionOut = true;
                    transitionTimer ^= transitionTimer;
                }
                setScreen(rootMenu, null, 0);
                return;
            }
            if (currentMenu == resetScreen) {
                // Reset is confirmed, so the state is cleared and the matching options menu is
                // shown again.
                f.c();
                if (gameStarted) {
                    currentMenu.a_2 = pauseOptionsMenu;
                } else {
                    transitioning = true;
                    transitionOut = true;
                    transitionTimer ^= transitionTimer;
                    currentMenu.a_2 = optionsMenu;
                }
                setScreen(resetScreen.a_2, resetScreen.a_2.a_2, 0);
                return;
            }
            if (currentMenu == clearScreen) {
                f.a();
                if (gameStarted) {
                    currentMenu.a_2 = pauseOptionsMenu;
                } else {
                    transitioning = true;
                    transitionOut = true;
                    transitionTimer ^= transitionTimer;
                    currentMenu.a_2 = optionsMenu;
                }
                setScreen(clearScreen.a_2, clearScreen.a_2.a_2, 0);
                return;
            }
            if (currentMenu == quitGameScreen) {
                gameView.a(true, false);
                return;
            }
            j item = currentMenu.a_2();
            if (item == scoresItem) {
                mapMode = true;
                item.a(levelMenu);
                return;
            }
            if (item == playItem)
                mapMode = false;
            if (currentMenu == stageScreen1 || currentMenu == stageScreen3 || currentMenu == stageScreen4 || currentMenu == stageScreen5) {
                rebuildMapMenu();
                setScreen(mapMenu, gameMenu, 0);
                return;
            }
            if (currentMenu == stageScreen2) {
                // With a saved game, play asks first; with none, a new game starts at once.
                if (f.x != 0) {
                    restartScreen.d();
                    restartScreen.n = 0;
                    setScreen(restartScreen, restartScreen.a_2, 0);
                    return;
                }
                f.b();
                f.a(1);
                gameInProgress = true;
                gameState = STATE_GAMEPLAY;
                gameStarted = true;
                gameView.b_3(f.a_4(), 0);
                return;
            }
            if (currentMenu == restartScreen) {
                f.b();
                f.a(1);
                gameInProgress = true;
                gameState = STATE_GAMEPLAY;
                gameStarted = true;
                gameView.b_3(f.a_4(), 0);
                return;
            }
            if (item == null)
                return;
            if (currentMenu == levelMenu || currentMenu == gameMenu) {
                // In record mode mapItem2, 3 and 5 choose zones 1, 2 and 4 and open their record
                // list.
                if (mapMode) {
                    f.a(item == mapItem2 ? 1 : item == mapItem3 ? 2 : 4);
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer ^= transitionTimer;
                    rebuildMapMenu();
                    if (item == mapItem2)
                        item.a_2 = mapMenu;
                    item.a(mapMenu);
                    return;
                }
                if (item == mapItem1) {
                    f.a(0);
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer ^= transitionTimer;
                    setScreen(stageScreen1, stageScreen1.a_2, 0);
                    return;
                }
                if (item == mapItem2) {
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer ^= transitionTimer;
                    setScreen(stageScreen2, stageScreen1.a_2, 0);
                    return;
                }
                if (item == mapItem3) {
                    f.a(2);
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer ^= transitionTimer;
                    setScreen(stageScreen3, stageScreen3.a_2, 0);
                    return;
                }
                if (item == mapItem4) {
                    f.a(3);
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer ^= transitionTimer;
                    setScreen(stageScreen4, stageScreen4.a_2, 0);
                    return;
                }
                // Any other item here is mapItem5, which uses zone 4.
                f.a(4);
                transitioning = true;
                transitionOut = false;
                transitionTimer ^= transitionTimer;
                setScreen(stageScreen5, stageScreen5.a_2, 0);
                return;
            }
            if (currentMenu == mapMenu) {
                for (int ci = 0; ci < mapMenu.a.size(); ci++)
                    if (item == mapMenu.a.elementAt(ci)) {
                        if (mapMode) {
                            if (!subMenuOpen) {
                                selIndex = ci;
                                prevIndex = (ci > 0 ? ci : mapMenu.a.size()) - 1;
                                subMenuOpen = true;
                            }
                            return;
                        }
                        // Unlocked stages start at once; locked ones show a text whose id is 130
                        // plus the value in b_14.
                        if (item.a_3) {
                            gameInProgress = true;
                            gameState = STATE_GAMEPLAY;
                            gameStarted = true;
                            gameView.b_3(f.a_4(), ci);
                            return;
                        }
                        tempScreen = new g(130 + f.b_14[f.r][ci], mapMenu, animB, 1, 5, true);
                        setScreen(tempScreen, mapMenu, 0);
                        return;
                    }
            }
            if (currentMenu == pauseMenu) {
                if (item == continueItem) {
                    gameState = STATE_GAMEPLAY;
                    return;
                }
                item.a(pauseMenu);
                if (item == pauseOptionsItem) {
                    currentMenu.n = 0;
                    // Same limit as the soft-right scroll, but with a 10-pixel margin and
                    // one-pixel steps; n starts from 0 each time, so earlier scrolling does not
                    // build up.
                    while (currentMenu.n + currentMenu.a.size() * currentMenu.a_2().c_2 >= 320 - hudImages[0].getHeight() - 10)
                        currentMenu.n = currentMenu.n - 1;
                    currentMenu.f();
                    return;
                }
                // Quitting from pause tells the game to end; f.p=4 is set outside zone 1.
                if (item == quitItem) {
                    gameView.d();
                    gameState = STATE_GAMEPLAY;
                    if (f.r != 1)
                        f.p = 4;
                    return;
                }
                return;
            }
            if (currentMenu != pauseOptionsMenu && currentMenu != optionsMenu) {
                if (currentMenu == exitConfirmScreen || currentMenu == exitScreen) {
                    quitGame();
                    return;
                }
            } else {
                if (item == musicItem) {
                    if (musicItem.e == 1) {
                        musicItem.e = 0;
                        stopMusic();
                        return;
                    }
                    musicItem.e = 1;
                    playMusic(currentMenu == pauseOptionsMenu ? f.w : 0);
                    return;
                }
                if (item == difficultyItem) {
                    if (++difficultyItem.e >= 3)
                        difficultyItem.e = 0;
                    f.w = difficultyItem.e;
                    if (currentMenu == pauseOptionsMenu)
                        playMusic(f.w);
                    saveRecord();
                    return;
                }
                if (item == vibrateItem) {
                    if (vibrateItem.e == 1) {
                        vibrateItem.e = 0;
                        vibrate();
                    } else {
                        vibrateItem.e = 1;
                    }
                    saveRecord();
                    return;
                }
                if (item == soundItem) {
                    boolean enabled;
                    if (soundItem.e == 1) {
                        soundItem.e = 0;
                        enabled = true;
                    } else {
                        soundItem.e = 1;
                        enabled = false;
                    }
                    f.h_3 = enabled;
                    saveRecord();
                    return;
                }
                if (item == slotItem) {
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer ^= transitionTimer;
                    setScreen(slotMenu, optionsMenu, 0);
                    slotMenu.a_2 = optionsMenu;
                    return;
                }
                if (item == resetItem) {
                    if (currentMenu == pauseOptionsMenu) {
                        item.a(pauseOptionsMenu);
                        return;
                    }
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer ^= transitionTimer;
                    item.a(optionsMenu);
                    return;
                }
                if (item == clearItem) {
                    if (currentMenu == pauseOptionsMenu) {
                        transitioning = true;
                        transitionOut = false;
                        transitionTimer ^= transitionTimer;
                        item.a(pauseOptionsMenu);
                        return;
                    }
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer ^= transitionTimer;
                    item.a(optionsMenu);
                    return;
                }
            }
            if (currentMenu == helpMenu) {
                transitioning = true;
                transitionOut = false;
                transitionTimer ^= transitionTimer;
                item.a(helpMenu);
                return;
            }
            if (item == aboutItem || item == exitItem) {
                transitioning = true;
                transitionOut = false;
                transitionTimer ^= transitionTimer;
            }
            // item.a returns false when the item has no screen to open; those items are handled
            // here.
            if (!item.a(rootMenu)) {
                if (item == continueItem) {
                    // Resuming in zone 1 frees the menu backgrounds and changes to the game music.
                    if (gameInProgress && f.r == 1) {
                        releaseBackgrounds();
                        stopMusic();
                        playMusic(f.w);
                        gameState = STATE_GAMEPLAY;
                        return;
                    }
                    // Otherwise a saved game is loaded from slot f.x.
                    if (f.x != 0) {
                        gameInProgress = true;
                        gameState = STATE_GAMEPLAY;
                        f.ac = f.y;
                        releaseBackgrounds();
                        gameView.a_3(1, f.x);
                    }
                    return;
                }
                if (item == wapItem) {
                    transitioning = true;
                    transitionOut = false;
                    transitionTimer ^= transitionTimer;
                    menuState = 101;
                    return;
                }
                currentMenu.a(key);
            }
            return;
        }
        f.b(key);
    }

    public static void releaseBackgrounds() {
        bgImages = null;
        System.gc();
    }

    /**
     * Runs for a key release: menus get their release handling, and during play the key goes to
     * f.c.
     */
    public static void handleMenuKey() {
        int key = mapKey(lastKeyCode);
        if (gameState == STATE_MENU) {
            currentMenu.g();
            return;
        }
        f.c(key);
    }

    /**
     * Loading is spread across frames, one stage per frame after the splash images. Later stages
     * rely on earlier ones: menus need hudImages and the record, and items need the menus and
     * screens.
     */
    public final void runIntro(int stage) {
        if (stage == splashCount + 0) {
            hudImages = loadImages("/m", false);
            return;
        }
        if (stage == splashCount + 1) {
            bgImages = loadImagesPrealloc("/mm", false);
            loadRecord();
            return;
        }
        if (stage == splashCount + 2) {
            // The slot chosen in the saved record is applied; with none it falls back to 0.
            c.a(midlet, false);
            int slot = 0;
            if (savedSlot != -1)
                slot = savedSlot;
            c.a(midlet, slot);
            return;
        }
        if (stage == splashCount + 3) {
            rootMenu = new i(rowHeight, null);
            gameMenu = new i(rowHeight, rootMenu);
            optionsMenu = new i(rowHeight, rootMenu);
            helpMenu = new i(rowHeight, rootMenu);
            levelMenu = new i(rowHeight, rootMenu);
            pauseMenu = new i(1, null);
            pauseOptionsMenu = new i(1, pauseMenu);
            campaignScreen = new g(5, rootMenu, animB, 1, 5, false);
            exitScreen = new g(15, rootMenu, animB, 1, 5, false);
            submitScreen = new g(36, levelMenu, animB, 1, 5, false);
            sendingScreen = new g(41, levelMenu, animB, 1, 5, true);
            savedScreen = new g(38, rootMenu, animB, 1, 5, true);
            failScreen = new g(39, rootMenu, animB, 1, 5, true);
            exitConfirmScreen = new g(15, exitScreen, animB, 1, 5, true);
            aboutScreen = new g(14, rootMenu, animB, 1, 5, true);
            helpScreen1 = new g(111, helpMenu, animB, 1, 5, true);
            helpScreen2 = new g(112, helpMenu, animB, 1, 5, true);
            helpScreen3 = new g(113, helpMenu, animB, 1, 5, true);
            helpScreen4 = new g(114, helpMenu, animB, 1, 5, true);
            helpScreen5 = new g(115, helpMenu, animB, 1, 5, true);
            restartScreen = new g(105, optionsMenu, animB, 1, 5, true);
            clearScreen = new g(116, optionsMenu, animB, 1, 5, false);
            quitGameScreen = new g(46, pauseMenu, animB, 1, 5, false);
            nameScreen = new g(124, mapMenu, animB, 1, 5, true);
            resetScreen = new g(49, optionsMenu, animB, 1, 5, false);
            stageScreen1 = new g(125, gameMenu, animB, 1, 5, true);
            stageScreen2 = new g(126, gameMenu, animB, 1, 5, true);
            stageScreen3 = new g(127, gameMenu, animB, 1, 5, true);
            stageScreen4 = new g(128, gameMenu, animB, 1, 5, true);
            stageScreen5 = new g(129, gameMenu, animB, 1, 5, true);
            return;
        }
        if (stage == splashCount + 4) {
            slotMenu = new i(1, null);
            // One slot entry is made per value that c.a() gives, with text ids starting at 1000.
            slotItems = new j[c.a()];
            for (int ci = 0; ci < c.a(); ci++) {
                slotItems[ci] = new j(1000 + ci, null);
                slotMenu.a(slotItems[ci]);
            }
            return;
        }
        if (stage == splashCount + 5) {
            // With more than one slot and none saved, the player must choose before the campaign
            // screen.
            if (savedSlot == -1) {
                if (c.a() > 1) {
                    bgIndex = 1;
                    setScreen(slotMenu, campaignScreen, 0);
                    return;
                }
                bgIndex = 1;
                setScreen(campaignScreen, rootMenu, 0);
                return;
            }
            c.a(midlet, savedSlot);
            bgIndex = 1;
            setScreen(campaignScreen, rootMenu, 0);
            return;
        }
        if (stage == splashCount + 6) {
            // Splash images are no longer needed once loading ends.
            freeImages();
            continueItem = new j(27, null);
            playItem = new j(8, gameMenu);
            optionsItem = new j(9, optionsMenu);
            pauseOptionsItem = new j(9, pauseOptionsMenu);
            helpItem = new j(10, helpMenu);
            resetItem = new j(24, resetScreen);
            scoresItem = new j(26, levelMenu);
            aboutItem = new j(11, aboutScreen);
            quitItem = new j(146, null);
            if (hasWapLink)
                wapItem = new j(22, null);
            exitItem = new j(12, exitScreen);
            musicItem = new j(16, 19, 2);
            musicItem.e = 0;
            difficultyItem = new j(142, 143, 3);
            difficultyItem.e = f.w;
            vibrateItem = new j(17, 18, 2);
            vibrateItem.e = savedSetting;
            slotItem = new j(20, slotMenu);
            soundItem = new j(96, 18, 2);
            soundItem.e = f.h_3 ? 0 : 1;
            clearItem = new j(99, clearScreen);
            rootMenu.a(continueItem);
            rootMenu.a(playItem);
            // The link entry is added only if the app property and its image are both present.
            loadWapLink();
            if (hasWapLink)
                rootMenu.a(wapItem);
            rootMenu.a(optionsItem);
            rootMenu.a(scoresItem);
            rootMenu.a(helpItem);
            rootMenu.a(aboutItem);
            rootMenu.a(exitItem);
            helpItem1 = new j(106, helpScreen1);
            helpItem2 = new j(107, helpScreen2);
            helpItem3 = new j(108, helpScreen3);
            helpItem4 = new j(109, helpScreen4);
            helpItem5 = new j(110, helpScreen5);
            helpMenu.a(helpItem1);
            helpMenu.a(helpItem2);
            helpMenu.a(helpItem3);
            helpMenu.a(helpItem4);
            helpMenu.a(helpItem5);
            quitGameItem = new j(45, quitGameScreen);
            pauseMenu.a(continueItem);
            pauseMenu.a(pauseOptionsItem);
            pauseMenu.a(quitItem);
            pauseMenu.a(quitGameItem);
            pauseMenu.a(exitItem);
            // The restart screen is built again here so that going back from it leads to the game
            // menu.
            restartScreen = new g(105, gameMenu, animB, 1, 5, false);
            mapMenu = new i(1, gameMenu);
            mapItem1 = new j(51, mapMenu);
            mapItem2 = new j(52, mapMenu);
            mapItem3 = new j(53, mapMenu);
            mapItem4 = new j(54, mapMenu);
            mapItem5 = new j(55, mapMenu);
            gameMenu.a(mapItem1);
            gameMenu.a(mapItem2);
            gameMenu.a(mapItem3);
            gameMenu.a(mapItem4);
            gameMenu.a(mapItem5);
            levelMenu.a(mapItem2);
            levelMenu.a(mapItem3);
            levelMenu.a(mapItem5);
            optionsMenu.a(musicItem);
            pauseOptionsMenu.a(musicItem);
            pauseOptionsMenu.a(difficultyItem);
            optionsMenu.a(vibrateItem);
            pauseOptionsMenu.a(vibrateItem);
            if (c.a() > 1)
                optionsMenu.a(slotItem);
            optionsMenu.a(soundItem);
            pauseOptionsMenu.a(soundItem);
            optionsMenu.a(resetItem);
            pauseOptionsMenu.a(resetItem);
            optionsMenu.a(clearItem);
            codeInput = new k(20, 3);
            nameInput = new l(160);
        }
    }

    /**
     * Builds the map list for the current zone; the lock flags come from f.a_21, and in zone 1 an
     * extra entry is unlocked by any result in E, C, or a D time under 3600.
     */
    private static void rebuildMapMenu() {
        mapMenu.a.removeAllElements();
        mapMenu.m = 0;
        int zone = f.a_4();
        for (int ci = 0; ci < f.e_9[zone].length; ci++) {
            j item = new j(f.e_9[zone][ci] + 150, null);
            item.a_3 = f.a_21[zone][ci];
            mapMenu.a(item);
        }
        if (zone == 1) {
            j item = new j(117, null);
            item.a_3 = f.E > 0 || f.D < 3600 || f.C > 0;
            mapMenu.a(item);
        }
        mapMenu.d();
        // Keeps the selection inside the list when the new zone has fewer entries.
        if (mapMenu.l >= mapMenu.a.size())
            mapMenu.l = mapMenu.a.size() - 1;
    }

    public static void setScreen(i menu, i parent, int index) {
        currentMenu = menu;
        // index 100 keeps the current selection in place.
        if (index != 100)
            currentMenu.l = index;
        currentMenu.f();
    }

    private static void setSlot(int slot) {
        savedSlot = slot;
        // Picking the slot already in use changes nothing; any other slot reloads and refreshes
        // the screens that hold slot text.
        if (slot == c.a_9)
            return;
        c.a(midlet, slot);
        rootMenu.e();
        pauseMenu.e();
        exitConfirmScreen.e();
        campaignScreen.e();
        failScreen.e();
        submitScreen.e();
        savedScreen.e();
        sendingScreen.e();
    }

    /**
     * File layout: an int count, then for each image an int length and that many bytes; a length
     * of 0 or less leaves a null entry. Any failure gives null for the whole set.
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
                loadedCount ^= loadedCount;
                totalCount = count;
            }
            images = new Image[count];
            for (int ci = 0; ci < count; ci++) {
                int len;
                // A single bad image makes the whole load fail in the catch.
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

    public final Image[] loadImagesPrealloc(String path, boolean progress) {
        InputStream stream = null;
        DataInputStream dis = null;
        Image[] images;
        try {
            stream = this.getClass().getResourceAsStream(path);
            dis = new DataInputStream(stream);
            int count = dis.readInt();
            if (progress) {
                loadedCount ^= loadedCount;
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

    public final void startSplash() {
        // Builds the boot animation that is shown before the splash images.
        splashAnim = new b(midlet, "bpa", "bpb", 240, 320, null, 0, 0, false);
        bootScreen = true;
    }

    /**
     * Reads the WAP-LINK property: if it is missing there is no link entry; "NO" shows a
     * placeholder image with no accept action.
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
            wapImages[0] = Image.createImage(this.getClass().getResourceAsStream(wapLinks[0] == null ? "NoWapLink1.png" : "WapLink1.png"));
        } catch (Exception ex) {
        }
        if (wapImages[0] == null) {
            wapImages = null;
            hasWapLink = false;
            return;
        }
        wapCount = 1;
    }

    /**
     * Nulls each entry before dropping the array so the images can be collected.
     */
    private static void freeImages() {
        if (splashImages != null) {
            for (int ci = 0; ci < splashImages.length; ci++)
                splashImages[ci] = null;
            splashImages = null;
        }
        if (splashAnim != null)
            splashAnim = null;
    }

    private void enableCheat() {
        cheatOn = true;
        cheatMsgShow = true;
    }

    private void disableCheat() {
        cheatOn = false;
        cheatMsgShow = true;
    }

    private void setProgress(int done, int total, int scale) {
        // Integer division runs left to right, so the result is done*90/scale/total; with done=3,
        // scale=7, total=10 it is 270/7=38, then 38/10=3. The value lives only for the forced
        // repaint below and is reset to 0 straight after, so it offsets the next drawProgress call
        // only.
        progressPct = done * 90 / scale / total;
        repaint();
        serviceRepaints();
        progressPct = 0;
    }

    public final void paint(Graphics graphics) {
        if (gameState == STATE_SPLASH) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, 240, 320);
            if (splashLogo != null)
                graphics.drawImage(splashLogo, 120, 160, 3);
            return;
        }
        if (nameInputOpen) {
            if (bgImages != null) {
                if (bgImages[bgIndex] != null)
                    graphics.drawImage(bgImages[bgIndex], 0, 0, 20);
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
            nameInput.a(graphics);
            return;
        }
        if (codeInputOpen) {
            if (bgImages != null) {
                if (bgImages[bgIndex] != null)
                    graphics.drawImage(bgImages[bgIndex], 0, 0, 20);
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
            codeInput.a(graphics);
            return;
        }
        // Drawing moves from the loading screens to menus or play only after both the splash and
        // intro phases end.
        if (!splashRunning && !introRunning) {
            if (gameState == STATE_MENU) {
                // pulse bounces between 0 and 4, one step per painted frame.
                pulse += pulseStep;
                if (pulse > 4) {
                    pulse = 4;
                    pulseStep = -1;
                } else if (pulse < 0) {
                    pulse ^= pulse;
                    pulseStep = 1;
                }
                if (!transitioning) {
                    if (bgImages != null) {
                        if (bgImages[bgIndex] != null) {
                            graphics.drawImage(bgImages[bgIndex], 0, 0, 20);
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
                        if (currentMenu == mapMenu) {
                            // zone title text ids 51..55
                            int titleId = f.r == 0 ? 51 : f.r == 1 ? 52 : f.r == 2 ? 53 : f.r == 3 ? 54 : 55;
                            if (mapMode) {
                                graphics.drawImage(hudImages[8], 115 - hudImages[8].getWidth(),
                                        318 - hudImages[8].getHeight(), 0);
                                graphics.drawImage(hudImages[9], 125, 318 - hudImages[9].getHeight(), 0);
                                c.a(titleId, 120, gameView.a_12 * 320 / 100, graphics, 1, 1);
                            } else {
                                c.a(titleId, 120, gameView.b * 320 / 100, graphics, 1, 1);
                            }
                        }
                        if (currentMenu != pauseMenu && currentMenu != pauseOptionsMenu && currentMenu != quitGameScreen
                                && (currentMenu != exitScreen || !gameStarted) && (currentMenu != resetScreen || !gameStarted)) {
                            if (subMenuOpen) {
                                drawHud(graphics);
                            } else {
                                if (currentMenu == rootMenu)
                                    continueItem.a_3 = f.x != 0 || gameInProgress && f.v == 1;
                                else if (currentMenu == pauseMenu)
                                    continueItem.a_3 = true;
                                if (currentMenu != mapMenu)
                                    currentMenu.n = 8;
                                currentMenu.d();
                                if ((currentMenu.o & 8) != 0)
                                    currentMenu.a(graphics, 235, animA);
                                else
                                    currentMenu.a(graphics, 120, animA);
                            }
                        } else {
                            // in-game menus are drawn over the paused game
                            gameView.a(graphics);
                            continueItem.a_3 = true;
                            currentMenu.a(graphics, 120, animA);
                        }
                        if (currentMenu == sendingScreen)
                            c.a(37, 0, waitDots, 120, animA, 0, 0, graphics, 1);
                    }
                } else {
                    // transitionTimer runs 0..6, so the offset reaches 96 percent; the second
                    // background is drawn anchored at its right edge, so it slides in next to the
                    // first.
                    int transitionOffset = transitionTimer * 16;
                    if (transitionOut)
                        transitionOffset = 100 - transitionOffset;
                    int xOffset = 240 * transitionOffset / 100;
                    if (bgImages != null) {
                        graphics.setClip(0, 0, 240, 320);
                        if (bgImages[0] == null || bgImages[1] == null) {
                            graphics.setClip(0, 0, 240, 320);
                            graphics.setColor(bgColor);
                            graphics.fillRect(0, 0, 240, 320);
                        }
                        if (bgImages[0] != null)
                            graphics.drawImage(bgImages[0], xOffset, 0, 20);
                        if (bgImages[1] != null)
                            graphics.drawImage(bgImages[1], xOffset, 0, 24);
                    }
                }
            } else if (gameState == STATE_GAMEPLAY) {
                gameView.a(graphics);
            }
            if (cheatMsgShow) {
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                graphics.setClip(0, 0, 240, 320);
                // The cheat message blinks on every other frame and goes away after 10 frames.
                if (++blinkCounter % 2 == 0) {
                    c.a(cheatOn ? 42 : 43, 0, "", 120, 160, 0, 0, graphics, 1);
                    if (blinkCounter == 10) {
                        cheatMsgShow = false;
                        blinkCounter = 0;
                    }
                }
            }
        } else {
            if (bootScreen) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xff);
                // The last frame is held if paint runs more often than the game loop checks.
                int pos = splashPos < splashAnim.d_3[0].length ? splashPos : splashAnim.d_3[0].length - 1;
                splashAnim.a(0, pos, 120, 160, graphics);
                splashPos++;
                return;
            }
            if (splashImages != null) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xff);
                if (splashImages[splashFrame] != null)
                    graphics.drawImage(splashImages[splashFrame], 120, 160, 3);
            }
            if (splashFrame > 0)
                drawLoadBar(graphics, introFrame - splashCount + 2, 8);
        }
    }

    // details of the selected record; while animating, the previous record slides out line by line
    private static void drawHud(Graphics graphics) {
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
        // Zone 1 has one extra entry past the end of e_9[1], and its values come from the D, C and
        // E fields, not from b_15.
        if (f.r == 1 && selIndex >= f.e_9[1].length) {
            titleId = 117;
            time = f.D;
            stat1 = f.C;
            stat2 = f.E;
        } else {
            titleId = f.e_9[f.r][selIndex] + 150;
            time = f.b_15[f.r][selIndex][0];
            stat1 = f.b_15[f.r][selIndex][1];
            stat2 = f.b_15[f.r][selIndex][2];
        }
        int prevTitleId;
        int prevTime;
        int prevStat1;
        int prevStat2;
        if (f.r == 1 && prevIndex >= f.e_9[1].length) {
            prevTitleId = 117;
            prevTime = f.D;
            prevStat1 = f.C;
            prevStat2 = f.E;
        } else {
            prevTitleId = f.e_9[f.r][prevIndex] + 150;
            prevTime = f.b_15[f.r][prevIndex][0];
            prevStat1 = f.b_15[f.r][prevIndex][1];
            prevStat2 = f.b_15[f.r][prevIndex][2];
        }
        graphics.setClip(0, 0, 240, 320);
        int lineGap = c.a(0);
        int lineHeight = c.a(1);
        // a_12 is taken as a percent of the 320-pixel screen height; 25 would put the title at 80
        // pixels plus three line gaps.
        int top = 320 * gameView.a_12 / 100 + lineGap * 3;

        if (animating) {
            animStep--;
            // animStep runs down from animLength to -5, so the whole slide lasts animLength+5
            // frames before animating clears; the nested checks stop drawing the lines whose turn
            // has not come.
            if (animStep + 5 > 0) {
                int prevY = top + lineGap + (lineHeight << 3);
                // Each line's slide starts one step later than the line below it; with
                // animLength=8 and animStep=5 the last line gives (8-5-6)*10/8=-3, then
                // -240*-3/8=90, which clamps to 0, so that line has not moved yet.
                int prevX = -240 * ((animLength - animStep - 6) * 10 / animLength) / animLength;
                // The incoming value is drawn 240 pixels behind the departing one, so the two
                // slide as a pair; it is clamped to 0 once it reaches its place.
                stat2Offset = prevX + 240;
                if (prevX > 0)
                    prevX ^= prevX;
                if (stat2Offset < 0)
                    stat2Offset ^= stat2Offset;
                // Moving backwards mirrors both offsets, so the records slide the other way.
                if (!animForward) {
                    prevX = -prevX;
                    stat2Offset = -stat2Offset;
                }
                c.a("" + prevStat2, 120 + prevX, prevY, 1, 0, graphics, 1);
                if (animStep + 5 > 0) {
                    prevY = top + lineGap + lineHeight * 7;
                    prevX = -240 * ((animLength - animStep - 5) * 10 / animLength) / animLength;
                    label3Offset = prevX + 240;
                    if (prevX > 0)
                        prevX ^= prevX;
                    if (!animForward) {
                        prevX = -prevX;
                        label3Offset = -label3Offset;
                    }
                    c.a(58, 120 + prevX, prevY, graphics, 1, 1);
                    if (animStep + 4 > 0) {
                        prevY = top + lineGap + lineHeight * 5;
                        prevX = -240 * ((animLength - animStep - 4) * 10 / animLength) / animLength;
                        stat1Offset = prevX + 240;
                        if (prevX > 0)
                            prevX ^= prevX;
                        if (!animForward) {
                            prevX = -prevX;
                            stat1Offset = -stat1Offset;
                        }
                        c.a("" + prevStat1, 120 + prevX, prevY, 1, 0, graphics, 1);
                        if (animStep + 3 > 0) {
                            prevY = top + lineGap + (lineHeight << 2);
                            prevX = -240 * ((animLength - animStep - 3) * 10 / animLength) / animLength;
                            label2Offset = prevX + 240;
                            if (prevX > 0)
                                prevX ^= prevX;
                            if (!animForward) {
                                prevX = -prevX;
                                label2Offset = -label2Offset;
                            }
                            c.a(57, 120 + prevX, prevY, graphics, 1, 1);
                            if (animStep + 2 > 0) {
                                prevY = top + lineGap + (lineHeight << 1);
                                prevX = -240 * ((animLength - animStep - 2) * 10 / animLength) / animLength;
                                timeOffset = prevX + 240;
                                if (prevX > 0)
                                    prevX ^= prevX;
                                if (!animForward) {
                                    prevX = -prevX;
                                    timeOffset = -timeOffset;
                                }
                                int prevMinutes = prevTime / 60;
                                int prevSeconds = prevTime % 60;
                                String prevTimeText = prevMinutes + ":";
                                if (prevSeconds < 10)
                                    prevTimeText = prevTimeText + "0";
                                c.a(prevTimeText + prevSeconds, 120 + prevX, prevY, 1, 0, graphics, 1);
                                if (animStep + 1 > 0) {
                                    prevY = top + lineGap + lineHeight;
                                    prevX = -240 * ((animLength - animStep - 1) * 10 / animLength) / animLength;
                                    label1Offset = prevX + 240;
                                    if (prevX > 0)
                                        prevX ^= prevX;
                                    if (!animForward) {
                                        prevX = -prevX;
                                        label1Offset = -label1Offset;
                                    }
                                    c.a(56, 120 + prevX, prevY, graphics, 1, 1);
                                    if (animStep > 0) {
                                        // The title line leads the slide with no clamp; it begins
                                        // moving on the first frame.
                                        prevX = -240 * ((animLength - animStep) * 10 / animLength) / animLength;
                                        titleOffset = prevX + 240;
                                        if (!animForward) {
                                            prevX = -prevX;
                                            titleOffset = -titleOffset;
                                        }
                                        c.a(prevTitleId, 120 + prevX, top, graphics, 1, 1);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                animating = false;
            }
        }
        c.a(titleId, 120 + titleOffset, top, graphics, 1, 1);
        int y = top + lineGap + lineHeight;
        c.a(56, 120 + label1Offset, y, graphics, 1, 1);
        int minutes = time / 60;
        int seconds = time % 60;
        String timeText = minutes + ":";
        if (seconds < 10)
            timeText = timeText + "0";
        timeText = timeText + seconds;
        y = y + lineHeight;
        c.a(timeText, 120 + timeOffset, y, 1, 0, graphics, 1);
        y = y + (lineHeight << 1);
        c.a(57, 120 + label2Offset, y, graphics, 1, 1);
        y = y + lineHeight;
        c.a("" + stat1, 120 + stat1Offset, y, 1, 0, graphics, 1);
        y = y + (lineHeight << 1);
        c.a(58, 120 + label3Offset, y, graphics, 1, 1);
        c.a("" + stat2, 120 + stat2Offset, y + lineHeight, 1, 0, graphics, 1);
        drawSideIcons(graphics, 3, 0);
        graphics.drawImage(hudImages[8], 115 - hudImages[8].getWidth(), 318 - hudImages[8].getHeight(), 0);
        graphics.drawImage(hudImages[9], 125, 318 - hudImages[9].getHeight(), 0);
    }

    /**
     * -100 skips an icon; the left icon sits at x 5 and the right icon ends at x 235.
     */
    public static final void drawSideIcons(Graphics graphics, int left, int right) {
        if (right != -100)
            graphics.drawImage(hudImages[right], 235 - hudImages[right].getWidth(),
                    318 - hudImages[right].getHeight(), 0);
        if (left != -100)
            graphics.drawImage(hudImages[left], 5, 318 - hudImages[left].getHeight(), 0);
    }

    public final void drawProgress(Graphics graphics, int y, int value, int total) {
        // A total of 0 or less would divide by zero.
        if (total <= 0)
            return;
        graphics.setColor(0xAAAAFF);
        graphics.fillRect(73, y - 1, 92, 7);
        graphics.setColor(0);
        graphics.fillRect(74, y, 90, 5);
        graphics.setColor(0x00AA60);
        graphics.setClip(74, y, progressPct + 90 * value / total, 5);
        for (int ci = 0; ci < 90; ci++) {
            graphics.setColor(0xFFFFFF + (ci * 0 / 90 << 16) + (ci * 0 / 90 << 8) + ci * 0 / 90);
            graphics.fillRect(74 + ci, y, 1, 5);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private static void drawLoadBar(Graphics graphics, int value, int total) {
        graphics.setColor(0x9BADBC);
        graphics.fillRect(64, 272, 112, 8);
        graphics.setColor(0x182A3C);
        graphics.fillRect(65, 273, 110, 6);
        // The clip width is value/total of 111 pixels in whole percent steps; value=4, total=8
        // gives 50*111/100=55 pixels, so only that part of the light fill below shows.
        graphics.setClip(64, 0, value * 100 / total * 111 / 100, 320);
        for (int step = 0; step < 100; step++) {
            graphics.setColor(208, 226, 244);
            graphics.fillRect(65, 273, 110, 6);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private void drawWapLink(Graphics graphics) {
        if (wapImages[wapIndex] != null)
            graphics.drawImage(wapImages[wapIndex], 120, 0, 17);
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
        // directions match too; 50, 52, 53, 54 and 56 are the digit keys.
        if (Math.abs(code) == 6)
            return KEY_SOFT_LEFT;
        if (Math.abs(code) == 7)
            return KEY_SOFT_RIGHT;
        if (Math.abs(code) == 8)
            return KEY_CLEAR;
        // During text input only the soft keys and clear are mapped, and digits pass through
        // unchanged.
        if (!nameInputOpen && !codeInputOpen) {
            if (Math.abs(code) == 5 || code == 53)
                return KEY_FIRE;
            if (Math.abs(code) == 1 || code == 50)
                return KEY_UP;
            if (Math.abs(code) == 2 || code == 56)
                return KEY_DOWN;
            if (Math.abs(code) == 3 || code == 52)
                return KEY_LEFT;
            if (Math.abs(code) == 4 || code == 54)
                return KEY_RIGHT;
        }
        return code;
    }

    /**
     * Record layout: vibrate setting, saved slot, then the rest from f.a; it must match
     * loadRecord. Only one record is kept, and the newest is replaced.
     */
    public static boolean saveRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(out);
        RecordStore rs = null;
        try {
            stream.writeInt(vibrateItem.e);
            stream.writeInt(savedSlot);
            boolean result = f.a(stream);
            rs = RecordStore.openRecordStore("Yamakasi", true);
            // The highest id is taken to be the only record.
            if (rs.getNumRecords() != 0)
                rs.deleteRecord(rs.getNextRecordID() - 1);
            byte[] data = out.toByteArray();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            stream.close();
            out.close();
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

    public static boolean loadRecord() {
        boolean result = false;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("Yamakasi", true);
            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(rs.getNextRecordID() - 1);
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                DataInputStream stream = new DataInputStream(in);

                savedSetting = stream.readInt();
                savedSlot = stream.readInt();
                result = f.a(stream);

                stream.close();
                in.close();
            }
        } catch (Exception ex) {
            result = false;
        } finally {
            try {
                // If opening failed, rs is null and this throw is caught here.
                rs.closeRecordStore();
            } catch (Exception ignored) {
                result = false;
            }
        }
        return result;
    }

    public static int randomRange(int min, int max) {
        // The range is inclusive; (0, 2) gives 0, 1 or 2. Math.abs of Integer.MIN_VALUE stays
        // negative, so in that one case the result can fall below min.
        return min + Math.abs(random.nextInt()) % (1 + max - min);
    }

    public static void playMusic(int musicId) {
        try {
            stopMusic();
            // The track is remembered even when music is off, so it can be started later.
            currentMusic = (byte) musicId;
            // musicItem value 0 means off; the volume is 20 times the value.
            if (musicItem.e <= 0)
                return;
            player = null;
            InputStream is = midlet.getClass().getResourceAsStream("/" + musicId + ".mid");
            player = Manager.createPlayer(is, "audio/midi");
            player.setLoopCount(-1);
            player.realize();
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null)
                vc.setLevel(20 * musicItem.e);
            player.start();
        } catch (Exception ex) {
            return;
        }
    }

    public static void stopMusic() {
        try {
            // The loop runs at most once, since player is cleared inside it.
            while (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
        } catch (MediaException ex) {
            return;
        }
    }

    public static void vibrate() {
        if (vibrateItem.e == 0)
            try {
                midlet.display.vibrate(50);
            } catch (Exception ignored) {
            }
    }

    private void startWorker() {
        f.b_13 = nameInput.a_2.toString();
        saveRecord();
        // The name is saved first, then sent from a separate thread, so the game loop keeps
        // running; the reply comes back through setInputText.
        String mapName = f.a_8(f.r, selIndex);
        worker = new e("MAXX3X/R/" + mapName);
        workerThread = new Thread(worker);
        workerThread.start();
    }

    /**
     * Called from the worker thread; updateScreen picks up inputPending on the next frame.
     */
    public final synchronized void setInputText(String text) {
        this.inputText = text;
        inputPending = true;
    }
}
