/**
 * The course of the stage being played: roofs from left to right, each from x roofLeft to x
 * roofRight with its top at y roofTop. A stage's course is the same each time it is built.
 */
public final class Course {
    public static int[] roofLeft;
    public static int[] roofRight;
    public static int[] roofTop;

    public static void build(int stage) {
        int count = 5 + stage / 3;
        roofLeft = new int[count];
        roofRight = new int[count];
        roofTop = new int[count];
        // The seed depends only on the stage, so each build of a stage gives the same roofs.
        int seed = stage * 7919 + 17;
        int x = 0;
        int top = 230;
        for (int ci = 0; ci < count; ci++) {
            // The int overflow simply wraps, and >>> 8 with the mask keeps r in 0..65535, so r % n
            // is never negative.
            seed = seed * 1103515245 + 12345;
            int r = (seed >>> 8) & 0xFFFF;
            // gaps of 24..56 pixels, roofs 80..200 wide (the first one longer), steps of up to 20
            if (ci > 0) {
                x += 24 + r % 33;
                top += r % 41 - 20;
                // Roof tops are kept between 180 and 270 whatever the random steps add up to.
                top = top < 180 ? 180 : top > 270 ? 270 : top;
            }
            roofLeft[ci] = x;
            // The first roof is always 160 wide, giving room for the runner's start.
            x += ci == 0 ? 160 : 80 + r % 121;
            roofRight[ci] = x;
            roofTop[ci] = top;
        }
    }

    public static void clear() {
        roofLeft = null;
        roofRight = null;
        roofTop = null;
    }
}
