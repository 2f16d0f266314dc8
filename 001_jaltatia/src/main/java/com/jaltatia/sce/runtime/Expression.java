/*
 * Evaluates one configured test against runtime session variables and returns its boolean outcome.
 * evaluate first writes a readable description of the test to the session trace when tracing is
 * on, then switches on the operator code. Operand values are read through getStringValue,
 * getDoubleValue and getBooleanValue, which turn a null field value into the marker "__DD_NULL"
 * and then, where asked, into "", 0.0 or false. isAfter and isBefore order two date or time
 * variables field by field, choosing the date fields when the first variable's field names match
 * SCERT.DATE_FIELDS. All state is set by a constructor and only read afterwards.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/** 
 * <CODE>Expression</CODE> represents an action element that tests two operands using one of 
 * several supported comparing operations.
 * The outcome of the Expression tested is used for example as the condition in an IF statement.
 */
public class Expression implements IBooleanOperation {

	/**
	 * Numeric operator codes; both operands are read as doubles, so a field holding 2 and the
	 * literal "2.0" compare equal.
	 */
	public static final int INT_EQUAL = 1;
	public static final int INT_NOT_EQUAL = 2;
	public static final int INT_LESS_THAN = 3;
	public static final int INT_LESS_THAN_EQUAL = 4;
	public static final int INT_GREATER_THAN = 5;
	public static final int INT_GREATER_THEN_EQUAL = 6;

	/**
	 * String operator codes; EQUAL and NOT_EQUAL compare case-sensitively, while GREATER_THAN and
	 * LESS_THAN use compareToIgnoreCase, so "abc" is not greater than "ABC".
	 */
	public static final int STRING_EQUAL = 7;
	public static final int STRING_NOT_EQUAL = 8;
	public static final int STRING_GREATER_THAN = 9;
	public static final int STRING_LESS_THAN = 10;
	public static final int STRING_EQUAL_IGNORE = 11;
	public static final int STRING_NOT_EQUAL_IGNORE = 12;

	/**
	 * Collection cursor tests; a variable that is not a collection counts as having no more
	 * elements.
	 */
	public static final int HAS_MORE = 13;
	public static final int HAS_NO_MORE = 14;

	/**
	 * Tests that read only variableA and ignore the operand.
	 */
	public static final int IS_EMPTY = 15;
	public static final int IS_TRUE = 16;
	public static final int IS_FALSE = 17;
	public static final int IS_DIGITS = 18;

	/**
	 * Ordering tests for date or time variables; operand is passed on as a variable name whatever
	 * operandBIsVaraible says.
	 */
	public static final int IS_AFTER = 19;
	public static final int IS_BEFORE = 20;

	/**
	 * The negation of IS_EMPTY, computed from the same null-to-"" translation.
	 */
	public static final int NOT_EMPTY = 21;
	/**
	 * The only test that sees the raw null marker, because it reads the value without translating
	 * it to "".
	 */
	public static final int IS_NULL = 22;

	public static final int HAS_PREVIOUS = 23;
	public static final int HAS_NO_PREVIOUS = 24;
	
	public static final int IS_COLLECTION = 25; 			// Checks if the given variable is a Collection.

	/**
	 * Used only as a label in the trace line.
	 */
	private String name;

	/**
	 * Always resolved as a variable name, never as a literal.
	 */
	private String variableA;

	private int operator;

	/**
	 * Literal text or a variable name, depending on operandBIsVaraible.
	 */
	private String operand;

	/**
	 * Left false by the shorter constructors, so their operand is treated as a literal.
	 */
	private boolean operandBIsVaraible;

