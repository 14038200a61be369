// Stand-in for the platform: a query condition ("=", "!=" or "in", joined by "and"), evaluated
// against an object. Numbers compare by value, a referenced object by its id, a dotted name reads
// the referenced object, and the blank " " (the platform's empty text) also matches an unset value.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String compare, Object value) {
        return and(new QFilter(property, compare, value));
    }

    public boolean test(DynamicObject object) {
        Object read = object;
        for (String name : property.split("\\.")) {
            read = read instanceof DynamicObject ? ((DynamicObject) read).get(name) : null;
        }
        Object actual = read instanceof DynamicObject ? ((DynamicObject) read).getPkValue() : read;
        boolean holds = "in".equals(compare) ? ((Collection<?>) value).stream().anyMatch(item -> same(actual, item))
                : same(actual, value) != "!=".equals(compare);
        return holds && ands.stream().allMatch(filter -> filter.test(object));
    }

    private static boolean same(Object actual, Object expected) {
        if (actual == null) {
            return " ".equals(expected);
        }
        if (actual instanceof Number && expected instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        return actual.equals(expected);
    }
}
