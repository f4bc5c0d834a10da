import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Yamakasi extends MIDlet {
    public Display display;

    protected void startApp() {
        // startApp runs again after a pause; the canvas is made only the first time.
        if (display != null)
            return;
        display = Display.getDisplay(this);
        new MainCanvas(this);
    }

    protected void pauseApp() {
    }

    /**
     * Runs when the game loop ends. If the player accepted the link screen, the link is handed to
     * the phone here, as the game closes.
     */
    public void destroyApp(boolean unconditional) {
        // Null if the MIDlet is destroyed before startApp made any canvas.
        MainCanvas canvas = MainCanvas.instance;
        if (canvas != null && canvas.wapLinkOpened)
            try {
                // Only the first link is requested, and any exception is swallowed so a refused
                // link never stops the close.
                platformRequest(canvas.wapLinks[0]);
            } catch (Exception ex) {
            }
    }
}
