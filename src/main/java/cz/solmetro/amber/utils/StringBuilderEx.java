/*
 * Builds text like StringBuilder, delegating storage, search and editing to one wrapped builder,
 * while every append can put a separator between pieces. Single-argument appends insert the
 * default separator set through setSeparator, while overloads taking a separator write that one
 * instead and skip the default; in both cases nothing is added while the text is still empty.
 * Values and separators given as resource ids, or as StrRes objects backed by resources, are
 * resolved through the Context passed to a constructor, and checkContext throws when that Context
 * is missing.
 */
package cz.solmetro.amber.utils;

import android.content.Context;

/**
 * Iterface compatible {@link StringBuilder} wrapper with string separator and resource
 * extensions.
 */
public final class StringBuilderEx implements Appendable, CharSequence {

    /**
     * Holds all text; its length is the only state that decides whether a separator is due.
     */
    private StringBuilder _builder;
    /**
     * Default separator for the single-argument appends; null means those appends join pieces with
     * nothing between them.
     */
    private StrRes _separator;
    /**
     * Stays null unless a Context constructor is used; only resource-based calls need it, and they
     * throw without it.
     */
    private Context _context;

    /**
     * Class constructor.
     */
    public StringBuilderEx() {
        _builder = new StringBuilder();
    }

    /**
     * Class constructor.
     * @param capacity
     */
    public StringBuilderEx(int capacity) {
        _builder = new StringBuilder(capacity);
    }

    /**
     * Class constructor.
     * @param str
     */
    public StringBuilderEx(String str) {
        _builder = new StringBuilder(str);
    }

    /**
     * Class constructor.
     * @param seq
     */
    public StringBuilderEx(CharSequence seq) {
        _builder = new StringBuilder(seq);
    }

    /**
     * Class constructor.
     * @param context
     */
    public StringBuilderEx(Context context) {
        this();
        _context = context;
    }

    /**
     * Class constructor.
     * @param context
     * @param capacity
     */
    public StringBuilderEx(Context context, int capacity) {
        this(capacity);
        _context = context;
    }

    /**
     * Class constructor.
     * @param context
     * @param str
     */
    public StringBuilderEx(Context context, String str) {
        this(str);
        _context = context;
    }

    /**
     * Class constructor.
     * @param context
     * @param seq
     */
    public StringBuilderEx(Context context, CharSequence seq) {
        this(seq);
        _context = context;
    }

    public Context getContext() {
        return _context;
    }

    /**
     * The separator applies only to later appends and never rewrites text already written; a
     * resource-backed StrRes is resolved on each use, so a Context must exist before the next
     * append that needs it.
     */
    public StringBuilderEx setSeparator(StrRes separator) {
        _separator = separator;
        return this;
    }

    public StringBuilderEx setSeparator(String separator) {
        _separator = new StrRes(separator);
        return this;
    }

    public StringBuilderEx setSeparator(int separatorResId) {
        _separator = new StrRes(separatorResId);
        return this;
    }

    /**
     * Also the Appendable entry point: code writing through Appendable one character at a time
     * gets the default separator between every character once one is set, e.g. 'a' then 'b' with
     * separator "," gives "a,b".
     */
    @Override
    public StringBuilderEx append(char value) {
        return appendInternal(value, true);
    }

