/*
 * Runs three data nodes in an embedded server and reads the node each request ends at from the
 * Target servlet's answer. CheckNode fills two complex variables from the query parameters and
 * routes on three conditions in turn. UuiNode encodes user-to-user data and routes on the result.
 * BadNode hands the runtime a plain string as an action. One server serves both tests: it starts
 * once before the class and stops after it.
 */
package com.jaltatia.sce.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtime.varoperations.Assign;
import com.jaltatia.sce.runtime.varoperations.PrepareAAI;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Data nodes, requested over HTTP, run their actions (Assign, TraceInfo,
 * Condition, Next) and forward to the node their conditions choose.
 */
public class DataActionsTest {

	/** A data node of a started call: the frame Entry pushes (Entry itself stops at the licence check). */
	public abstract static class CallNode extends Data {
		private static final long serialVersionUID = 1L;

		@Override
		void initializeServlet(SCESession mySession) {
			// Pushes the application frame only while the stack is empty, so a session gets one
			// frame, named by its application name, however often it is requested.
			if (mySession.isStackEmpty()) {
				mySession.pushFrame(mySession.getAppName());
			}
		}
	}

	/** A data node written as the flow's generated nodes are. */
	public static class CheckNode extends CallNode {
		private static final long serialVersionUID = 1L;

		@Override
		public Next getNext(SCESession mySession) {
			// The test's ddn=false case, where none of the three conditions picks a node, expects
			// the request to end at this DefaultError target.
			Next next = new Next("DefaultError", "Default");
			next.setDebugId(9);
			return next;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public boolean executeDataActions(SCESession mySession) throws Exception {
			// Declares both complex variables and their fields before any Assign refers to them as
			// Var:field.
			mySession.putVariable(ComplexVariable.createComplexVariable("Validation",
					new String[] { "ddnIsValid", "expected" }, null, mySession, false, false));
			mySession.putVariable(ComplexVariable.createComplexVariable("Metrics",
					new String[] { "Response", "Staffed", "Copy" }, null, mySession, false, false));
			HttpServletRequest request = mySession.getRequest();

			Collection actions = new ArrayList(6);
			// A true last argument assigns the text as given; here that text is the raw query
			// parameter, so ddn=true stores true in ddnIsValid.
			actions.add(new Assign("Validation:ddnIsValid", request.getParameter("ddn"), true).setDebugId(1));
			actions.add(new Assign("Validation:expected", "true", true));
			actions.add(new Assign("Metrics:Response", request.getParameter("metrics"), true).setDebugId(2));
			actions.add(new Assign("Metrics:Staffed", request.getParameter("staffed"), true).setDebugId(3));
			// With false the source is read as a variable reference: for staffed=0, Copy gets 0,
			// which e2 later compares as an integer.
			actions.add(new Assign("Metrics:Copy", "Metrics:Staffed", false).setDebugId(4));
			actions.add(new TraceInfo(1, "Metrics:", "Metrics").setDebugId(5));
			// A true result returns at once and skips every condition below.
			if (evaluateActions(actions, mySession)) {
				return true;
			}
			// The metrics=__DD_NULL case must satisfy this IS_NULL check and reach MetricsMissing,
			// ahead of the other two routes.
			if (((Condition) new Condition("condition1", "Metrics:Response", Expression.IS_NULL).setDebugId(6))
					.evaluate(mySession)) {
				actions = new ArrayList(1);
				actions.add(new Next("MetricsMissing", "null"));
				return evaluateActions(actions, mySession);
			}
			// e1 and e2 feed condition2; ddn=true, staffed=0, metrics=ok makes both hold and is
			// expected at Unstaffed, while staffed=2 fails e2.
			BooleanOperation unstaffed = new BooleanOperation(1);
			unstaffed.addExpression(new Expression("e1", "Metrics:Response", Expression.NOT_EMPTY));
			unstaffed.addExpression(new Expression("e2", "Metrics:Copy", Expression.INT_EQUAL, "0", false));
			if (new Condition("condition2").evaluate(mySession, unstaffed)) {
				actions = new ArrayList(1);
				actions.add(new Next("Unstaffed", "unstaffed"));
				return evaluateActions(actions, mySession);
			}
			// Compares ddnIsValid with the value held in Validation:expected, true; ddn=true
			// matches and goes to Staffed, ddn=false does not.
			Condition valid = new Condition("condition3", "Validation:ddnIsValid", Expression.STRING_EQUAL,
					"Validation:expected", true);
			valid.setNext("Staffed");
			actions = new ArrayList(1);
			actions.add(valid);
			return evaluateActions(actions, mySession);
		}
	}

