/*
 * Stand-in for the host platform's query filter, with the comparisons the validators use:
 * "in" and "not in" against a collection, and "!=". Numbers are compared by value, and an empty
 * property counts as not equal.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public boolean test(DynamicObject record) {
        Object actual = record.get(property);
        switch (compare) {
            case "in":
                return ((Collection<?>) value).stream().anyMatch(item -> same(actual, item));
            case "not in":
                return ((Collection<?>) value).stream().noneMatch(item -> same(actual, item));
            case "!=":
                return !same(actual, value);
            default:
                throw new UnsupportedOperationException("compare " + compare);
        }
    }

    private static boolean same(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return false;
        }
        if (actual instanceof Number && expected instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        return actual.equals(expected);
    }
}
