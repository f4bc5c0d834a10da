import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Menu: a list of MenuItems. Flags in flags: 8 draws the list right-aligned, 1 starts it below a
 * title. A held up or down key repeats after a short pause.
 */
public class Menu {
    public Vector items = new Vector();
    public int selected;
    public int listY;
    public int firstRow;
    public int flags;
    public Menu parent;
    // key held (-100: none) and frames it has been held
    private int heldKey = -100;
    private int heldFrames;

    public Menu(int flags, Menu parentMenu) {
        this.flags = flags;
        parent = parentMenu;
        listY = (flags & 1) != 0 ? 40 : 8;
    }

    public final void add(MenuItem item) {
        items.addElement(item);
    }

    public void keyPressed(int key) {
        // up and down, as MainCanvas.mapKey gives them
        if (key == MainCanvas.KEY_UP || key == MainCanvas.KEY_DOWN) {
            heldKey = key;
            heldFrames = 0;
            step(key);
        }
    }

    // one step up or down
    protected void step(int key) {
        if (items.size() == 0)
            return;
        // Adding size - 1 steps back one without going negative. For example, with 5 items, up
        // from 0 gives 4.
        selected = (selected + (key == MainCanvas.KEY_UP ? items.size() - 1 : 1)) % items.size();
        scrollToSelection();
    }

    public final void tick() {
        // After 8 held frames a step follows every second frame until the key is let go.
        if (heldKey != -100 && ++heldFrames > 8 && (heldFrames & 1) == 0)
            step(heldKey);
    }

    public final void keyReleased() {
        heldKey = -100;
    }

    public void draw(Graphics graphics, int x, int y) {
        int h = rowHeight();
        // This is the horizontal anchor passed to the items: with flag 8 the right edge is at x,
        // otherwise x is the centre.
        int h2 = (flags & 8) != 0 ? 2 : 1;
        // A row is drawn only if its bottom stays above bottom(); the rest wait for scrolling.
        for (int ci = firstRow; ci < items.size() && listY + (ci - firstRow + 1) * h <= bottom(); ci++) {
            int top = y + listY + (ci - firstRow) * h;
            if (ci == selected) {
                graphics.setColor(0x182A3C);
                graphics.fillRect(0, top, 240, h);
            }
            ((MenuItem) items.elementAt(ci)).draw(graphics, x, top + Texts.metric(0) / 2, h2, ci == selected);
        }
        MainCanvas.drawSideIcons(graphics, 3, 0);
    }

    // true when the list is taller than the room above the soft keys
    public final boolean tooTall() {
        return listY + items.size() * rowHeight() > bottom();
    }

    public final MenuItem selectedItem() {
        return selected >= 0 && selected < items.size() ? (MenuItem) items.elementAt(selected) : null;
    }

    public void scrollToSelection() {
        // This is the number of whole rows that fit between listY and bottom().
        int rows = (bottom() - listY) / rowHeight();
        if (selected < firstRow)
            firstRow = selected;
        if (selected >= firstRow + rows)
            firstRow = selected - rows + 1;
        // Clamping keeps firstRow from going negative when fewer rows fit than one.
        if (firstRow < 0)
            firstRow = 0;
    }

    // items look their texts up as they are drawn; g keeps wrapped lines and redoes them
    public void textsChanged() {
    }

    public final void shown() {
        heldKey = -100;
        scrollToSelection();
    }

    // the bottom of the room above the soft keys
    protected static int bottom() {
        // This is the screen height of 320, less the soft key icons and 2 pixels.
        return 320 - MainCanvas.hudImages[0].getHeight() - 2;
    }

    private int rowHeight() {
        // All rows are taken as tall as the first item. An empty list uses one text line plus the
        // gap.
        return items.size() == 0 ? Texts.metric(1) + Texts.metric(0) : ((MenuItem) items.elementAt(0)).height;
    }
}
