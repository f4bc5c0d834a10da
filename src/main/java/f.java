import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * The game: a run from left to right over the roofs of the course d. The runner runs by himself,
 * FIRE or UP jumps, and letting go early cuts the jump short. A missed roof is a fall. Also the
 * player's progress and records, and their part of the saved record.
 */
public final class f {
    // zone; stage ids per zone (names: text 150 + id); stage unlocked; lock reason (text 130 + value)
    public static int r = 0;
    public static int[][] e_9 = { { 0, 1, 2 }, { 3, 4, 5, 6 }, { 7, 8, 9 }, { 10, 11, 12 }, { 13, 14, 15 } };
    public static boolean[][] a_21 = new boolean[5][];
    public static int[][] b_14 = new int[5][];
    // best result per stage {time s, points, falls}; the whole campaign's in D, C, E
    public static int[][][] b_15 = new int[5][][];
    public static int D;
    public static int C;
    public static int E;
    // saved campaign: next stage (0: none) and its totals so far; ac the totals of the run
    public static int x;
    public static int[] y;
    public static int[] ac = new int[3];
    // 1 while a campaign run is under way
    public static int v;
    // difficulty; sound effects on; last name sent
    public static int w = 0;
    public static boolean h_3 = true;
    public static String b_13 = "";
    // play phase: 1 playing, 4 abandoned result, 5 result; runner: 1 ready, 2 running, 3 falling,
    // 4 in the air, 5 finished
    public static int p;
    public static int q;
    public static boolean g_7;
    // stage index played; runner x, feet y, vertical speed; frames played; points; falls;
    // last roof stood on; frames in the present state; new record
    static int i_2;
    static int k_2;
    static int l_2;
    static int m_2;
    static int n_2;
    static int o_2;
    static int s;
    static int t;
    static int z;
    private static boolean ad;

    public boolean aj;
    // title heights in percent of the screen: the record view, the stage list
    public int a_12 = 6;
    public int b = 6;
    private int u;
    private int af;

    static {
        for (int zone = 0; zone < 5; zone++) {
            a_21[zone] = new boolean[e_9[zone].length];
            b_14[zone] = new int[e_9[zone].length];
            b_15[zone] = new int[e_9[zone].length][3];
        }
        a();
        c();
    }

    public f(MIDlet midlet, int width, int height) {
        u = width;
        af = height;
    }

    public static void a(int zone) {
        r = zone;
    }

    public static int a_4() {
        return r;
    }

    // clears the records
    public static void a() {
        for (int zone = 0; zone < 5; zone++)
            for (int ci = 0; ci < b_15[zone].length; ci++)
                b_15[zone][ci] = new int[] { 3600, 0, 0 };
        D = 3600;
        C = 0;
        E = 0;
    }

    // a new campaign: the saved one is dropped
    public static void b() {
        x = 0;
        y = new int[3];
        ac = new int[3];
    }

    // resets progress: only the first stage of each zone is open, no saved campaign
    public static void c() {
        for (int zone = 0; zone < 5; zone++)
            for (int ci = 0; ci < a_21[zone].length; ci++)
                a_21[zone][ci] = ci == 0;
        b();
        v = 0;
    }