    /**
     * Writes the given separator only if the builder already has text, then the character,
     * skipping the default separator: on "x", append('y', '-') gives "x-y", on an empty builder
     * just "y".
     */
    public StringBuilderEx append(char value, char separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(char value, CharSequence separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(char value, String separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(char value, int separatorResId) {
        addSeparatorIfNotEmpty(separatorResId);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(char[] value) {
        return appendInternal(value, true);
    }

    public StringBuilderEx append(char[] value, char separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(char[] value, CharSequence separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(char[] value, String separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(char[] value, int separatorResId) {
        addSeparatorIfNotEmpty(separatorResId);
        return appendInternal(value, false);
    }

    /**
     * Null and empty sequences add neither a separator nor text, so optional pieces do not double
     * separators: "a", then "", then "b" with separator ", " gives "a, b".
     */
    @Override
    public StringBuilderEx append(CharSequence value) {
        return appendInternal(value, true);
    }

    public StringBuilderEx append(CharSequence value, char separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(CharSequence value, CharSequence separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(CharSequence value, String separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(CharSequence value, int separatorResId) {
        addSeparatorIfNotEmpty(separatorResId);
        return appendInternal(value, false);
    }

    /**
     * Appends value from start up to end with the default separator, and does nothing when start
     * is not below end or the value is null or empty.
     */
    @Override
    public StringBuilderEx append(CharSequence value, int start, int end) {
        return appendInternal(value, start, end, true);
    }

    public StringBuilderEx append(String value) {
        return appendInternal(value, true);
    }

    /**
     * The explicit separator is written before the value is checked, so a null or empty value
     * still leaves it behind: "a" then append("", ';') gives "a;".
     */
    public StringBuilderEx append(String value, char separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(String value, CharSequence separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(String value, String separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(String value, int separatorResId) {
        addSeparatorIfNotEmpty(separatorResId);
        return appendInternal(value, false);
    }

    /**
     * Numbers are never treated as empty, so they always get the default separator when text
     * precedes them.
     */
    public StringBuilderEx append(int value) {
        return appendInternal(value, true);
    }

    public StringBuilderEx append(int value, char separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(int value, CharSequence separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(int value, String separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(int value, int separatorResId) {
        addSeparatorIfNotEmpty(separatorResId);
        return appendInternal(value, false);
    }

    /**
     * Looks the value up in the Context before appending and throws RuntimeException when no
     * Context was given, even on an empty builder; an empty resource string adds nothing,
     * separator included.
     */
    public StringBuilderEx appendCtx(int valueResId) {
        return appendCtxInternal(valueResId, true);
    }

    public StringBuilderEx appendCtx(int valueResId, char separator) {
        addSeparatorIfNotEmpty(separator);
        return appendCtxInternal(valueResId, false);
    }

    public StringBuilderEx appendCtx(int valueResId, CharSequence separator) {
        addSeparatorIfNotEmpty(separator);
        return appendCtxInternal(valueResId, false);
    }

    public StringBuilderEx appendCtx(int valueResId, String separator) {
        addSeparatorIfNotEmpty(separator);
        return appendCtxInternal(valueResId, false);
    }

    /**
     * The separator resource is resolved only when the builder already holds text, while the value
     * resource always needs the Context.
     */
    public StringBuilderEx appendCtx(int valueResId, int separatorResId) {
        addSeparatorIfNotEmpty(separatorResId);
        return appendCtxInternal(valueResId, false);
    }

    /**
     * A literal StrRes works without a Context; a resource StrRes needs one.
     */
    public StringBuilderEx append(StrRes value) {
        return appendInternal(value, true);
    }

    public StringBuilderEx append(StrRes value, char separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(StrRes value, CharSequence separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(StrRes value, String separator) {
        addSeparatorIfNotEmpty(separator);
        return appendInternal(value, false);
    }

    public StringBuilderEx append(StrRes value, int separatorResId) {
        addSeparatorIfNotEmpty(separatorResId);
        return appendInternal(value, false);
    }

    @Override
    public char charAt(int index) {
        return _builder.charAt(index);
    }

    public StringBuilderEx delete(int start, int end) {
        _builder.delete(start, end);
        return this;
    }

    public StringBuilderEx deleteCharAt(int index) {
        _builder.deleteCharAt(index);
        return this;
    }

    public StringBuilderEx insert(int offset, String str) {
        _builder.insert(offset, str);
        return this;
    }

    public StringBuilderEx insert(int offset, char[] str) {
        _builder.insert(offset, str);
        return this;
    }

    public StringBuilderEx insert(int dstOffset, CharSequence src) {
        _builder.insert(dstOffset, src);
        return this;
    }

    public StringBuilderEx insert(int offset, char c) {
        _builder.insert(offset, c);
        return this;
    }

    public StringBuilderEx insert(int offset, int i) {
        _builder.insert(offset, i);
        return this;
    }

    /**
     * Inserts the resolved resource at offset with no separator handling; throws when no Context
     * is set.
     */
    public StringBuilderEx insertCtx(int offset, int i) {
        checkContext();
        _builder.insert(offset, _context.getString(i));
        return this;
    }

    public int indexOf(String str) {
        return _builder.indexOf(str, 0);
    }

    public int indexOf(String str, int fromIndex) {
        return _builder.indexOf(str, fromIndex);
    }

    public int lastIndexOf(String str) {
        return _builder.lastIndexOf(str);
    }

    public int lastIndexOf(String str, int fromIndex) {
        return _builder.lastIndexOf(str, fromIndex);
    }

    public StringBuilderEx replace(int start, int end, String str) {
        _builder.replace(start, end, str);
        return this;
    }

    /**
     * Unlike the String overload, this one needs a Context to resolve the replacement text.
     */
    public StringBuilderEx replace(int start, int end, int i) {
        checkContext();
        _builder.replace(start, end, _context.getString(i));
        return this;
    }

    @Override
    public int length() {
        return _builder.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return _builder.subSequence(start, end);
    }

    /**
     * Truncating to 0 empties the builder, so the next append adds no separator.
     */
    public void setLength(int newLength) {
        _builder.setLength(newLength);
    }

    private StringBuilderEx appendInternal(char value, boolean checkSeparator) {
        addSeparatorIfPossible(checkSeparator);
        _builder.append(value);
        return this;
    }

    /**
     * Null or empty arrays return before the separator step, so they leave no trace.
     */
    private StringBuilderEx appendInternal(char[] value, boolean checkSeparator) {
        if (value == null || value.length <= 0)
            return this;
        addSeparatorIfPossible(checkSeparator);
        _builder.append(value);
        return this;
    }

    private StringBuilderEx appendInternal(CharSequence value, boolean checkSeparator) {
        if (value == null || value.length() <= 0)
            return this;
        addSeparatorIfPossible(checkSeparator);
        _builder.append(value);
        return this;
    }

    private StringBuilderEx appendInternal(CharSequence value, int start, int end, boolean checkSeparator) {
        if (value == null || value.length() <= 0 || start >= end)
            return this;
        addSeparatorIfPossible(checkSeparator);
        _builder.append(value, start, end);
        return this;
    }

    /**
     * A separator is written only together with a non-empty value, the same rule as the
     * CharSequence form.
     */
    private StringBuilderEx appendInternal(String value, boolean checkSeparator) {
        if (value != null && value.length() > 0) {
            addSeparatorIfPossible(checkSeparator);
            _builder.append(value);
        }
        return this;
    }

    private StringBuilderEx appendInternal(int value, boolean checkSeparator) {
        addSeparatorIfPossible(checkSeparator);
        _builder.append(value);
        return this;
    }

    /**
     * The Context is checked only for resource-backed values, so literal StrRes objects append
     * with a null Context; the resolved text then follows the String path, including its
     * empty-value skip.
     */
    private StringBuilderEx appendInternal(StrRes value, boolean checkSeparator) {
        if (value == null)
            return this;
        if (value.isContextRequired())
            checkContext();
        return appendInternal(value.getText(_context), checkSeparator);
    }

    private StringBuilderEx appendCtxInternal(int valueResId, boolean checkSeparator) {
        checkContext();
        return appendInternal(_context.getString(valueResId), checkSeparator);
    }

    @Override
    public String toString() {
        return _builder.toString();
    }

    /**
     * Explicit separators ignore _separator completely; the only condition is that some text is
     * already present.
     */
    private void addSeparatorIfNotEmpty(char value) {
        if (separatorRequired())
            _builder.append(value);
    }

    private void addSeparatorIfNotEmpty(CharSequence value) {
        if (separatorRequired())
            _builder.append(value);
    }

    private void addSeparatorIfNotEmpty(String value) {
        if (separatorRequired())
            _builder.append(value);
    }

    /**
     * The Context check sits inside the branch, so a resource separator needs a Context only when
     * it is actually written.
     */
    private void addSeparatorIfNotEmpty(int valueResId) {
        if (separatorRequired()) {
            checkContext();
            _builder.append(_context.getString(valueResId));
        }
    }

    /**
     * checkSeparator is false for the explicit-separator overloads, which keeps the default from
     * being added on top of the separator they already wrote.
     */
    private void addSeparatorIfPossible(boolean checkSeparator) {
        if (checkSeparator && _separator != null && separatorRequired()) {
            if (_separator.isContextRequired())
                checkContext();
            _builder.append(_separator.getText(_context));
        }
    }

    /**
     * Emptiness of the whole builder decides, not of the last piece: after insert or delete leave
     * any text, the next append still adds a separator.
     */
    private boolean separatorRequired() {
        return _builder.length() > 0;
    }

    /**
     * Fails with a RuntimeException rather than calling getString on a null Context.
     */
    private void checkContext() {
        if (_context == null)
            throw new RuntimeException("Context is not defined");
    }
}
