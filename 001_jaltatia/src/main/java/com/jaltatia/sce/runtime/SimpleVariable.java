/*
 * Represents a named single-valued variable: one VariableField holds its value, and an optional
 * collection adds a list of values behind that same field. The static createSimpleVariable
 * overloads build the variable through getVariableFromFactory, either directly or through a named
 * factory, optionally start it as a one-element collection, then assign the initial value only
 * when the field's settable attribute is true. Static set writes into a session variable by name,
 * and clone copies a session variable, including every collection element in order, into a fresh
 * plain variable.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.variablefactory.ISimpleVariableFactory;
import com.jaltatia.sce.runtime.variablefactory.VariableFactoryController;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableTypeException;

public class SimpleVariable implements IVariable {

	/**
	 * Holds the current value; a collection created by addCollection shares this same field.
	 */
	VariableField field;

	/**
	 * Null unless addCollection or setCollection has run; isCollection tests exactly this.
	 */
	ICollection collection;

	String name;

	/**
	 * Only stored and reported here; it is set from the transparencyAllowed argument at creation.
	 */
	boolean transparent = false;

	/**
	 * Constructors are package-private, so code outside the package obtains instances through
	 * createSimpleVariable or a factory.
	 */
	SimpleVariable(String name, String value) {
		this.name = name;
		field = new VariableField(value);
	}

	SimpleVariable(String name, int value) {
		this.name = name;
		field = new VariableField(value);
	}

	SimpleVariable(String name, long value) {
		this.name = name;
		field = new VariableField(value);
	}

	SimpleVariable(String name, byte value) {
		this.name = name;
		field = new VariableField(value);
	}

	SimpleVariable(String name, short value) {
		this.name = name;
		field = new VariableField(value);
	}

	SimpleVariable(String name, double value) {
		this.name = name;
		field = new VariableField(value);
	}

	SimpleVariable(String name, float value) {
		this.name = name;
		field = new VariableField(value);
	}

	SimpleVariable(String name, boolean value) {
		this.name = name;
		field = new VariableField(value);
	}

	SimpleVariable(String name, Object value) {
		this.name = name;
		field = new VariableField(value);
	}

	/**
	 * Replaces any existing collection with a new, empty one bound to this variable's field, so
	 * earlier elements are dropped.
	 */
	public ICollection addCollection() {
		collection = new SimpleCollection(getSimpleVariable(), getName());
		return collection;
	}

	public void removeCollection() {
		collection = null;
	}

	/**
	 * With no factory id the variable is built here with an empty string and marked settable;
	 * otherwise the named factory builds it and decides the attribute. For a collection, one
	 * append stores the field's current value as the first element and makes it current.
	 */
	private static IVariable getVariableFromFactory(String name, String factoryId, SCESession session,
			boolean isCollection, boolean transparencyAllowed) {
		ISimpleVariableFactory factory = null;
		IVariable var = null;
		if (factoryId == null) {
			var = new SimpleVariable(name, "");
			IVariableField field = var.getSimpleVariable();
			field.setAttribute("jaltatia.dd.settable", true);
		} else {
			try {
				// Writes a trace line only when isDDTraceEnabled reports true.
				if (session.isDDTraceEnabled()) {
					session.getTraceOutput().writeln(1,
							"Creating variable [" + name + "] from factory [" + factoryId + "]");
				}
				factory = VariableFactoryController.getSimpleInstance(factoryId);
			} catch (Exception e) {
				session.throwRTException("Unable to get instance of " + factoryId);
			}
			var = factory.createVariable(name, "", session);
		}
		// With a SimpleCollection the stored element is the empty initial value; the value later
		// set by createSimpleVariable lives only in the field until a navigation call writes it
		// back into slot 0.
		if (isCollection) {
			ICollection collection = var.addCollection();
			collection.append();
		}
		var.setTransparency(transparencyAllowed);
		return var;

	}

	public void setCollection(ICollection collection) {
		this.collection = collection;
	}

	/**
	 * The attribute is read as a Boolean and unboxed, so a factory-made field must carry it,
	 * because a missing attribute yields null and a NullPointerException. When it is false the
	 * initial value is ignored and the factory's value stands. The other overloads follow the same
	 * steps.
	 */
	public static IVariable createSimpleVariable(String name, String value, String factoryID, SCESession session,
			boolean isCollection, boolean transparencyAllowed) {
		IVariable var = getVariableFromFactory(name, factoryID, session, isCollection, transparencyAllowed);
		IVariableField field = var.getSimpleVariable();
		Boolean isSettable = (Boolean) field.getAttribute("jaltatia.dd.settable");
		if (isSettable) {
			field.setValue(value);
		}
		return var;
	}

	public static IVariable createSimpleVariable(String name, int value, String factoryID, SCESession session,
			boolean isCollection, boolean transparencyAllowed) {
		IVariable var = getVariableFromFactory(name, factoryID, session, isCollection, transparencyAllowed);
		IVariableField field = var.getSimpleVariable();
		Boolean isSettable = (Boolean) field.getAttribute("jaltatia.dd.settable");
		if (isSettable) {
			field.setValue(value);
		}
		return var;
	}

	public static IVariable createSimpleVariable(String name, long value, String factoryID, SCESession session,
			boolean isCollection, boolean transparencyAllowed) {
		IVariable var = getVariableFromFactory(name, factoryID, session, isCollection, transparencyAllowed);
		IVariableField field = var.getSimpleVariable();
		Boolean isSettable = (Boolean) field.getAttribute("jaltatia.dd.settable");
		if (isSettable) {
			field.setValue(value);
		}
		return var;
	}

	public static IVariable createSimpleVariable(String name, byte value, String factoryID, SCESession session,
			boolean isCollection, boolean transparencyAllowed) {
		IVariable var = getVariableFromFactory(name, factoryID, session, isCollection, transparencyAllowed);
		IVariableField field = var.getSimpleVariable();
		Boolean isSettable = (Boolean) field.getAttribute("jaltatia.dd.settable");
		if (isSettable) {
			field.setValue(value);
		}
		return var;
	}

	public static IVariable createSimpleVariable(String name, short value, String factoryID, SCESession session,
			boolean isCollection, boolean transparencyAllowed) {
		IVariable var = getVariableFromFactory(name, factoryID, session, isCollection, transparencyAllowed);
		IVariableField field = var.getSimpleVariable();
		Boolean isSettable = (Boolean) field.getAttribute("jaltatia.dd.settable");
		if (isSettable) {
			field.setValue(value);
		}
		return var;
	}

	public static IVariable createSimpleVariable(String name, double value, String factoryID, SCESession session,
			boolean isCollection, boolean transparencyAllowed) {
		IVariable var = getVariableFromFactory(name, factoryID, session, isCollection, transparencyAllowed);
		IVariableField field = var.getSimpleVariable();
		Boolean isSettable = (Boolean) field.getAttribute("jaltatia.dd.settable");
		if (isSettable) {
			field.setValue(value);
		}
		return var;
	}

	public static IVariable createSimpleVariable(String name, float value, String factoryID, SCESession session,
			boolean isCollection, boolean transparencyAllowed) {
		IVariable var = getVariableFromFactory(name, factoryID, session, isCollection, transparencyAllowed);
		IVariableField field = var.getSimpleVariable();
		Boolean isSettable = (Boolean) field.getAttribute("jaltatia.dd.settable");
		if (isSettable) {
			field.setValue(value);
		}
		return var;
	}

	public static IVariable createSimpleVariable(String name, boolean value, String factoryID, SCESession session,
			boolean isCollection, boolean transparencyAllowed) {
		IVariable var = getVariableFromFactory(name, factoryID, session, isCollection, transparencyAllowed);
		IVariableField field = var.getSimpleVariable();
		Boolean isSettable = (Boolean) field.getAttribute("jaltatia.dd.settable");
		if (isSettable) {
			field.setValue(value);
		}
		return var;
	}

	public static IVariable createSimpleVariable(String name, Object value, String factoryID, SCESession session,
			boolean isCollection, boolean transparencyAllowed) {
		IVariable var = getVariableFromFactory(name, factoryID, session, isCollection, transparencyAllowed);
		IVariableField field = var.getSimpleVariable();
		Boolean isSettable = (Boolean) field.getAttribute("jaltatia.dd.settable");
		if (isSettable) {
			field.setValue(value);
		}
		return var;
	}

	/**
	 * Returns null when no collection exists; check isCollection first.
	 */
	public ICollection getCollection() throws VariableTypeException {
		return collection; // may be null if not set

	}

	/**
	 * Always throws, since this type has no complex form.
	 */
	public IComplexVariable getComplexVariable() throws VariableTypeException {
		throw new VariableTypeException("Variable is simple cannot convert to complex");
	}

	public IVariableField getSimpleVariable() throws VariableTypeException {
		return field;
	}

	public boolean isCollection() {
		return (collection != null);
	}

	public boolean isComplexVariable() {
		return false;
	}

	public boolean isSimpleVariable() {
		return true;
	}

	public String getName() {
		return name;
	}

	/**
	 * Writes only into the field, so with a SimpleCollection the new value replaces the current
	 * element at the next write-back.
	 */
	public static void set(SCESession mySession, String varName, Object object) {
		IVariable var = mySession.getVariable(varName);
		if (var.isSimpleVariable()) {
			IVariableField field = var.getSimpleVariable();
			field.setValue(object);
		} else {
			throw new VariableTypeException("Variable is complex cannot set as simple variable");
		}

	}

	/**
	 * Disposes field and collection, then drops both references; the variable cannot be used
	 * afterwards.
	 */
	public void dispose() {
		field.dispose();
		if (collection != null) {
			collection.dispose();
		}
		field = null;
		collection = null;

	}

	public boolean allowsTransparency() {
		return this.transparent;
	}

	public void setTransparency(boolean value) {
		this.transparent = value;
	}

	/**
	 * Builds a fresh plain variable and copies the value, or every collection element, from the
	 * session variable with this name.
	 */
	public IVariable clone(SCESession session, String newName) {
		IVariable cloneVariable = null;

		// Keeps the source name unless a new one is given.
		String cloneName = this.getName();
		if (newName != null) {
			cloneName = newName;
		}

		// A literal null matches the String overload; with no factory id the clone is a plain
		// settable variable and starts with no collection.
		cloneVariable = SimpleVariable.createSimpleVariable(cloneName, null, null, session, false, this.transparent);

		// Copies from the session's variable registered under this name, not from this instance
		// directly.
		IVariable sourceVar = session.getVariable(this.getName());
		IVariable destVar = cloneVariable;

		if (sourceVar.isCollection()) {
			ICollection sourceCollection = sourceVar.getCollection();
			destVar.addCollection();
			ICollection destCollection = destVar.getCollection();

			// Rewinds both cursors; each source next() loads an element into the source field,
			// which is copied into the clone's field and appended, so elements keep their order.
			sourceCollection.reset();
			destCollection.reset();

			while (sourceCollection.hasMore()) {
				sourceCollection.next();
				destVar.getSimpleVariable().setValue(sourceVar.getSimpleVariable().getObjectValue());
				destCollection.append();
			}
			// For SimpleCollections, rewinding again writes each field back into its last slot and
			// leaves both cursors before the first element.
			sourceCollection.reset();
			destCollection.reset();
		} else {
			destVar.getSimpleVariable().setValue(sourceVar.getSimpleVariable().getObjectValue());
		}

		return cloneVariable;
	}
}