	/**
	 * <CODE>Expression</CODE> represents a boolean expression that should be tested during
	 * the runtime session.
	 *
	 * @param name The name of this object.
	 * @param variableA The first variable to operate on.
	 * @param operator The operator type, one of the <CODE>Expression</CODE> values.
	 * @param operand The second operand which can be a variable name or a literal this depends
	 *        on the value of <CODE>operandBIsVariable</CODE>.
	 * @param operandBIsVariable Indicates that the value of <CODE>operand</CODE> is a variable name.
	 */
	public Expression(String name, String variableA, int operator, String operand,
	        boolean operandBIsVariable) {
		this.name = name;
		this.variableA = variableA;
		this.operator = operator;
		this.operand = operand;
		this.operandBIsVaraible = operandBIsVariable;
	}

	/**
	 * Leaves operandBIsVaraible false, so operandB is compared as a literal value.
	 */
	public Expression(String name, String variableA, int operator, String operandB) {
		this.name = name;
		this.variableA = variableA;
		this.operator = operator;
		this.operand = operandB;
	}

	/**
	 * operand stays null and operandBIsVaraible false; the tests that read only variableA need
	 * neither.
	 */
	public Expression(String name, String variableA, int operator) {
		this.name = name;
		this.variableA = variableA;
		this.operator = operator;
	}

	/**
	 * For a variable, resolves the name through the session and reads its string value; a null
	 * value becomes "__DD_NULL", and with xlateNull set that marker becomes "". Example: a null
	 * field gives "" when xlateNull is true and "__DD_NULL" when it is false. A literal is
	 * returned unchanged.
	 */
	private String getStringValue(String variable, boolean isVariable, IRuntimeSession mySession,
	        boolean xlateNull) {

		if (isVariable) {
			VariableName varName = new VariableName(variable);
			IVariableField var = mySession.getVariableField(varName);
			if (var == null) {
				mySession.throwRTException("Variable " + variable + " does not exist");
			}
			String value = var.getStringValue();
			if (value == null)
				value = "__DD_NULL";
			// A field whose stored text is the marker itself is translated to "" just like a null
			// value.
			if (xlateNull && value.equals("__DD_NULL")) {
				value = "";
			}
			return (value);
		}
		else {
			return (variable);
		}

	}

	/**
	 * For a variable, a Date object yields its epoch milliseconds, so dates compare numerically; a
	 * null value or the marker yields 0.0; anything else uses the field's double value. A literal
	 * goes through Double.parseDouble, which throws NumberFormatException on text such as "abc".
	 */
	private double getDoubleValue(String variable, boolean isVariable, IRuntimeSession mySession) {

		if (isVariable) {
			VariableName varName = new VariableName(variable);
			IVariableField var = mySession.getVariableField(varName);
			if (var == null) {
				mySession.throwRTException("Variable " + variable + " does not exist");
			}
			Object valueDate = var.getObjectValue();
			// The Date check comes before the string read so date values are not turned into text
			// first.
			if (valueDate instanceof Date) {
				return (((Date)valueDate).getTime());
            }
            String valueStr = var.getStringValue();
            if (valueStr == null) 
                valueStr = "__DD_NULL";
            double value = 0.0;
            if (valueStr.equals("__DD_NULL"))
                value = 0.0;
            else 
                value = (double) var.getDoubleValue();            
            return(value);
		}
		else {
			return Double.parseDouble(variable);
		}

	}

	/**
	 * Resolves the variable and returns false for a null value or the marker, otherwise the
	 * field's own boolean value.
	 */
	private boolean getBooleanValue(String variable, IRuntimeSession mySession) {

		VariableName varName = new VariableName(variable);
		IVariableField var = mySession.getVariableField(varName);
		if (var == null) {
			mySession.throwRTException("Variable " + variableA + " does not exist");
		}  
        String valueStr = var.getStringValue();
        if (valueStr == null) 
            valueStr = "__DD_NULL";
        boolean value = false;
        if (valueStr.equals("__DD_NULL"))
            value = false;
        else 
            value = var.getBooleanValue();
        return(value);      
    }

