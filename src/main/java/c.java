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
public final class c {
    public static int a_9 = -1;
    public static Font d_2;
    // number of text sets, counted once
    private static int e_2;
    private static Hashtable b_2 = new Hashtable();
    private static final int[] COLOURS = { 0xFFFFFF, 0x182A3C, 0x5E6E78 };

    public static void a(MIDlet midlet, boolean large) {
        d_2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, large ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
    }

    // number of text sets shipped
    public static int a() {
        if (e_2 == 0) {
            InputStream is;
            while ((is = c.class.getResourceAsStream("/t" + e_2 + ".txt")) != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
                e_2++;
            }
        }
        return e_2;
    }

    public static void a(MIDlet midlet, int slot) {
        Hashtable texts = new Hashtable();
        try {
            InputStream is = midlet.getClass().getResourceAsStream("/t" + slot + ".txt");
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            StringBuffer line = new StringBuffer();
            int ch;
            do {
                ch = reader.read();
                if (ch != -1 && ch != '\n') {
                    if (ch != '\r')
                        line.append((char) ch);
                    continue;
                }
                String s = line.toString();
                int space = s.indexOf(' ');
                if (space > 0)
                    texts.put(Integer.valueOf(s.substring(0, space)), s.substring(space + 1));
                line.setLength(0);
            } while (ch != -1);
            reader.close();
        } catch (Exception ex) {
            System.out.println("texts: no set " + slot);
            return;
        }
        b_2 = texts;
        a_9 = slot;
    }

    // 0: gap between lines, 1: line height
    public static int a(int what) {
        return what == 0 ? 6 : d_2.getHeight();
    }

    // the text with this id; a missing one shows its id
    public static String b(int id) {
        String s = (String) b_2.get(Integer.valueOf(id));
        return s == null ? "#" + id : s;
    }

    // one part of a text split on '|'
    public static String b(int id, int part) {
        String s = b(id);
        int from = 0;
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

    public static void a(int id, int x, int y, Graphics graphics, int h, int v) {
        a(b(id, 0), x, y, h, v, graphics, 1);
    }

    public static void a(int id, int part, String suffix, int x, int y, int h, int v, Graphics graphics, int col) {
        a(b(id, part) + suffix, x, y, h, v, graphics, col);
    }

    public static void a(String s, int x, int y, int h, int v, Graphics graphics, int col) {
        graphics.setFont(d_2);
        graphics.setColor(COLOURS[col]);
        x -= h * d_2.stringWidth(s) / 2;
        y -= v * d_2.getHeight() / 2;
        graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
