import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * An animation: the image pack imagePack and the frame file frameFile, which holds an int count
 * of animations, then for each an int count of frames and the image index of each frame. Frames
 * are drawn centred, inside a w x h area, moved by dx, dy, mirrored when asked.
 */
public final class Animation {
    public int[][] frames = new int[1][0];
    private Image[] imageSet;
    private int areaWidth, areaHeight, offsetX, offsetY;
    private boolean mirrored;

    public Animation(MIDlet midlet, String imagePack, String frameFile, int w, int h, Image[] images, int dx, int dy, boolean mirror) {
        // Images passed in are used as they are, and no pack is loaded; only a null array makes
        // the canvas load imagePack.
        imageSet = images != null ? images : MainCanvas.instance.loadImages(imagePack, false);
        areaWidth = w;
        areaHeight = h;
        offsetX = dx;
        offsetY = dy;
        mirrored = mirror;
        try {
            DataInputStream in = new DataInputStream(midlet.getClass().getResourceAsStream(frameFile));
            int[][] table = new int[in.readInt()][];
            for (int ci = 0; ci < table.length; ci++) {
                table[ci] = new int[in.readInt()];
                for (int fi = 0; fi < table[ci].length; fi++)
                    table[ci][fi] = in.readInt();
            }
            in.close();
            // Frames are replaced only after the whole file has been read, so a file that fails
            // part way leaves the earlier table in place.
            frames = table;
        } catch (Exception ex) {
            System.out.println("animation: no frames in " + frameFile);
        }
    }

    public void draw(int anim, int frame, int x, int y, Graphics graphics) {
        // frames[anim][frame] holds an index into imageSet, not an image.
        Image image = imageSet == null ? null : imageSet[frames[anim][frame]];
        if (image == null)
            return;
        // The clip is the w x h area centred on x, y, so a larger image is cut to it.
        graphics.setClip(x - areaWidth / 2, y - areaHeight / 2, areaWidth, areaHeight);
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x + offsetX, y + offsetY, Graphics.HCENTER | Graphics.VCENTER);
        // The clip goes back to the full 240 x 320 screen for whatever is drawn next.
        graphics.setClip(0, 0, 240, 320);
    }
}