	/**
	 * Returns true when variableA is strictly later than variableB; the first field that differs
	 * decides. Date order is year, monthinyear, dayofmonth, dayofyear. Example: equal years and
	 * monthinyear 5 against 4 returns true without reading the day fields.
	 */
	private boolean isAfter(String variableA, String variableB, IRuntimeSession mySession) {

		IVariable var = mySession.getVariable(variableA);
		IComplexVariable complex = var.getComplexVariable();
		String[] fields = complex.getFieldNames();

		// Only the first variable's field names choose the branch; variableB is read with the same
		// field names.
		if (fieldsMatch(SCERT.DATE_FIELDS, fields)) {
			IVariableField fieldA = mySession.getVariableField(variableA, "year");
			IVariableField fieldB = mySession.getVariableField(variableB, "year");
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (false);
			}

			fieldA = mySession.getVariableField(variableA, "monthinyear");
			fieldB = mySession.getVariableField(variableB, "monthinyear");
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (true);
			}

			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (false);
			}

			fieldA = mySession.getVariableField(variableA, "dayofmonth");
			fieldB = mySession.getVariableField(variableB, "dayofmonth");
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (true);
			}

			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (false);
			}

			fieldA = mySession.getVariableField(variableA, "dayofyear");
			fieldB = mySession.getVariableField(variableB, "dayofyear");
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (true);
			}

			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (false);
			}

		}
		else { // Time comparison

			IVariableField fieldA = mySession.getVariableField(variableA, "hour");
			IVariableField fieldB = mySession.getVariableField(variableB, "hour");
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (false);
			}

			fieldA = mySession.getVariableField(variableA, "minute");
			fieldB = mySession.getVariableField(variableB, "minute");
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (false);
			}

			fieldA = mySession.getVariableField(variableA, "second");
			fieldB = mySession.getVariableField(variableB, "second");
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (false);
			}

			fieldA = mySession.getVariableField(variableA, "millisecond");
			fieldB = mySession.getVariableField(variableB, "millisecond");
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (false);
			}
		}

		// Reached only when every compared field is equal, so equal values are neither after nor
		// before.
		return (false);

	}

	/**
	 * Linear scan using equals; a null element in list would throw.
	 */
	private boolean contains(String[] list, String value) {

		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(value)) {
				return (true);
			}
		}

		return (false);

	}

	/**
	 * Set equality that ignores order: both directions are checked, so a variable with one field
	 * beyond SCERT.DATE_FIELDS fails the second loop and is treated as a time.
	 */
	private boolean fieldsMatch(String[] varFieldsA, String[] varFieldsB) {

		for (int i = 0; i < varFieldsA.length; i++) {
			if (!contains(varFieldsB, varFieldsA[i])) {
				return (false);
			}
		}

		for (int i = 0; i < varFieldsB.length; i++) {
			if (!contains(varFieldsA, varFieldsB[i])) {
				return (false);
			}
		}

		return (true);

	}

	/**
	 * Mirror of isAfter with each comparison reversed; returns true only when variableA is
	 * strictly earlier.
	 */
	private boolean isBefore(String variableA, String variableB, IRuntimeSession mySession) {

		IVariable var = mySession.getVariable(variableA);
		IComplexVariable complex = var.getComplexVariable();
		String[] fields = complex.getFieldNames();

		if (fieldsMatch(SCERT.DATE_FIELDS, fields)) {
			IVariableField fieldA = mySession.getVariableField(variableA, "year");
			IVariableField fieldB = mySession.getVariableField(variableB, "year");
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (false);
			}

			fieldA = mySession.getVariableField(variableA, "monthinyear");
			fieldB = mySession.getVariableField(variableB, "monthinyear");
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (false);
			}

			fieldA = mySession.getVariableField(variableA, "dayofmonth");
			fieldB = mySession.getVariableField(variableB, "dayofmonth");
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (false);
			}

			fieldA = mySession.getVariableField(variableA, "dayofyear");
			fieldB = mySession.getVariableField(variableB, "dayofyear");
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (false);
			}

		}
		else {
			IVariableField fieldA = mySession.getVariableField(variableA, "hour");
			IVariableField fieldB = mySession.getVariableField(variableB, "hour");
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (false);
			}

			fieldA = mySession.getVariableField(variableA, "minute");
			fieldB = mySession.getVariableField(variableB, "minute");
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (false);
			}

			fieldA = mySession.getVariableField(variableA, "second");
			fieldB = mySession.getVariableField(variableB, "second");
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (false);
			}

			fieldA = mySession.getVariableField(variableA, "millisecond");
			fieldB = mySession.getVariableField(variableB, "millisecond");
			if (fieldA.getIntValue() < fieldB.getIntValue()) {
				return (true);
			}
			if (fieldA.getIntValue() > fieldB.getIntValue()) {
				return (false);
			}
		}

		return (false);

	}

	/* 
	 * This method evaluates the expression.
	 * First, it checks this session is trace enabled. If it is a string describing
	 * the expression is written to the trace output. Then it performs the comparing 
	 * operation defined.
	 * @param The runtime session to refer to for the trace output.
	 */
	public boolean evaluate(IRuntimeSession mySession) {

		SCESession ses = (SCESession) mySession;
		String servletName = "";
		// Takes the last segment of the servlet path, for example "/app/Start" gives "Start"; an
		// exception is caught and, when DD tracing is on, reported at level 3, and evaluation
		// continues.
		try {
			HttpServletRequest request = ses.getRequest();
			servletName = request.getServletPath();
			int index = servletName.lastIndexOf('/');
			servletName = servletName.substring(index + 1);
		}
		catch (Exception e) {
			if (ses.isDDTraceEnabled()) {
				ses.getTraceOutput().writeln(3,
				        "Unexpected context path [" + ses.getRequest().getContextPath() + "]");
			}
		}
		// Builds a line such as "[Check] Expression [count] Numeric Equal [5]"; singleOp drops the
		// trailing operand for tests that read only variableA.
		if (mySession.isTraceEnabled()) {
			StringBuffer sb = new StringBuffer();
			boolean singleOp = false;
			sb.append("[");
			sb.append(name);
			sb.append("] Expression [");
			sb.append(variableA);
			sb.append("] ");
			
			switch (operator) {
				case INT_EQUAL:
					sb.append("Numeric Equal");
				break;
				
				case INT_NOT_EQUAL:
					sb.append("Numeric Not Equal");				
				break;
				
				case INT_LESS_THAN:
					sb.append("Numeric Less Than");				
				break;
				
				case INT_LESS_THAN_EQUAL:
					sb.append("Numeric Less Than or Equal");				
				break;
				
				case INT_GREATER_THAN:
					sb.append("Numeric Greater Than");				
				break;
				
				case INT_GREATER_THEN_EQUAL:
					sb.append("Numeric Greater Than or Equal");				
				break;

				case STRING_EQUAL:
					sb.append("String Equal");				
				break;

				case STRING_NOT_EQUAL:
					sb.append("String Not Equal");				
				break;
				
				case STRING_GREATER_THAN:
					sb.append("String Greater Than");				
				break;
				
				case STRING_LESS_THAN:
					sb.append("String Less Than");				
				break;
				
				case STRING_EQUAL_IGNORE:
					sb.append("String Equal Ignorecase");				
				break;
				
				case STRING_NOT_EQUAL_IGNORE:
					sb.append("String Not Equal Ignorecase");				
				break;			

				case IS_AFTER:
					sb.append("Is After");				
				break;

				case IS_BEFORE:
					sb.append("Is Before");				
				break;

				case NOT_EMPTY:
					sb.append("Not Empty");				
				break;	
				
				case IS_NULL:
					sb.append("Is Null");				
				break;	

				case HAS_MORE:
					sb.append("Has More");
			        singleOp = true;
				break;
				
				case HAS_NO_MORE:
					sb.append("Has No More");
					singleOp = true;
				break;	
				
				case IS_EMPTY:
					sb.append("Is Empty");
					singleOp = true;
				break;
				
				case IS_TRUE:
					sb.append("Is True");
					singleOp = true;
				break;			
				
				case IS_FALSE:
					sb.append("Is False");
					singleOp = true;
				break;			

				case IS_DIGITS:
					sb.append("Equal");
					singleOp = true;
				break;
					
				case HAS_PREVIOUS:
					sb.append("Has Previous");
					singleOp = true;
				break;
				
				case HAS_NO_PREVIOUS:
					sb.append("Has No Previous");
					singleOp = true;
					break;
				
				case IS_COLLECTION:
					sb.append("Is Collection");
					singleOp = true;
					break;
			}
			if (!singleOp) {
				sb.append(" [");
				sb.append(operand);
				sb.append("]");
			}
			// The line is written at trace level 2, and only when a trace output exists.
			if (mySession.getTraceOutput() != null)    
				mySession.getTraceOutput().writeln(2, sb.toString());
		}

		switch (operator) {
		case INT_EQUAL:
		case INT_NOT_EQUAL:
		case INT_LESS_THAN:
		case INT_LESS_THAN_EQUAL:
		case INT_GREATER_THAN:
		case INT_GREATER_THEN_EQUAL: {
			double doubleA = 0;
			double doubleB = 0;
            // Any exception while reading either number, such as a missing variable or an
            // unparsable literal, makes the result false; with literal "abc" even INT_NOT_EQUAL
            // returns false.
            try {
                doubleA = getDoubleValue(variableA, true, mySession);
                doubleB = getDoubleValue(operand, operandBIsVaraible, mySession);
            }
            catch (Exception e) {
                if (mySession.getTraceOutput() != null) {
                    mySession.getTraceOutput().writeln(2, "Returning false since " + e.toString());
                }
                return(false);
            }
                
			switch (operator) {
				case INT_EQUAL:
					return (doubleA == doubleB);
				case INT_NOT_EQUAL:
					return (doubleA != doubleB);
				case INT_LESS_THAN:
					return (doubleA < doubleB);
				case INT_LESS_THAN_EQUAL:
					return (doubleA <= doubleB);
				case INT_GREATER_THAN:
					return (doubleA > doubleB);
				case INT_GREATER_THEN_EQUAL:
					return (doubleA >= doubleB);
			}
			// Reached only if the inner switch matches none of the six numeric codes.
			return (false);
		}

		// Null fields arrive here as "", so a null variable is STRING_EQUAL to an empty literal.
		case STRING_EQUAL: {
			String valueA = getStringValue(variableA, true, mySession, true);
			String valueB = getStringValue(operand, operandBIsVaraible, mySession, true);
			return (valueA.compareTo(valueB) == 0);
		}

		case STRING_NOT_EQUAL: {
			String valueA = getStringValue(variableA, true, mySession, true);
			String valueB = getStringValue(operand, operandBIsVaraible, mySession, true);
			return (valueA.compareTo(valueB) != 0);
		}

		case STRING_GREATER_THAN: {
			String valueA = getStringValue(variableA, true, mySession, true);
			String valueB = getStringValue(operand, operandBIsVaraible, mySession, true);
			return (valueA.compareToIgnoreCase(valueB) > 0);
		}

		case STRING_LESS_THAN: {
			String valueA = getStringValue(variableA, true, mySession, true);
			String valueB = getStringValue(operand, operandBIsVaraible, mySession, true);
			return (valueA.compareToIgnoreCase(valueB) < 0);
		}

		case STRING_EQUAL_IGNORE: {
			String valueA = getStringValue(variableA, true, mySession, true);
			String valueB = getStringValue(operand, operandBIsVaraible, mySession, true);
			return (valueA.compareToIgnoreCase(valueB) == 0);
		}

		case STRING_NOT_EQUAL_IGNORE: {
			String valueA = getStringValue(variableA, true, mySession, true);
			String valueB = getStringValue(operand, operandBIsVaraible, mySession, true);
			return (valueA.compareToIgnoreCase(valueB) != 0);
		}

		// The collection is looked up by the name VariableName yields through getVarName.
		case HAS_MORE: {
			IVariable var = mySession.getVariable(new VariableName(variableA).getVarName());
			if (var.isCollection()) {
				return (var.getCollection().hasMore());
			}
			else {
				return (false);
			}
		}

		// Complement of HAS_MORE, so a non-collection variable returns true.
		case HAS_NO_MORE: {
			IVariable var = mySession.getVariable(new VariableName(variableA).getVarName());
			if (var.isCollection()) {
				return (!var.getCollection().hasMore());
			}
			else {
				return (true);
			}
		}
		// A null field arrives as "" after translation, so it counts as empty.
		case IS_EMPTY: {
			String valueA = getStringValue(variableA, true, mySession, true);
			if (valueA == null)
				return (true);
			if (valueA.length() == 0)
				return (true);
			return (false);
		}

		// An empty value is not digits; each character must pass Character.isDigit, so "-5" and
		// "1.5" return false.
		case IS_DIGITS: {
			String valueA = getStringValue(variableA, true, mySession, true);

			if (valueA.length() == 0) {
				return (false);
			}

			for (int i = 0; i < valueA.length(); i++) {
				if (!Character.isDigit(valueA.charAt(i))) {
					return (false);
				}
			}
			return (true);
		}

		// A null value reads as false, so IS_FALSE is true for it; an exception while reading
		// returns false, making IS_TRUE and IS_FALSE both false in that case.
		case IS_FALSE: {
			boolean b = false;
		    try {    
		        b = getBooleanValue(variableA, mySession);
			}
			catch (Exception e) {
				if (mySession.getTraceOutput() != null) {
					mySession.getTraceOutput().writeln(2, "Returning false since " + e.toString());
				}
				return (false);
			}
		    
			return(false == b);
		   
		// END IS_FALSE
		}

		case IS_TRUE: {
			boolean b = false;
		    try {    
		        b = getBooleanValue(variableA, mySession);
			}
			catch (Exception e) {
				if (mySession.getTraceOutput() != null) {
					mySession.getTraceOutput().writeln(2, "Returning false since " + e.toString());
				}
				return (false);
			}
		    
			return(true == b);
		 
		// END IS_TRUE
		}

		// operand is handed over as the second variable's name.
		case IS_AFTER: {
			return (isAfter(variableA, operand, mySession));
		}

		case IS_BEFORE: {
			return (isBefore(variableA, operand, mySession));
		}

		case NOT_EMPTY: {
			String valueA = getStringValue(variableA, true, mySession, true);
			if (valueA == null)
				return (false);
			if (valueA.length() != 0)
				return (true);
			return (false);
		}

		// xlateNull is false so the marker survives; true for a null field or one holding
		// "__DD_NULL" as text.
		case IS_NULL: {
			String valueA = getStringValue(variableA, true, mySession, false);
			return (valueA.equals("__DD_NULL"));
		}

		case HAS_PREVIOUS: {
			IVariable var = mySession.getVariable(new VariableName(variableA).getVarName());
			if (var.isCollection()) {
				return (var.getCollection().hasPrevious());
			}
			else {
				return (false);
			}
		}

		// Complement of HAS_PREVIOUS, so a non-collection variable returns true.
		case HAS_NO_PREVIOUS: {
			IVariable var = mySession.getVariable(new VariableName(variableA).getVarName());
			if (var.isCollection()) {
				return (!var.getCollection().hasPrevious());
			}
			else {
				return (true);
			}
		}
		case IS_COLLECTION: {
			IVariable var = mySession.getVariable(new VariableName(variableA).getVarName());
			return var.isCollection();
		}
		}
		// An operator code outside the handled cases evaluates to false.
		return (false);

	} 

}
