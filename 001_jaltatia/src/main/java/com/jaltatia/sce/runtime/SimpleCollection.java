/*
 * Keeps a list of values behind a single variable field and moves a cursor over it, so the field
 * holds the current element. The navigation calls next, previous, reset and resetToMark first
 * write the field's value back into the current slot, then load the new current element into the
 * field, so edits made through the field persist. Append, insert and delete change the list and
 * leave the cursor on the affected element. Static helpers look a variable up in a session and
 * create or reuse its collection.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableTypeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SimpleCollection implements ICollection {

	/**
	 * One-based cursor: -1 means no position yet (fresh or after removeAll), 0 means before the
	 * first element, and n means values[n-1] is the element currently loaded in field.
	 */
	int index = -1;

	/**
	 * Shared with the owning variable; it holds the current element's value, which can be edited
	 * outside this class and is copied back on navigation.
	 */
	IVariableField field;

	ArrayList<Object> values = new ArrayList<Object>();

	String varName;
	/**
	 * Zero-based slot saved by mark(), or -1 when none is set.
	 */
	int mark = -1;

	public SimpleCollection(IVariableField field, String varName) {
		this.field = field;
		this.varName = varName;
	}

	/**
	 * True while next() can still load an element: with 3 values, index 0 through 2 qualify, and
	 * index 3 (last element loaded) does not.
	 */
	public boolean hasMore() {
		return ((index < values.size()) && (index != -1));
	}

	/**
	 * The current element is values[index-1], so a previous one exists only from the second
	 * element on.
	 */
	public boolean hasPrevious() {
		return (index > 1);
	}

	public void next() throws IllegalStateException {
		try {
			if (values.size() <= 0) {
				return;
			}
			// store the current field value back before moving on
			if (index > 0) {
				Object val = field.getObjectValue();
				values.set(index - 1, val);
			}
			// Reads the slot just past the current one; with index 0 this is values[0], and the
			// increment makes it current. Calling this when hasMore() is false makes get throw,
			// which surfaces as IllegalStateException.
			Object val = values.get(index);
			field.setValue(val);
			index++;
		} catch (Exception e) {
			// Any failure, including an index out of range, is rethrown as IllegalStateException
			// carrying the formatted text of the original exception.
			StringBuffer sb = new StringBuffer();
			Trackable.formatException(e, sb);
			throw new IllegalStateException(sb.toString());
		}

	}

	public void previous() throws IllegalStateException {
		try {
			if (values.size() <= 0) {
				return;
			}

			if (index > 0) {
				Object val = field.getObjectValue();
				values.set(index - 1, val);
			}

			// Example: at index 3 (values[2] current) the field is written into values[2], index
			// drops to 2 and values[1] is loaded.
			index--;
			Object val = values.get(index - 1);
			field.setValue(val);
		} catch (Exception e) {
			StringBuffer sb = new StringBuffer();
			Trackable.formatException(e, sb);
			throw new IllegalStateException(sb.toString());
		}

	}

	public void reset() {
		if (index > 0) {
			Object val = field.getObjectValue();
			values.set(index - 1, val);
		}
		// The field keeps its value; nothing is loaded until next().
		index = 0;
	}

	public int size() {
		return values.size();
	}

	public void append() {
		// Appends whatever the field holds and makes that new last element current.
		values.add(field.getObjectValue());
		index = values.size();
	}

	public void append(String value) {
		field.setValue(value);
		append();
	}

	public void append(Object value) {
		field.setValue(value);
		append();
	}

	/**
	 * Copies the value of another simple variable in the session; a complex variable is rejected
	 * with VariableTypeException.
	 */
	public void append(String varName, IRuntimeSession mySession) {
		IVariable var = mySession.getVariable(varName);
		if (var.isSimpleVariable()) {
			IVariableField field = var.getSimpleVariable();
			append(field.getObjectValue());
		} else {
			throw new VariableTypeException("Variable is complex cannot append to a simple variable");
		}

	}

	public void removeAll() {
		// Emptying the list, dropping the position and blanking the field leave hasMore() false
		// until an append sets index again.
		while(values.size() > 0) {
			values.remove(0);
		}
		index = -1;
		field.setValue("");

	}

	public void delete() {
		if (values.size() <= 0) {
			return;
		}
		// Removes the current element, so a current element must exist (index at least 1). With 3
		// values: at index 3 the last is removed and the cursor steps back to 2, loading
		// values[1]; at index 1 the cursor stays and the former second element becomes current.
		values.remove(index - 1);

		if (index > values.size()) {
			index--;
		}

		if (index > 0) {
			Object val = values.get(index - 1);
			field.setValue(val);
		}

	}

	public void insert(String varName, IRuntimeSession mySession) {
		IVariable var = mySession.getVariable(varName);
		if (var.isSimpleVariable()) {
			IVariableField field = var.getSimpleVariable();
			insert(field.getObjectValue());
		} else {
			throw new VariableTypeException("Variable is complex cannot insert to a simple variable");
		}

	}

	private void insert(Object object) {
		// With no current element the value goes to the end; otherwise it takes the current slot,
		// pushing the old current element one place later, and becomes current itself.
		if (index <= 0) {
			append(object);
		} else {
			values.add(index - 1, object);
			field.setValue(object);
		}

	}

	public void sort(final boolean descending, String fieldName, IRuntimeSession mySession) {
		// Writes the field back first so the sort includes any pending edit.
		reset();
		final boolean isDescending = descending;
		// sort numerically only if every value parses as a number
		boolean doNumeric = true;
		for (Object value : values) {
			try {
				Double.parseDouble(value.toString());
			} catch (Exception e) {
				doNumeric = false;
				break;
			}
		}
		final boolean numericSort = doNumeric;

		// Example: values 10, 9 and 100 all parse, so ascending order is 9, 10, 100; a string sort
		// would give 10, 100, 9.
		Collections.sort(values, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				String f1 = o1.toString();
				String f2 = o2.toString();

				if (!numericSort) {
					if (isDescending) {
						return f2.compareTo(f1);
					}
					return f1.compareTo(f2);
				}

				double i1 = 0;
				double i2 = 0;

				i1 = Double.parseDouble(f1);
				i2 = Double.parseDouble(f2);

				if (isDescending) {
					if (i2 > i1) {
						return 1;
					} else if (i2 == i1) {
						return 0;
					} else if (i2 < i1) {
						return -1;
					}

					return 0;
				} else {
					if (i1 > i2) {
						return 1;
					} else if (i1 == i2) {
						return 0;
					} else if (i1 < i2) {
						return -1;
					}
					return 0;
				}

			}
		});

		// Moves to the first sorted element and loads it into the field.
		index = 0;
		next();
	}

	/**
	 * Creates the variable's collection on first use; the collection must be a SimpleCollection or
	 * the cast fails.
	 */
	public static void append(SCESession mySession, String varName, Object object) {
		IVariable var = mySession.getVariable(varName);
		if (var.isSimpleVariable()) {
			IVariableField field = var.getSimpleVariable();
			SimpleCollection collection;
			if (!var.isCollection()) {
				collection = (SimpleCollection) var.addCollection();
			} else {
				collection = (SimpleCollection) var.getCollection();
			}
			field.setValue(object);

			collection.append();
		} else {
			throw new VariableTypeException("Variable is complex cannot append to a simple variable");
		}

	}

	/**
	 * Like the static append, but places the value at the cursor through the private insert.
	 */
	public static void insert(SCESession mySession, String varName, Object object) {
		IVariable var = mySession.getVariable(varName);
		if (var.isSimpleVariable()) {
			IVariableField field = var.getSimpleVariable();
			SimpleCollection collection;
			if (!var.isCollection()) {
				collection = new SimpleCollection(field, varName);
				collection = (SimpleCollection) var.addCollection();
			} else {
				collection = (SimpleCollection) var.getCollection();
			}

			collection.insert(object);
		} else {
			throw new VariableTypeException("Variable is complex cannot insert into a simple variable");
		}
	}

	/**
	 * Deletes the current element of a variable that already has a collection; otherwise throws
	 * VariableTypeException.
	 */
	public static void delete(SCESession mySession, String varName) {
		IVariable var = mySession.getVariable(varName);
		if (!var.isCollection()) {
			throw new VariableTypeException("Variable is not a collection");
		}

		ICollection collection = var.getCollection();
		collection.delete();
	}

	/**
	 * Afterwards navigation and size calls reach the null list or field, so the instance must not
	 * be used again.
	 */
	public void dispose() {
		field = null;
		values.clear();
		values = null;
	}

	/**
	 * Records the zero-based slot of the current element (index 2 gives mark 1) and returns it;
	 * with no position the previous mark is kept.
	 */
	public int mark() {
		if (index != -1) {
			mark = index - 1;
		}
		return mark;
	}

	public void resetToMark() {
		if (index > 0) {
			Object val = field.getObjectValue();
			values.set(index - 1, val);
		}

		// Restores the marked element as current: mark 1 loads values[1] and sets index 2. Without
		// a mark the cursor goes before the first element.
		if (mark != -1) {
			index = mark;
			Object val = values.get(index);
			field.setValue(val);

			index = index + 1;
		} else {
			index = 0;
		}
	}

}
