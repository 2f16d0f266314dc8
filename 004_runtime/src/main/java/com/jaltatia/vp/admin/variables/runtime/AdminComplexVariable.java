package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableTypeException;

/**
 * implements a complex variable type for admin variables
 * 
 * @see IComplexVariable
 */
public class AdminComplexVariable extends SimpleVariable implements
		IComplexVariable {
	private String[] fieldNames;

	private IVariableField[] fields;

	/**
	 * Constructor for AdminComplexVariable.
	 * 
	 * @param name
	 */
	public AdminComplexVariable(String name, String[] fieldNames,
			IRuntimeSession session) {
		super(name, session);
		this.fieldNames = fieldNames;
		// fields[i] belongs to fieldNames[i]; getField relies on both arrays keeping the same
		// order and length.
		fields = new IVariableField[fieldNames.length];
		for (int i = 0; i < fields.length; ++i) {
			// The field name joins the variable and field names with a colon, so "cfg" and "port"
			// give "cfg:port".
			String fullName = name + ":" + fieldNames[i];
			fields[i] = new VariableField(fullName, session);
			// Every field is created with the "jaltatia.dd.settable" attribute set to false.
			fields[i].setAttribute("jaltatia.dd.settable", false);
		}
	}

	/**
	 * Gets a field by name.
	 * 
	 * @param fieldName
	 *            the field's name
	 * @return the requested field
	 */
	public IVariableField getField(String fieldName) {
		for (int i = 0; i < fieldNames.length; ++i) {
			// Matching ignores case. The first matching name wins, and null is returned when no
			// name matches.
			if (fieldName.equalsIgnoreCase(fieldNames[i].toLowerCase())) {
				return fields[i];
			}
		}
		return null;
	}

	/**
	 * Gets the field's names.
	 * 
	 * @return the requested field's names
	 */
	public String[] getFieldNames() {
		// Returns the internal array itself, so changes by callers show up in this variable.
		return fieldNames;
	}

	/**
	 * Gets the field's.
	 * 
	 * @return the requested field's
	 */
	public IVariableField[] getFields() {
		return fields;
	}

	@Override
	public IComplexVariable getComplexVariable() throws VariableTypeException {
		return this;
	}

	@Override
	public boolean isComplexVariable() {
		return true;
	}

	@Override
	public boolean isSimpleVariable() {
		return false;
	}

}
