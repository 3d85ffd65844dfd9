// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder (not served by any registry
// here): only what the app calls. Builds "column op ?" with the value kept as a bound argument.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WhereBuilder {

    private static final List<String> OPS = Arrays.asList(
            "=", "==", "!=", "<>", "<", ">", "<=", ">=", "LIKE", "NOT LIKE", "IS", "IS NOT");

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    private WhereBuilder() {
    }

    /** A condition on one column, e.g. b("compName", "=", name). */
    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder w = new WhereBuilder();
        w.append(columnName, op, value);
        return w;
    }

    private void append(String column, String op, Object value) {
        if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("bad column name: " + column);
        }
        String o = op == null ? "" : op.trim().toUpperCase(Locale.ROOT);
        if (!OPS.contains(o)) {
            throw new IllegalArgumentException("bad operator: " + op);
        }
        sql.append('"').append(column).append('"');
        if (value == null) {
            boolean negated = o.equals("!=") || o.equals("<>") || o.equals("IS NOT");
            sql.append(negated ? " IS NOT NULL" : " IS NULL");
        } else {
            sql.append(' ').append(o).append(" ?");
            args.add(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value);
        }
    }

    /** The SQL condition, with one ? per argument. */
    public String getWhereSql() {
        return sql.toString();
    }

    /** The bound arguments, in order. */
    public Object[] getWhereArgs() {
        return args.toArray();
    }

    @Override
    public String toString() {
        return getWhereSql();
    }
}
