import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Name entry. Letters are typed phone-style on the digit keys: pressing a key again cycles its
 * letters, a pause or another key moves on. Soft right or clear deletes. The text stops where the
 * box is full.
 */
public class NameEntry {
    public StringBuffer text = new StringBuffer();
    // key whose letters are cycling (0: none) and the letter reached
    public int cyclingKey;
    public int letter;
    // box width; title text id; frames since the last key was let go
    protected int boxWidth;
    protected int titleId = 124;
    private int idleFrames;
    /**
     * The index is the digit. Each key's letters come first, then the digit itself, and cycling
     * wraps back to the first.
     */
    private static final String[] KEYS = { " 0", ".-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
    // frames of the pause that moves on
    private static final int PAUSE = 15;

    public NameEntry(int width) {
        boxWidth = width;
    }

    public final void keyPressed(int keyCode) {
        // Key codes 7 and 8, of either sign, delete the last character.
        if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 8) {
            if (text.length() > 0)
                text.setLength(text.length() - 1);
            stopCycling();
            return;
        }
        if (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) {
            stopCycling();
            return;
        }
        String letters = KEYS[keyCode - Canvas.KEY_NUM0];
        // The same key again replaces the last character rather than adding one; cyclingKey is set
        // only after a letter was appended.
        if (keyCode == cyclingKey) {
            letter = (letter + 1) % letters.length();
            text.setCharAt(text.length() - 1, letters.charAt(letter));
        } else {
            stopCycling();
            // A new letter is added only if a widest letter still fits with the 8 pixel margin;
            // otherwise the key is dropped, and cycling is already stopped.
            if (Texts.font.stringWidth(text.toString() + "W") + 8 > boxWidth)
                return;
            append(letters.charAt(0));
            cyclingKey = keyCode;
        }
        idleFrames = 0;
    }

    public final void tick(int keyHeld) {
        // While any key is held (-100 means none) the pause never runs out.
        if (keyHeld != -100)
            idleFrames = 0;
        else if (cyclingKey != 0 && ++idleFrames > PAUSE)
            stopCycling();
    }

    public final void keyReleased() {
        idleFrames = 0;
    }

    public final void clear() {
        text.setLength(0);
        stopCycling();
    }

    public final void append(char ch) {
        text.append(ch);
    }

    // nothing is cycling: the next key adds a letter
    public final void stopCycling() {
        cyclingKey = 0;
        letter = 0;
    }

    public final void draw(Graphics graphics) {
        int lh = Texts.metric(1);
        Texts.draw(titleId, 120, 120, graphics, 1, 1);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(120 - boxWidth / 2, 140, boxWidth, lh + 8);
        graphics.setColor(0x182A3C);
        graphics.drawRect(120 - boxWidth / 2, 140, boxWidth, lh + 8);
        // The underscore shows only when no letter is cycling; a cycling letter is shown in its
        // place.
        Texts.draw(text.toString() + (cyclingKey == 0 ? "_" : ""), 124 - boxWidth / 2, 144, 0, 0, graphics, 1);
        MainCanvas.drawSideIcons(graphics, 3, 0);
    }
}
