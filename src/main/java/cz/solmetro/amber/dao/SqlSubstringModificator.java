/*
 * Wraps an SQL expression in an SQLite-style substr call, adding the length argument only when one
 * was supplied.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.utils.IStringModificator;

public class SqlSubstringModificator implements IStringModificator {
    private int _from;
    private Integer _length = null;

    public SqlSubstringModificator(int from, Integer length) {
        _from = from;
        _length = length;
    }

    @Override
    public String apply(String source) {
        StringBuilder sb = new StringBuilder();
        sb.append("substr(");
        sb.append(source);
        sb.append(", ");
        sb.append(_from);
        // With from 2 and no length, "name" becomes substr(name, 2); with length 3 it becomes
        // substr(name, 2, 3).
        if (_length != null) {
            sb.append(", " + _length);
        }
        sb.append(")");
        return sb.toString();
    }
}
