package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IRuntimeSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that is a container for a boolean operation. This implements a tree of
 * operations and an operation. Each node in the tree is a logical operation(see
 * IBooleanOperation) and leaf nodes are primitive boolean operations of various
 * types see (PField, PEvent, etc).
 */

public class BooleanOperation implements IBooleanOperation {

	/** The AND operator: the conjunction has to be true */
	public static final int AND = 1;
	
    /** The OR operator: the disjunction has to be true */
	public static final int OR = 2;
	
    /** The NOT operator: the negation has to be true */
	public static final int NOT = 3;
	
	

	/**
	 * Operator values other than AND, OR and NOT match no case, so evaluate returns true.
	 */
	private int operator = AND;

	private List<IBooleanOperation> expressions = new ArrayList<IBooleanOperation>();

	/**
	 * Construct a node of an expression tree, the single supplied argument is
	 * the operation; AND, OR or NOT.
	 * 
	 * @param operator
	 *            Operator for this node(AND, OR or NOT).
	 */
	public BooleanOperation(int operator) {
		this.operator = operator;
	}

	@Override
	public boolean evaluate(IRuntimeSession mySession) {
		// With no children, AND yields true and OR yields false. The &= and |= operators do not
		// short-circuit, so every child is evaluated, side effects included.
		boolean result = true;

		switch (operator) {
		case AND:
			for (IBooleanOperation op : expressions) {
				result &= op.evaluate(mySession);
			}
			break;
		case OR:
			result = false;
			for (IBooleanOperation op : expressions) {
				result |= op.evaluate(mySession);
			}
			break;
		case NOT:
			// Only the first child is used and any others are ignored. An empty list throws
			// IndexOutOfBoundsException.
			result = expressions.get(0).evaluate(mySession); // should only be 1
			result = !result;
			break;

		}
		return result;
	}

	public void addExpression(IBooleanOperation expression) {
		expressions.add(expression);
	}

}
