import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * An animation: the image pack p and the frame file q, which holds an int count of animations,
 * then for each an int count of frames and the image index of each frame. Frames are drawn
 * centred, inside a w x h area, moved by dx, dy, mirrored when asked.
 */
public final class b {
    public int[][] d_3 = new int[1][0];
    private Image[] a_2;
    private int b_2, c_2, e_2, f_2;
    private boolean g_2;

    public b(MIDlet midlet, String p, String q, int w, int h, Image[] images, int dx, int dy, boolean mirror) {
        a_2 = images != null ? images : MainCanvas.instance.loadImages(p, false);
        b_2 = w;
        c_2 = h;
        e_2 = dx;
        f_2 = dy;
        g_2 = mirror;
        try {
            DataInputStream in = new DataInputStream(midlet.getClass().getResourceAsStream(q));
            int[][] frames = new int[in.readInt()][];
            for (int ci = 0; ci < frames.length; ci++) {
                frames[ci] = new int[in.readInt()];
                for (int fi = 0; fi < frames[ci].length; fi++)
                    frames[ci][fi] = in.readInt();
            }
            in.close();
            d_3 = frames;
        } catch (Exception ex) {
            System.out.println("animation: no frames in " + q);
        }
    }

    public void a(int anim, int frame, int x, int y, Graphics graphics) {
        Image image = a_2 == null ? null : a_2[d_3[anim][frame]];
        if (image == null)
            return;
        graphics.setClip(x - b_2 / 2, y - c_2 / 2, b_2, c_2);
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), g_2 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x + e_2, y + f_2, Graphics.HCENTER | Graphics.VCENTER);
        graphics.setClip(0, 0, 240, 320);
    }
}