    public static boolean a(DataOutputStream out) {
        try {
            out.writeInt(w);
            out.writeBoolean(h_3);
            out.writeUTF(b_13);
            out.writeInt(x);
            for (int ci = 0; ci < 3; ci++)
                out.writeInt(y[ci]);
            out.writeInt(D);
            out.writeInt(C);
            out.writeInt(E);
            for (int zone = 0; zone < 5; zone++)
                for (int ci = 0; ci < e_9[zone].length; ci++) {
                    out.writeBoolean(a_21[zone][ci]);
                    for (int k = 0; k < 3; k++)
                        out.writeInt(b_15[zone][ci][k]);
                }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    public static boolean a(DataInputStream in) {
        try {
            w = in.readInt();
            h_3 = in.readBoolean();
            b_13 = in.readUTF();
            x = in.readInt();
            for (int ci = 0; ci < 3; ci++)
                y[ci] = in.readInt();
            D = in.readInt();
            C = in.readInt();
            E = in.readInt();
            for (int zone = 0; zone < 5; zone++)
                for (int ci = 0; ci < e_9[zone].length; ci++) {
                    a_21[zone][ci] = in.readBoolean();
                    for (int k = 0; k < 3; k++)
                        b_15[zone][ci][k] = in.readInt();
                }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    // what is sent for result i of a zone: stage (T: the whole campaign), time, points, falls, name
    public static String a_8(int zone, int i) {
        int[] result = zone == 1 && i >= e_9[1].length ? new int[] { D, C, E } : b_15[zone][i];
        String stage = zone == 1 && i >= e_9[1].length ? "T" : "" + e_9[zone][i];
        return stage + "/" + result[0] + "/" + result[1] + "/" + result[2] + "/" + b_13;
    }

    // starts stage i of a zone
    public void b_3(int zone, int i) {
        r = zone;
        i_2 = i;
        v = zone == 1 ? 1 : 0;
        d.a(e_9[zone][i]);
        d();
        MainCanvas.playMusic(w);
    }

    // continues the saved campaign at stage i
    public void a_3(int zone, int i) {
        MainCanvas.gameStarted = true;
        b_3(zone, i);
    }

    // the stage starts again from its first roof
    public void d() {
        k_2 = d.a_2[0] + 20;
        l_2 = d.c_2[0];
        m_2 = 0;
        n_2 = 0;
        o_2 = 0;
        s = 0;
        t = 0;
        z = 0;
        q = 1;
        p = 1;
        aj = false;
    }

    // leaves play for the main menu; keep: the game can be continued; slide: with the menu slide
    public void a(boolean keep, boolean slide) {
        if (!keep)
            MainCanvas.gameInProgress = false;
        if (slide) {
            MainCanvas.transitioning = true;
            MainCanvas.transitionOut = true;
            MainCanvas.transitionTimer = 0;
        }
        a(MainCanvas.rootMenu, 0);
    }

    private static void a(i menu, int index) {
        MainCanvas.gameState = 0;
        MainCanvas.gameStarted = false;
        if (MainCanvas.bgImages == null)
            MainCanvas.bgImages = MainCanvas.instance.loadImagesPrealloc("/mm", false);
        MainCanvas.setScreen(menu, null, index);
        MainCanvas.playMusic(0);
    }

    // one frame of play
    public void e() {
        z++;
        aj = p != 1;
        if (p != 1 || q == 1 && z < 20)
            return;
        if (q == 1)
            q = 2;
        n_2++;
        if (q == 3) {
            l_2 += 8;
            if (l_2 > af + 40)
                b_5();
            return;
        }
        k_2 += 4 + w;
        int roof = a_5(k_2);
        if (q == 2 && (roof < 0 || l_2 < d.c_2[roof])) {
            q = 4;
            m_2 = 0;
        }
        if (q == 4) {
            int before = l_2;
            l_2 += ++m_2;
            if (roof >= 0 && m_2 > 0 && before <= d.c_2[roof] && l_2 >= d.c_2[roof]) {
                l_2 = d.c_2[roof];
                q = 2;
                o_2 += 10 * (roof - t);
                t = roof;
            } else if (roof >= 0 && before > d.c_2[roof] || l_2 > af) {
                // hit the side of a roof or dropped below the roofs: a fall
                q = 3;
            }
        }
        if (k_2 > d.b_2[d.b_2.length - 1])
            c_5();
    }

    // the roof under x, -1 over a gap
    static int a_5(int x) {
        for (int ci = 0; ci < d.a_2.length; ci++)
            if (x >= d.a_2[ci] && x <= d.b_2[ci])
                return ci;
        return -1;
    }

    // after a fall the runner is back on the last roof; with the cheat on, the missed roof is not
    // a fall and he goes on from the next one
    private void b_5() {
        if (MainCanvas.instance.cheatOn)
            t++;
        else {
            s++;
            MainCanvas.vibrate();
        }
        k_2 = d.a_2[t] + 10;
        l_2 = d.c_2[t];
        m_2 = 0;
        q = 2;
    }

    // the end of the course: the record, the next stage and the campaign
    private void c_5() {
        q = 5;
        p = 5;
        z = 0;
        int time = n_2 / 20;
        int[] best = b_15[r][i_2];
        ad = time < best[0];
        if (ad)
            b_15[r][i_2] = new int[] { time, o_2, s };
        if (i_2 + 1 < e_9[r].length) {
            a_21[r][i_2 + 1] = true;
            // the stage list the stage was started from shows it open
            if (r != 1)
                ((j) MainCanvas.mapMenu.a.elementAt(i_2 + 1)).a_3 = true;
        }
        if (r == 1) {
            ac = new int[] { ac[0] + time, ac[1] + o_2, ac[2] + s };
            x = i_2 + 1;
            y = ac;
            if (x == e_9[1].length) {
                if (ac[0] < D) {
                    D = ac[0];
                    C = ac[1];
                    E = ac[2];
                }
                b();
                v = 0;
            }
        }
        MainCanvas.saveRecord();
    }

    // a key during play; on a result screen any key goes on
    public static void b(int key) {
        if (p == 1) {
            // 304, 305: the soft keys open the pause menu
            if (key == 304 || key == 305) {
                MainCanvas.gameState = 0;
                MainCanvas.gameStarted = true;
                MainCanvas.setScreen(MainCanvas.pauseMenu, null, 0);
            } else if ((key == 299 || key == 300) && q == 2) {
                q = 4;
                m_2 = -11;
                if (h_3)
                    try {
                        Manager.playTone(76, 80, 60);
                    } catch (Exception ignored) {
                    }
            }
            return;
        }
        // results show for at least a second before a key goes on
        if (z < 4)
            return;
        if (r == 1 && p == 5 && i_2 + 1 < e_9[1].length)
            MainCanvas.gameView.b_3(1, i_2 + 1);
        else if (r == 1)
            MainCanvas.gameView.a(false, true);
        else {
            MainCanvas.gameInProgress = false;
            a(MainCanvas.mapMenu, i_2);
        }
    }

    // a key let go: a jump still rising is cut short
    public static void c(int key) {
        if ((key == 299 || key == 300) && q == 4 && m_2 < -4)
            m_2 = -4;
    }

    public void a(Graphics graphics) {
        graphics.setClip(0, 0, u, af);
        graphics.setColor(0x6A8CAF);
        graphics.fillRect(0, 0, u, af);
        int view = k_2 - u / 4;
        graphics.setColor(0x2B2B3A);
        for (int ci = 0; ci < d.a_2.length; ci++)
            graphics.fillRect(d.a_2[ci] - view, d.c_2[ci], d.b_2[ci] - d.a_2[ci], af - d.c_2[ci]);
        graphics.setColor(0xE04020);
        graphics.fillRect(k_2 - view - 4, l_2 - 16, 8, 16);
        // the play lines only while playing: the menus of the pause are drawn over the course
        if (MainCanvas.gameState == 1) {
            c.a(56, 0, ": " + a_9(n_2 / 20), 4, 4, 0, 0, graphics, 0);
            c.a(57, 0, ": " + o_2, 4, 4 + c.a(1), 0, 0, graphics, 0);
            c.a(58, 0, ": " + s, 4, 4 + 2 * c.a(1), 0, 0, graphics, 0);
        }
        if (p == 1 && q == 1)
            c.a(60, 0, "", u / 2, af / 3, 1, 1, graphics, 0);
        if (p < 4)
            return;
        int lh = c.a(1) + c.a(0);
        graphics.setColor(0x182A3C);
        graphics.fillRect(16, 60, u - 32, 9 * lh);
        int title = p == 4 ? 62 : r == 1 && x == 0 ? 65 : 64;
        c.a(title, 0, "", u / 2, 60 + lh, 1, 1, graphics, 0);
        c.a(150 + e_9[r][i_2], 0, "", u / 2, 60 + 2 * lh, 1, 1, graphics, 0);
        if (p == 5) {
            c.a(56, 0, ": " + a_9(n_2 / 20), u / 2, 60 + 4 * lh, 1, 1, graphics, 0);
            c.a(57, 0, ": " + o_2, u / 2, 60 + 5 * lh, 1, 1, graphics, 0);
            c.a(58, 0, ": " + s, u / 2, 60 + 6 * lh, 1, 1, graphics, 0);
            if (ad)
                c.a(61, 0, "", u / 2, 60 + 7 * lh, 1, 1, graphics, 0);
        }
        c.a(63, 0, "", u / 2, 60 + 8 * lh, 1, 1, graphics, 0);
    }

    // seconds as m:ss
    private static String a_9(int seconds) {
        return seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
    }
}
