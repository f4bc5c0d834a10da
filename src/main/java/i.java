import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Menu: a list of items j. Flags in o: 8 draws the list right-aligned, 1 starts it below a title.
 * A held up or down key repeats after a short pause.
 */
public class i {
    public Vector a = new Vector();
    public int l;
    public int n;
    public int m;
    public int o;
    public i a_2;
    // key held (-100: none) and frames it has been held
    private int p = -100;
    private int q;

    public i(int o, i parent) {
        this.o = o;
        a_2 = parent;
        n = (o & 1) != 0 ? 40 : 8;
    }

    public final void a(j item) {
        a.addElement(item);
    }

    public void a(int key) {
        // 300 up, 301 down, as MainCanvas.mapKey gives them
        if (key == 300 || key == 301) {
            p = key;
            q = 0;
            b(key);
        }
    }

    // one step up or down
    protected void b(int key) {
        if (a.size() == 0)
            return;
        l = (l + (key == 300 ? a.size() - 1 : 1)) % a.size();
        d();
    }

    public final void a_3() {
        if (p != -100 && ++q > 8 && (q & 1) == 0)
            b(p);
    }

    public final void g() {
        p = -100;
    }

    public void a(Graphics graphics, int x, int y) {
        int h = c();
        int h2 = (o & 8) != 0 ? 2 : 1;
        for (int ci = m; ci < a.size() && n + (ci - m + 1) * h <= b(); ci++) {
            int top = y + n + (ci - m) * h;
            if (ci == l) {
                graphics.setColor(0x182A3C);
                graphics.fillRect(0, top, 240, h);
            }
            ((j) a.elementAt(ci)).a(graphics, x, top + c.a(0) / 2, h2, ci == l);
        }
        MainCanvas.drawSideIcons(graphics, 3, 0);
    }

    // true when the list is taller than the room above the soft keys
    public final boolean a() {
        return n + a.size() * c() > b();
    }

    public final j a_2() {
        return l >= 0 && l < a.size() ? (j) a.elementAt(l) : null;
    }

    public void d() {
        int rows = (b() - n) / c();
        if (l < m)
            m = l;
        if (l >= m + rows)
            m = l - rows + 1;
        if (m < 0)
            m = 0;
    }

    // items look their texts up as they are drawn; g keeps wrapped lines and redoes them
    public void e() {
    }

    public final void f() {
        p = -100;
        d();
    }

    // the bottom of the room above the soft keys
    protected static int b() {
        return 320 - MainCanvas.hudImages[0].getHeight() - 2;
    }

    private int c() {
        return a.size() == 0 ? c.a(1) + c.a(0) : ((j) a.elementAt(0)).c_2;
    }
}
