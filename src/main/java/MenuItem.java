import javax.microedition.lcdui.Graphics;

/**
 * Menu item: a text that opens a screen, or a setting whose value is one of valueCount values,
 * kept as the parts of one text (see Texts).
 */
public final class MenuItem {
    public int value;
    public boolean enabled = true;
    public int height;
    public Menu screen;
    // label text id; values text id (-1: not a setting); number of values
    private int labelId;
    private int valuesId = -1;
    private int valueCount;

    public MenuItem(int id, Menu target) {
        labelId = id;
        screen = target;
        // A row is one text line plus the 6 pixel gap.
        height = Texts.metric(1) + Texts.metric(0);
    }

    public MenuItem(int id, int values, int count) {
        this(id, null);
        valuesId = values;
        valueCount = count;
    }

    // opens the target screen; false when the item has none
    public boolean open(Menu from) {
        if (screen == null)
            return false;
        MainCanvas.setScreen(screen, from, 0);
        return true;
    }

    // draws the row at x, y with anchor h; a locked or empty item is dimmed
    public void draw(Graphics graphics, int x, int y, int h, boolean selected) {
        int col = !enabled ? 2 : selected ? 0 : 1;
        // Only settings add ": " and a value part. The value is taken modulo valueCount so it
        // always names one of the parts. Colour 2 dims a disabled item.
        Texts.draw(labelId, 0, valuesId < 0 ? "" : ": " + Texts.part(valuesId, value % valueCount), x, y, h, 0, graphics, col);
    }
}
