import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Texts and the font. A text set (slot) is the file /t{slot}.txt, one text a line: its id, a
 * space, the text. A text may hold several parts split on '|'. Draw parameters: h is the
 * horizontal anchor (0 x is the left edge, 1 the centre, 2 the right edge), v the vertical one
 * (0 y is the top, 1 the middle), col the colour (0 light, 1 dark, 2 dimmed), part the part of
 * the text.
 */
public final class Texts {
    public static int loadedSlot = -1;
    public static Font font;
    // number of text sets, counted once
    private static int setCount;
    private static Hashtable textTable = new Hashtable();
    /**
     * The array is indexed by col: 0 light, 1 dark, 2 dimmed.
     */
    private static final int[] COLOURS = { 0xFFFFFF, 0x182A3C, 0x5E6E78 };

    public static void initFont(MIDlet midlet, boolean large) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, large ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
    }

    // number of text sets shipped
    public static int countSets() {
        // Counting happens on the first call only; while setCount is 0 it is tried again.
        if (setCount == 0) {
            InputStream is;
            // Sets are numbered from 0, and counting stops at the first missing number.
            while ((is = Texts.class.getResourceAsStream("/t" + setCount + ".txt")) != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
                setCount++;
            }
        }
        return setCount;
    }

    public static void load(MIDlet midlet, int slot) {
        Hashtable texts = new Hashtable();
        try {
            InputStream is = midlet.getClass().getResourceAsStream("/t" + slot + ".txt");
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            StringBuffer line = new StringBuffer();
            int ch;
            do {
                ch = reader.read();
                // Lines end at '\n'. '\r' is dropped so files with CR LF endings read the same.
                if (ch != -1 && ch != '\n') {
                    if (ch != '\r')
                        line.append((char) ch);
                    continue;
                }
                String s = line.toString();
                int space = s.indexOf(' ');
                // A line with no space, or one starting with a space, is skipped. An id that is
                // not a number makes the whole load fail.
                if (space > 0)
                    texts.put(Integer.valueOf(s.substring(0, space)), s.substring(space + 1));
                line.setLength(0);
            } while (ch != -1);
            reader.close();
        } catch (Exception ex) {
            System.out.println("texts: no set " + slot);
            return;
        }
        // Table and slot change only after a complete read; on failure the previous set stays.
        textTable = texts;
        loadedSlot = slot;
    }

    // 0: gap between lines, 1: line height
    public static int metric(int what) {
        // The gap between lines is 6 pixels.
        return what == 0 ? 6 : font.getHeight();
    }

    // the text with this id; a missing one shows its id
    public static String get(int id) {
        String s = (String) textTable.get(Integer.valueOf(id));
        // A missing text shows as "#" and its id, so it is visible on screen.
        return s == null ? "#" + id : s;
    }

    // one part of a text split on '|'
    public static String part(int id, int part) {
        String s = get(id);
        int from = 0;
        // Part n starts after the n-th '|'. For example, part 1 of "Off|On" is "On", and a part
        // beyond the last is "".
        for (int ci = 0; ci < part && from >= 0; ci++) {
            from = s.indexOf('|', from);
            if (from >= 0)
                from++;
        }
        if (from < 0)
            return "";
        int to = s.indexOf('|', from);
        return to < 0 ? s.substring(from) : s.substring(from, to);
    }

    public static void draw(int id, int x, int y, Graphics graphics, int h, int v) {
        draw(part(id, 0), x, y, h, v, graphics, 1);
    }

    public static void draw(int id, int part, String suffix, int x, int y, int h, int v, Graphics graphics, int col) {
        draw(part(id, part) + suffix, x, y, h, v, graphics, col);
    }

    public static void draw(String s, int x, int y, int h, int v, Graphics graphics, int col) {
        graphics.setFont(font);
        graphics.setColor(COLOURS[col]);
        // Shift by h halves of the width: 0 none, 1 half, 2 the whole width. The same is done for
        // v with the height, then the text is drawn from the top left.
        x -= h * font.stringWidth(s) / 2;
        y -= v * font.getHeight() / 2;
        graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
