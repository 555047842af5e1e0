/*
 * Accumulates print text in a StringBuilder through append and appendLine calls, ending each line
 * with CR LF. getText returns the collected text and ignores the context passed to it. Overloads
 * taking a resource id resolve strings through the context given at construction. A section built
 * with the no-argument constructor should therefore receive only plain text.
 */
package cz.solmetro.amber.printing.section;

import android.content.Context;

import cz.solmetro.amber.utils.ToStringHelper;

public class TextBuilderPrintSection extends CharsPrintSection {
    private final Context _context;
    private final StringBuilder _builder;

    public TextBuilderPrintSection() {
        this(null);
    }

    public TextBuilderPrintSection(Context context) {
        _builder = new StringBuilder();
        _context = context;
    }

    /**
     * Returns a snapshot; later appends do not change text already returned.
     */
    @Override
    public CharSequence getText(Context context) {
        return _builder.toString();
    }

    public void append(String text) {
        _builder.append(text);
    }

    public void append(CharSequence text) {
        _builder.append(text);
    }

    public void append(int resId) {
        checkContext();
        _builder.append(_context.getString(resId));
    }

    public void append(int resId, Object... args) {
        checkContext();
        _builder.append(_context.getString(resId, args));
    }

    public void appendLine() {
        _builder.append("\r\n");
    }

    public void appendLine(String text) {
        append(text);
        appendLine();
    }

    public void appendLine(CharSequence text) {
        append(text);
        appendLine();
    }

    public void appendLine(int resId) {
        append(_context.getString(resId));
        appendLine();
    }

    public void appendLine(int resId, Object... args) {
        append(_context.getString(resId, args));
        appendLine();
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("Text", _builder.toString())
                .toString();
    }

    /**
     * Throws when the section was built without a context, before any string resource is resolved.
     */
    private void checkContext() {
        if (_context == null)
            throw new RuntimeException("Context is not defined");
    }
}
