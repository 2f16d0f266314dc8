package com.jaltatia.sce.runtimecommon;

/**
 * One typed value of a variable (a simple variable or a field of a complex variable).
 */
public interface IVariableField
{
	/** data types a field value can have */
	enum VarDataType
	{
		INT, STRING, LONG, BYTE, SHORT, DOUBLE, FLOAT, BOOLEAN, OBJECT
	}

	void setValue(Object value);

	void setValue(String value);

	void setValue(int value);

	void setValue(long value);

	void setValue(short value);

	void setValue(byte value);

	void setValue(double value);

	void setValue(float value);

	void setValue(boolean value);

	String getStringValue();

	int getIntValue();

	double getDoubleValue();

	boolean getBooleanValue();

	Object getObjectValue();

	Object getAttribute(String attributeCode);

	void setAttribute(String attributeCode, Object value);
}
