/*
 * Wraps an SQL expression in an aggregate, so "price" becomes sum(price).
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.utils.IStringModificator;

public class SqlSumModificator implements IStringModificator {
    @Override
    public String apply(String source) {
        return "sum(" + source + ")";
    }
}
