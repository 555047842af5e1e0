/*
 * Renders one column comparison as SQL text of the form table.column operator value. convertValue
 * picks the literal form from the value's type. SfaDate becomes a bare number and Date a quoted
 * string from the database's SQLite date formatter. Lists and string arrays become parenthesised
 * lists for IN and NOT IN. Any other value becomes quoted text with single quotes doubled,
 * optionally wrapped by the operator's LIKE pattern. isDefined lets callers skip clauses whose
 * value is null or an empty list.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.TextUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class WhereClause implements IWhereClause {
    private String _tableName;
    private String _columnName;
    private cz.solmetro.amber.dao.WhereClause.Operator _operator;
    private Object _value;
    /**
     * Element type of a list value for IN and NOT IN. Null or SfaEntity means the list holds
     * entities whose ids are used.
     */
    private Class<?> _valueClass;

    public WhereClause(String tableName, String columnName, cz.solmetro.amber.dao.WhereClause.Operator operator, Object value, Class<?> valueClass) {
        _tableName = tableName;
        _columnName = columnName;
        _operator = operator;
        _value = value;
        _valueClass = valueClass;
    }

    public WhereClause(String tableName, String columnName, cz.solmetro.amber.dao.WhereClause.Operator operator, Object value) {
        this(tableName, columnName, operator, value, null);
    }

    public String getTableName() {
        return _tableName;
    }

    public String getColumnName() {
        return _columnName;
    }

    public cz.solmetro.amber.dao.WhereClause.Operator getOperator() {
        return _operator;
    }

    public Object getValue() {
        return _value;
    }

    public String toSql() {
        // Example: table "t", column "name", EQUAL and value O'Neil give t.name = 'O''Neil'.
        return this.getTableName() + "." + this.getColumnName() + " " + this.getOperator().toString() + " " + this.convertValue();
    }

    private String convertValue() {
        Object value = this.getValue();
        if (value instanceof SfaDate) {
            return String.valueOf(((SfaDate) value).toLong());
        } else if (value instanceof Date) {
            return "'" + DbAdapter.getInstance().getDb().getSqliteDate((Date)value) + "'";
        } else if ((getOperator() == Operator.IN || getOperator() == Operator.NOT_IN) && value instanceof List) {
            String items = "";
            Class<?> itemValueClass = _valueClass;
            if (itemValueClass != null && itemValueClass != SfaEntity.class) {
                if (itemValueClass == UUID.class) {
                    StringBuilder sb = new StringBuilder();
                    Iterator<UUID> iterator = ((List<UUID>) value).iterator();
                    while (iterator.hasNext()) {
                        UUID uuid = iterator.next();
                        if (uuid != null) {
                            TextUtils.addWithSeparator(sb, "'" + uuid.toString() + "'", ",");
                        }
                    }
                    items = sb.toString();
                }
            } else {
                UUID[] uuids = toUUIDs((List<? extends SfaEntity>) value);

                StringBuilder sb = new StringBuilder();
                for (UUID uuid : uuids) {
                    if (uuid != null) {
                        TextUtils.addWithSeparator(sb, "'" + uuid.toString() + "'", ",");
                    }
                }
                items = sb.toString();
            }

            return "(" + items + ")";
        } else if ((getOperator() == Operator.IN || getOperator() == Operator.NOT_IN) && value instanceof String[]) {
            StringBuilder items = new StringBuilder();
            for (String s : ((String[])value)) {
                TextUtils.addWithSeparator(items, "'" + escape(String.valueOf(s)) + "'", ",");
            }

            return "(" + items + ")";
        } else if (getOperator().getFormat() != null) {
            return "'" + String.format(getOperator().getFormat(), escape(value.toString())) + "'";
        } else {
            return "'" + escape(value.toString()) + "'";
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal.
    private static String escape(String text) {
        return text.replace("'", "''");
    }

    /**
     * Keeps positions, so an entity with a null id leaves a null slot, which the caller skips.
     */
    private <T extends SfaEntity> UUID[] toUUIDs(List<T> entities) {
        if (entities == null) {
            return new UUID[] {};
        }

        UUID[] result = new UUID[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            UUID id = entities.get(i).getId();
            result[i] = id;
        }

        return result;
    }

    /**
     * An empty list counts as undefined, but an empty String array does not.
     */
    public boolean isDefined() {
        if (getValue() == null) {
            return false;
        }

        if (getValue() instanceof List) {
            return ((List)getValue()).size() != 0;
        }

        return true;
    }

    /**
     * Each constant holds its SQL keyword and, for the LIKE family, a String.format pattern in
     * which %% is a literal percent sign and %s is the value.
     */
    public static enum Operator {
        EQUAL("="),
        NOT_EQUAL("<>"),
        LESS_THAN("<"),
        GREATER_THAN(">"),
        LESS_THAN_OR_EQUAL("<="),
        GREATER_THAN_OR_EQUAL(">="),
        IN("IN"),
        NOT_IN("NOT IN"),
        LIKE("LIKE", "%%%s%%"),
        BEGIN_WITH("LIKE", "%s%%"),
        END_WITH("LIKE", "%%%s");

        private String _operator;
        private String _format;

        private Operator(String operator) {
            this(operator, null);
        }

        private Operator(String operator, String format) {
            _operator = operator;
            _format = format;
        }

        /**
         * Returns the SQL keyword, so BEGIN_WITH prints LIKE rather than its constant name.
         */
        public String toString() {
            return _operator;
        }

        public String getFormat() {
            return _format;
        }
    }
}