	/** Encodes a UUI in shared mode, then routes on the encoded value. */
	public static class UuiNode extends CallNode {
		private static final long serialVersionUID = 1L;

		@Override
		public Next getNext(SCESession mySession) {
			return new Next("DefaultError", "Default");
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public boolean executeDataActions(SCESession mySession) throws Exception {
			// session:ucid is set here because the shared encoding the condition expects depends
			// on it as well as on the raw text.
			mySession.putVariable(ComplexVariable.createComplexVariable("UserToUser",
					new String[] { "Raw", "Encoded" }, null, mySession, false, false));
			mySession.putVariable(ComplexVariable.createComplexVariable("session",
					new String[] { "ucid" }, null, mySession, false, false));
			Collection actions = new ArrayList(4);
			actions.add(new Assign("UserToUser:Raw", "Hi", true));
			actions.add(new Assign("session:ucid", "00001000020000000003", true));
			actions.add(new PrepareAAI("Shared", "", "", "", "UserToUser:Raw", "UserToUser:Encoded").setDebugId(1));
			// The condition follows PrepareAAI in the same list, so it sees the encoded field; the
			// expected string is fixed for raw text Hi and this ucid, and changing either input
			// means changing it too.
			Condition encoded = new Condition("condition1", "UserToUser:Encoded", Expression.STRING_EQUAL,
					"PD,00;C8,4869;FA,0001000200000003", false);
			encoded.setNext("Encoded");
			actions.add(encoded);
			return evaluateActions(actions, mySession);
		}
	}

	/** A node with an action the runtime cannot run. */
	public static class BadNode extends Data {
		private static final long serialVersionUID = 1L;

		@Override
		public Next getNext(SCESession mySession) {
			return new Next("DefaultError", "Default");
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public boolean executeDataActions(SCESession mySession) throws Exception {
			Collection actions = new ArrayList(1);
			// A plain string in the action list; the test expects the request to fail with status
			// 500.
			actions.add("not an action");
			return evaluateActions(actions, mySession);
		}
	}

	private static RuntimeTestServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Each target answers at:name, so a test reads from the body which node a request was
		// forwarded to.
		server = new RuntimeTestServer().node(CheckNode.class, "CheckNode").node(UuiNode.class, "UuiNode")
				.node(BadNode.class, "BadNode")
				.targets("MetricsMissing", "Unstaffed", "Staffed", "DefaultError", "Encoded").start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Sends the query to CheckNode as a voice browser and returns status and body, for example 200
	 * at:Staffed.
	 */
	private static String check(String query) throws Exception {
		return server.get("CheckNode?" + query, "Voice Browser");
	}

	@Test
	public void dataNodeForwardsToTheNodeItsConditionsChoose() throws Exception {
		// The cases follow the route order: a null metric wins first, then a zero staffed count,
		// then the ddn check.
		assertEquals("200 at:MetricsMissing", check("ddn=true&staffed=1&metrics=__DD_NULL"));
		assertEquals("200 at:Unstaffed", check("ddn=true&staffed=0&metrics=ok"));
		assertEquals("200 at:Staffed", check("ddn=true&staffed=2&metrics=ok"));
		assertEquals("200 at:DefaultError", check("ddn=false&staffed=2&metrics=ok"));
		// an action the runtime cannot run fails the request
		assertTrue(server.get("BadNode", "Voice Browser").startsWith("500"));
	}

	@Test
	public void prepareAaiEncodesSharedUuiWithTheUcid() throws Exception {
		// Passes only when PrepareAAI wrote exactly the expected string into UserToUser:Encoded;
		// any other encoding leaves the request elsewhere.
		assertEquals("200 at:Encoded", server.get("UuiNode", "Voice Browser"));
	}
}
