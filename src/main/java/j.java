import javax.microedition.lcdui.Graphics;

/**
 * Menu item: a text that opens a screen, or a setting whose value e is one of h_2 values, kept as
 * the parts of one text (see c).
 */
public final class j {
    public int e;
    public boolean a_3 = true;
    public int c_2;
    public i a_2;
    // label text id; values text id (-1: not a setting); number of values
    private int b_2;
    private int d_2 = -1;
    private int h_2;

    public j(int id, i target) {
        b_2 = id;
        a_2 = target;
        c_2 = c.a(1) + c.a(0);
    }

    public j(int id, int values, int count) {
        this(id, null);
        d_2 = values;
        h_2 = count;
    }

    // opens the target screen; false when the item has none
    public boolean a(i from) {
        if (a_2 == null)
            return false;
        MainCanvas.setScreen(a_2, from, 0);
        return true;
    }

    // draws the row at x, y with anchor h; a locked or empty item is dimmed
    public void a(Graphics graphics, int x, int y, int h, boolean selected) {
        int col = !a_3 ? 2 : selected ? 0 : 1;
        c.a(b_2, 0, d_2 < 0 ? "" : ": " + c.b(d_2, e % h_2), x, y, h, 0, graphics, col);
    }
}
