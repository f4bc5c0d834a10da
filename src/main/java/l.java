import javax.microedition.lcdui.Graphics;

/**
 * Name entry. Letters are typed phone-style on the digit keys: pressing a key again cycles its
 * letters, a pause or another key moves on. Soft right or clear deletes. The text stops where the
 * box is full.
 */
public class l {
    public StringBuffer a_2 = new StringBuffer();
    // key whose letters are cycling (0: none) and the letter reached
    public int e;
    public int f;
    // box width; title text id; frames since the last key was let go
    protected int g;
    protected int h = 124;
    private int j_2;
    private static final String[] KEYS = { " 0", ".-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
    // frames of the pause that moves on
    private static final int PAUSE = 15;

    public l(int width) {
        g = width;
    }

    public final void a_2(int keyCode) {
        if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 8) {
            if (a_2.length() > 0)
                a_2.setLength(a_2.length() - 1);
            a_3();
            return;
        }
        if (keyCode < 48 || keyCode > 57) {
            a_3();
            return;
        }
        String letters = KEYS[keyCode - 48];
        if (keyCode == e) {
            f = (f + 1) % letters.length();
            a_2.setCharAt(a_2.length() - 1, letters.charAt(f));
        } else {
            a_3();
            if (c.d_2.stringWidth(a_2.toString() + "W") + 8 > g)
                return;
            b(letters.charAt(0));
            e = keyCode;
        }
        j_2 = 0;
    }

    public final void b(int keyHeld) {
        if (keyHeld != -100)
            j_2 = 0;
        else if (e != 0 && ++j_2 > PAUSE)
            a_3();
    }

    public final void b() {
        j_2 = 0;
    }

    public final void f() {
        a_2.setLength(0);
        a_3();
    }

    public final void b(char ch) {
        a_2.append(ch);
    }

    // nothing is cycling: the next key adds a letter
    public final void a_3() {
        e = 0;
        f = 0;
    }

    public final void a(Graphics graphics) {
        int lh = c.a(1);
        c.a(h, 120, 120, graphics, 1, 1);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(120 - g / 2, 140, g, lh + 8);
        graphics.setColor(0x182A3C);
        graphics.drawRect(120 - g / 2, 140, g, lh + 8);
        c.a(a_2.toString() + (e == 0 ? "_" : ""), 124 - g / 2, 144, 0, 0, graphics, 1);
        MainCanvas.drawSideIcons(graphics, 3, 0);
    }
}
