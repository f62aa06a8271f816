// Stand-in for Realm Java's io.realm.RealmQuery (Realm's native core cannot load on the JVM).
// Conditions follow Realm's rules: consecutive conditions are joined by AND, or() joins by OR (AND
// binds closer), beginGroup()/endGroup() bracket; a field path may pass through links and lists
// ("groups.requestStatus": any element of the list may match).
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A query over one class of a Realm, or over the elements of a RealmList.
 */
public class RealmQuery<E> {
    /**
     * Conditions are stored as a list of tokens: one predicate per condition, plus markers for
     * or() and for groups. Each time results are needed, that list is parsed by recursive descent
     * into one predicate and tested against every object in memory, and the matches are then
     * sorted on the first value each sort path reaches; Realm runs its queries in its native
     * engine instead.
     */
    private static final Object OR = new Object();
    private static final Object BEGIN = new Object();
    private static final Object END = new Object();

    /** The queried class, or null when it is not known (an empty RealmList). */
    private final Class<E> clazz;
    private final Supplier<List<E>> source;
    private final List<Object> tokens = new ArrayList<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();
    private int openGroups;

    RealmQuery(Class<E> clazz, Supplier<List<E>> source) {
        this.clazz = clazz;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        checkField(fieldName, String.class);
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        checkField(fieldName, Long.class);
        return add(fieldName, v -> value == null ? v == null
                : v instanceof Number && ((Number) v).longValue() == value.longValue());
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        checkField(fieldName, Boolean.class);
        return add(fieldName, v -> Objects.equals(v, value));
    }

    /**
     * Matches a string field holding one of the values.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        checkField(fieldName, String.class);
        List<String> list = Arrays.asList(values);
        return add(fieldName, list::contains);
    }

    /**
     * Matches a string field that contains the value (case sensitive).
     */
    public RealmQuery<E> contains(String fieldName, String value) {
        checkField(fieldName, String.class);
        return add(fieldName, v -> v instanceof String && value != null && ((String) v).contains(value));
    }

    public RealmQuery<E> beginGroup() {
        tokens.add(BEGIN);
        openGroups++;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (openGroups == 0) {
            throw new UnsupportedOperationException("Unbalanced parentheses: endGroup() without beginGroup()");
        }
        tokens.add(END);
        openGroups--;
        return this;
    }

    public RealmQuery<E> or() {
        tokens.add(OR);
        return this;
    }

    /**
     * Conditions are joined by AND already; this only reads better.
     */
    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        checkField(fieldName, null);
        sortFields.add(fieldName);
        sortOrders.add(sortOrder);
        return this;
    }

    public long count() {
        return evaluate().size();
    }

    /**
     * The matching objects; the results follow later changes of the Realm.
     */
    public RealmResults<E> findAll() {
        checkGroups();
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    List<E> evaluate() {
        checkGroups();
        int[] position = {0};
        Predicate<Object> condition = parseOr(position);
        List<E> rows = new ArrayList<>();
        for (E row : source.get()) {
            if (condition.test(row)) {
                rows.add(row);
            }
        }
        if (!sortFields.isEmpty()) {
            Collections.sort(rows, comparator());
        }
        return rows;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> valueTest) {
        tokens.add((Predicate<Object>) row -> {
            for (Object value : values(row, fieldName)) {
                if (valueTest.test(value)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    private void checkGroups() {
        if (openGroups != 0) {
            throw new UnsupportedOperationException("Missing right-parenthesis: beginGroup() without endGroup()");
        }
    }

    // expression := and (OR and)* ; and := factor* ; factor := condition | BEGIN expression END
    @SuppressWarnings("unchecked")
    private Predicate<Object> parseOr(int[] position) {
        Predicate<Object> result = parseAnd(position);
        while (position[0] < tokens.size() && tokens.get(position[0]) == OR) {
            position[0]++;
            result = result.or(parseAnd(position));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private Predicate<Object> parseAnd(int[] position) {
        Predicate<Object> result = row -> true;
        while (position[0] < tokens.size()) {
            Object token = tokens.get(position[0]);
            if (token == OR || token == END) {
                break;
            }
            position[0]++;
            if (token == BEGIN) {
                Predicate<Object> group = parseOr(position);
                position[0]++; // END
                result = result.and(group);
            } else {
                result = result.and((Predicate<Object>) token);
            }
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparator<E> comparator() {
        Comparator<E> result = null;
        for (int i = 0; i < sortFields.size(); i++) {
            String fieldName = sortFields.get(i);
            boolean ascending = sortOrders.get(i) != Sort.DESCENDING;
            Comparator<E> next = (a, b) -> {
                List<Object> va = values(a, fieldName);
                List<Object> vb = values(b, fieldName);
                Comparable x = va.isEmpty() ? null : (Comparable) va.get(0);
                Comparable y = vb.isEmpty() ? null : (Comparable) vb.get(0);
                int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return ascending ? order : -order;
            };
            result = result == null ? next : result.thenComparing(next);
        }
        return result;
    }

    /**
     * The values a field path reaches from one object: links are followed, lists fan out.
     */
    static List<Object> values(Object row, String fieldName) {
        List<Object> current = Collections.singletonList(row);
        for (String name : fieldName.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object object : current) {
                if (object == null) {
                    continue;
                }
                Object value = RealmStore.read(object, RealmStore.field(object.getClass(), name));
                if (value instanceof RealmList) {
                    next.addAll((RealmList<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    /**
     * Fails, as Realm does, on an unknown field or a value of the wrong type. Nothing is checked when
     * the class is not known.
     */
    private void checkField(String fieldName, Class<?> valueType) {
        // Realm knows the element class of a managed RealmList even when the list is empty, so it
        // checks field names and types there too.
        if (clazz == null) {
            return;
        }
        Class<?> current = clazz;
        Type type = null;
        String[] names = fieldName.split("\\.");
        for (int i = 0; i < names.length; i++) {
            Field field = RealmStore.findField(current, names[i]);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + names[i] + "' not found in class '"
                        + current.getSimpleName() + "'.");
            }
            type = field.getGenericType();
            if (i < names.length - 1) {
                if (RealmObject.class.isAssignableFrom(field.getType())) {
                    current = field.getType();
                } else if (field.getType() == RealmList.class && type instanceof ParameterizedType
                        && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class) {
                    current = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
                } else {
                    throw new IllegalArgumentException("Invalid query: field '" + names[i] + "' in class '"
                            + current.getSimpleName() + "' is of invalid type '" + field.getType().getSimpleName() + "'.");
                }
            }
        }
        Class<?> declared = type instanceof Class ? (Class<?>) type : Object.class;
        Class<?> fieldType = boxed(declared);
        if (valueType != null && fieldType != Object.class && !valueType.isAssignableFrom(fieldType)) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' in class '" + clazz.getSimpleName()
                    + "' is of type '" + declared.getSimpleName() + "'.");
        }
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == short.class
                || type == byte.class || type == Short.class || type == Byte.class) {
            return Long.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        return type;
    }
}
