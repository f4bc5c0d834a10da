/**
 * Code entry: the name entry with a box for n characters under the title text t. Nothing opens it
 * yet.
 */
public final class k extends l {
    public k(int n, int t) {
        super(n * c.d_2.charWidth('W') + 8);
        h = t;
    }
}
