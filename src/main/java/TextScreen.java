import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text screen: one text wrapped to the screen. Information (back only) or a question (yes and
 * no soft keys; MainCanvas acts on the answer). Up and down scroll a text longer than the room;
 * firstRow is the first line shown.
 */
public final class TextScreen extends Menu {
    // text id; anchor of the lines (see Texts); margin each side; information only
    private int textId;
    private int anchor;
    private int sideMargin;
    private boolean infoOnly;
    private Vector lines = new Vector();
    // the text set the lines were wrapped from
    private int wrappedSlot;

    public TextScreen(int id, Menu parent, int y, int h, int margin, boolean info) {
        super(0, parent);
        textId = id;
        // For a text screen, listY is the top of the text.
        listY = y;
        anchor = h;
        sideMargin = margin;
        infoOnly = info;
        textsChanged();
    }

    public void keyPressed(int key) {
        // soft right goes back
        if (key == MainCanvas.KEY_SOFT_RIGHT) {
            MainCanvas.setScreen(parent, null, 100);
            return;
        }
        super.keyPressed(key);
    }

    /**
     * Up and down move the text by one line; there is no selection to move.
     */
    protected void step(int key) {
        firstRow += key == MainCanvas.KEY_UP ? -1 : 1;
        scrollToSelection();
    }

    public void scrollToSelection() {
        // This is the highest first line that still fills the room. For example, 30 lines with 20
        // rows gives 10; a text that fits gives a negative value, clamped to 0.
        int max = lines.size() - (bottom() - listY) / Texts.metric(1);
        if (firstRow > max)
            firstRow = max;
        if (firstRow < 0)
            firstRow = 0;
    }

    // wraps the text again, as after a change of text set
    public void textsChanged() {
        lines.removeAllElements();
        String text = Texts.get(textId);
        int width = 240 - 2 * sideMargin;
        int start = 0;
        while (start < text.length()) {
            int end = text.length();
            // Shorten the line to the last space before its end, or by one character when no space
            // follows start, so a word wider than the line is cut.
            while (Texts.font.substringWidth(text, start, end - start) > width) {
                int space = text.lastIndexOf(' ', end - 1);
                end = space > start ? space : end - 1;
            }
            lines.addElement(text.substring(start, end));
            start = end;
            // Spaces at a break are dropped so the next line starts with a word.
            while (start < text.length() && text.charAt(start) == ' ')
                start++;
        }
        // The slot is recorded so draw wraps again after the text set changes.
        wrappedSlot = Texts.loadedSlot;
    }

    public void draw(Graphics graphics, int x, int y) {
        // The text is wrapped again here, since a new text set may have been loaded since the last
        // wrap.
        if (wrappedSlot != Texts.loadedSlot)
            textsChanged();
        int lh = Texts.metric(1);
        int top = y + listY;
        int rows = (bottom() - top) / lh;
        // a text that fits is centred in the room
        if (lines.size() < rows)
            top += (rows - lines.size()) * lh / 2;
        for (int ci = firstRow; ci < lines.size() && ci - firstRow < rows; ci++)
            Texts.draw((String) lines.elementAt(ci), x, top + (ci - firstRow) * lh, anchor, 0, graphics, 1);
        if (infoOnly)
            MainCanvas.drawSideIcons(graphics, -100, 0);
        else
            MainCanvas.drawSideIcons(graphics, 3, 2);
    }
}
