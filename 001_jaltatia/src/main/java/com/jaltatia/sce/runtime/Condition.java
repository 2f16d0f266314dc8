package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * A condition of a Data node. It tests a variable with one of the
 * <code>Expression</code> operator codes, or evaluates a compound
 * {@link IBooleanOperation}. As a data action it branches to
 * {@link #getNext()} when set and the test is true.
 */
public class Condition extends Debugging {

	private String name;
	private Expression expression;
	private String next;

	/**
	 * A condition evaluated with an explicit operation
	 * (see {@link #evaluate(SCESession, IBooleanOperation)}).
	 *
	 * @param name the name of the condition
	 */
	public Condition(String name) {
		this.name = name;
	}

	/**
	 * A unary condition (e.g. <code>Expression.IS_NULL</code>).
	 *
	 * @param name the name of the condition
	 * @param variableA the variable reference "var" or "var:field"
	 * @param operator one of the <code>Expression</code> operator codes
	 */
	public Condition(String name, String variableA, int operator) {
		this.name = name;
		this.expression = new Expression(name, variableA, operator);
	}

	/**
	 * A binary condition.
	 *
	 * @param name the name of the condition
	 * @param variableA the variable reference "var" or "var:field"
	 * @param operator one of the <code>Expression</code> operator codes
	 * @param operand the second operand, a literal or a variable reference
	 * @param operandIsVariable true when <code>operand</code> is a variable reference
	 */
	public Condition(String name, String variableA, int operator, String operand, boolean operandIsVariable) {
		this.name = name;
		this.expression = new Expression(name, variableA, operator, operand, operandIsVariable);
	}

	/**
	 * Evaluates the test given to the constructor.
	 *
	 * @param mySession the session holding the variables
	 * @return the result of the test
	 */
	public boolean evaluate(SCESession mySession) {
		if (expression == null) {
			mySession.throwRTException("Condition " + name + " has no expression");
		}
		return expression.evaluate(mySession);
	}

	/**
	 * Evaluates the given operation (usually a tree of
	 * <code>BooleanOperation</code> and <code>Expression</code>).
	 *
	 * @param mySession the session holding the variables
	 * @param operation the operation to evaluate
	 * @return the result of the operation
	 */
	public boolean evaluate(SCESession mySession, IBooleanOperation operation) {
		return operation.evaluate(mySession);
	}

	/**
	 * @return the servlet to branch to when true, or null for a plain test
	 */
	public String getNext() {
		return next;
	}

	/**
	 * @param next the servlet to branch to when the condition is true
	 */
	public void setNext(String next) {
		this.next = next;
	}
}
