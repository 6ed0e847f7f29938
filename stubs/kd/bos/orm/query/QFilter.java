// Stands in for the host platform's QFilter: "=" and "in" on dotted paths, joined with and; a record compares by its pk.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter and(QFilter filter) {
		nests.add(filter);
		return this;
	}

	public QFilter[] toArray() {
		return new QFilter[] { this };
	}

	public boolean match(DynamicObject record) {
		// Any operator other than "in" is compared as plain equality here, whereas the platform's
		// QFilter also handles operators such as ">" and "like".
		Collection<?> expected = !"in".equals(cp) ? Collections.singleton(value)
				: value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
		Set<String> keys = expected.stream().map(QFilter::key).collect(Collectors.toSet());
		List<Object> values = new ArrayList<>();
		collect(record, property.split("\\."), 0, values);
		return values.stream().anyMatch(v -> keys.contains(key(v))) && nests.stream().allMatch(f -> f.match(record));
	}

	// A path runs through referenced records and through every row of an entry collection.
	private static void collect(Object value, String[] path, int index, List<Object> values) {
		if (value instanceof Collection) {
			((Collection<?>) value).forEach(item -> collect(item, path, index, values));
		} else if (index == path.length) {
			values.add(value);
		} else if (value instanceof DynamicObject) {
			collect(((DynamicObject) value).get(path[index]), path, index + 1, values);
		}
	}

	private static String key(Object value) {
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		if (value instanceof Boolean) {
			value = (Boolean) value ? "1" : "0";
		}
		return String.valueOf(value);
	}
}
