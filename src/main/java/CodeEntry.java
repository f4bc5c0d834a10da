/**
 * Code entry: the name entry with a box for n characters under the title text t. Nothing opens it
 * yet.
 */
public final class CodeEntry extends NameEntry {
    public CodeEntry(int length, int title) {
        // The box holds length of the widest letter, plus 8 pixels of margin.
        super(length * Texts.font.charWidth('W') + 8);
        titleId = title;
    }
}
