import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text screen: one text wrapped to the screen. Information (back only) or a question (yes and
 * no soft keys; MainCanvas acts on the answer). Up and down scroll a text longer than the room; m
 * is the first line shown.
 */
public final class g extends i {
    // text id; anchor of the lines (see c); margin each side; information only
    private int b_4;
    private int d_4;
    private int e_4;
    private boolean c_4;
    private Vector f_4 = new Vector();
    // the text set the lines were wrapped from
    private int h_4;

    public g(int id, i parent, int y, int h, int margin, boolean info) {
        super(0, parent);
        b_4 = id;
        n = y;
        d_4 = h;
        e_4 = margin;
        c_4 = info;
        e();
    }

    public void a(int key) {
        // 305: soft right goes back
        if (key == 305) {
            MainCanvas.setScreen(a_2, null, 100);
            return;
        }
        super.a(key);
    }

    protected void b(int key) {
        m += key == 300 ? -1 : 1;
        d();
    }

    public void d() {
        int max = f_4.size() - (b() - n) / c.a(1);
        if (m > max)
            m = max;
        if (m < 0)
            m = 0;
    }

    // wraps the text again, as after a change of text set
    public void e() {
        f_4.removeAllElements();
        String text = c.b(b_4);
        int width = 240 - 2 * e_4;
        int start = 0;
        while (start < text.length()) {
            int end = text.length();
            while (c.d_2.substringWidth(text, start, end - start) > width) {
                int space = text.lastIndexOf(' ', end - 1);
                end = space > start ? space : end - 1;
            }
            f_4.addElement(text.substring(start, end));
            start = end;
            while (start < text.length() && text.charAt(start) == ' ')
                start++;
        }
        h_4 = c.a_9;
    }

    public void a(Graphics graphics, int x, int y) {
        if (h_4 != c.a_9)
            e();
        int lh = c.a(1);
        int top = y + n;
        int rows = (b() - top) / lh;
        // a text that fits is centred in the room
        if (f_4.size() < rows)
            top += (rows - f_4.size()) * lh / 2;
        for (int ci = m; ci < f_4.size() && ci - m < rows; ci++)
            c.a((String) f_4.elementAt(ci), x, top + (ci - m) * lh, d_4, 0, graphics, 1);
        if (c_4)
            MainCanvas.drawSideIcons(graphics, -100, 0);
        else
            MainCanvas.drawSideIcons(graphics, 3, 2);
    }
}
