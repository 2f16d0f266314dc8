/*
 * Exercises SCESession without a servlet container: request() builds dynamic proxies of
 * ServletContext, HttpSession, HttpServletRequest and HttpServletResponse that answer from maps,
 * then calls SCESession.getSession. The context and HTTP session maps are fields, so all requests
 * in one test share them; a repeat request thus finds the first session, and clearing
 * httpAttributes makes a request rely on the SESSION_ID_PARAM parameter instead. The tests cover
 * session lookup and removal, variables across frames and data contexts, copying results into the
 * caller when a module frame is popped, runtime exceptions, alarms reaching lifecycle classes and
 * the licence check.
 */
package com.jaltatia.sce.runtimecommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.PluggableConnectorLifeCycleAdapter;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.vp.ws.EPMWebServicesClientBase;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * The session core: finding the call's session, variables across frames, module return copy, errors and the
 * licence refusal.
 */
public class SCESessionTest
{
	/** A lifecycle class that records the reports it is given. */
	public static class Reports extends PluggableConnectorLifeCycleAdapter
	{
		/**
		 * Static and not cleared by any test, so it gathers reports across the JVM;
		 * errorsAndLicence expects exactly one entry.
		 */
		static final List<String> SEEN = new ArrayList<String>();

		@Override
		public void report(IRuntimeSession session, String level, String transactionName, String reason,
			String variableName, String variableData)
		{
			// Fields are joined with '|' and variableData is left out, so an empty transaction
			// name shows as "||".
			SEEN.add(level + "|" + transactionName + "|" + reason + "|" + variableName);
		}
	}

	/**
	 * Init parameters of the proxied ServletContext, shared by every request a test builds.
	 */
	private final Map<String, String> initParams = new HashMap<String, String>();
	/**
	 * Attributes of the proxied HttpSession, kept across a test's requests; tests clear it to make
	 * a request come without the earlier HTTP session state.
	 */
	private final Map<String, Object> httpAttributes = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	private <T> T fake(Class<T> type, final Map<String, ?> values)
	{
		// Each proxy call is answered from the map, checking the cases below in order.
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			String name = method.getName();
			if (name.equals("setAttribute"))
			{
				((Map<String, Object>) values).put((String) args[0], args[1]);
				return null;
			}
			if (name.equals("removeAttribute"))
			{
				values.remove(args[0]);
				return null;
			}
			// Name enumerations walk a copy of the key set, so the map can change while a caller
			// iterates.
			if (name.equals("getParameterNames") || name.equals("getAttributeNames"))
			{
				return Collections.enumeration(new java.util.ArrayList<String>(values.keySet()));
			}
			// A call with one String argument that is a key, such as getParameter("__VPappname")
			// or getAttribute(name), returns that entry.
			if (args != null && args.length == 1 && args[0] instanceof String && values.containsKey(args[0]))
			{
				return values.get(args[0]);
			}
			// Otherwise the method name is the key, e.g. getContextPath answers "/MyApp"; an
			// unknown name gives null.
			return values.get(name);
		});
	}

	private SCESession request(Map<String, Object> params, IPlatformClientToolkit toolkit)
	{
		return request(params, toolkit, null);
	}

	private SCESession request(Map<String, Object> params, IPlatformClientToolkit toolkit, String key)
	{
		final ServletContext context = fake(ServletContext.class, initParams);
		HttpSession httpSession = fake(HttpSession.class, httpAttributes);
		params.put("getContextPath", "/MyApp");
		params.put("getRequestURI", "/MyApp/Start");
		params.put("getRequestURL", new StringBuffer("http://127.0.0.1:8080/MyApp/Start"));
		params.put("getSession", httpSession);
		HttpServletRequest request = fake(HttpServletRequest.class, params);
		// The session gets only the context and the servlet name Start from the servlet.
		HttpServlet servlet = new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public ServletContext getServletContext()
			{
				return context;
			}

			@Override
			public String getServletName()
			{
				return "Start";
			}
		};
		HttpServletResponse response = fake(HttpServletResponse.class, new HashMap<String, Object>());
		// With a key, the keyed getSession is used and no toolkit is passed.
		return key == null ? SCESession.getSession(request, response, servlet, toolkit)
			: SCESession.getSession(request, response, servlet, key);
	}

	@Test
	public void findsTheCallsSessionAgainByHttpSessionAndUrlParameter()
	{
		SCESession first = request(new HashMap<String, Object>(), null);
		// The id ends with the application name taken from the context path "/MyApp".
		assertTrue(first.getSessionId().endsWith(":MyApp"));
		assertEquals("/MyApp", first.getAppName());
		// The temp URL keeps the request's scheme, host and port and adds the context path and
		// data/temp/.
		assertEquals("http://127.0.0.1:8080/MyApp/data/temp/x.wav", first.getTempFileURL("x.wav").toString());
		// Same HTTP session attributes, so the same SCESession object comes back.
		assertSame(first, request(new HashMap<String, Object>(), null));

		// With the HTTP session attributes gone, the call is found by its id parameter, and
		// __VPappname becomes a property.
		httpAttributes.clear();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(SCESession.SESSION_ID_PARAM, first.getSessionId());
		params.put("__VPappname", "VPApp");
		SCESession again = request(params, null);
		assertSame(first, again);
		assertEquals("VPApp", again.getProperty("__VPappname"));

		// Once removed, the same id no longer yields that session, so a new one is made.
		first.removeSession();
		assertTrue(first.isSessionRemoved());
		SCESession next = request(params, null);
		assertFalse(first == next);

		// a session under its own key (no licence check) is not found by id, nor does it find a call by id
		SCESession proxy = request(new HashMap<String, Object>(), null, "___ccaccess");
		// Asking for a call by the keyed session's id gives next, the session this HTTP session
		// already holds.
		params.put(SCESession.SESSION_ID_PARAM, proxy.getSessionId());
		assertSame(next, request(params, null));
		params.put(SCESession.SESSION_ID_PARAM, next.getSessionId());
		// A keyed lookup returns the keyed session even when a call's id is in the parameters.
		assertSame(proxy, request(params, null, "___ccaccess"));
	}

	@Test
	public void looksVariablesUpAcrossFramesCaseAndFields()
	{
		SCESession session = request(new HashMap<String, Object>(), null);
		// Variables go into the top frame, so one must be pushed first.
		session.pushFrame("/MyApp");
		session.putVariable(ComplexVariable.createComplexVariable("session", new String[] {"ani", "dnis"},
			new String[] {"1234", "5678"}, null, session, false, true));
		session.putVariable(SimpleVariable.createSimpleVariable("Caller", "root", null, session, false, false));
		session.putVariable(ComplexVariable.createComplexVariable("date", SCERT.DATE_FIELDS, null, session, false,
			false));
		session.putVariable(ComplexVariable.createComplexVariable("items", new String[] {"id"}, null, session, true,
			false));

		// Lookups ignore case: CALLER finds Caller, Session:ani finds ani and DNIS finds dnis.
		assertEquals("root", session.getVariableFieldValue("CALLER"));
		assertEquals("1234", session.getVariableField(new VariableName("Session:ani")).getStringValue());
		assertEquals("5678", session.getVariableField("session", "DNIS").getStringValue());
		// An unknown field gives null, while asking a simple variable for a field throws
		// VariableTypeException.
		assertNull(session.getVariableField("session:nosuchfield"));
		assertNull(session.getVariable("unknown"));
		try
		{
			session.getVariableField("caller:field");
			fail("a simple variable has no fields");
		}
		catch (VariableTypeException expected)
		{
		}
		// date is built from SCERT.DATE_FIELDS and its year field holds the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), session.getVariableField("date:year").getIntValue());

		ICollection items = session.getVariable("items").getCollection();
		// "a" is set, then append adds a row; reading from reset, the first row has an empty id
		// and the second holds "a", after which hasMore is false.
		session.getVariableField("items:id").setValue("a");
		items.append();
		items.reset();
		items.next();
		assertEquals("", session.getVariableField("items:id").getStringValue());
		items.next();
		assertEquals("a", session.getVariableField("items:id").getStringValue());
		assertFalse(session.getVariable("ITEMS").getCollection().hasMore());

		// In the module frame the root's simple variable caller is hidden, while the complex
		// variable session is still found.
		session.pushFrame("/Module");
		assertFalse(session.isRootApplicaiton());
		assertNull("not transparent", session.getVariable("caller"));
		assertEquals("1234", session.getVariableFieldValue("session:ani"));
		session.putVariable(SimpleVariable.createSimpleVariable("caller", "module", null, session, false, false));
		assertEquals("module", session.getVariableFieldValue("caller"));

		final IVariable local = SimpleVariable.createSimpleVariable("tmp", "local", null, session, false, false);
		// getVariable returns local only for "tmp", so the lookup of "TMP(L)" must reach the data
		// context as tmp.
		session.setDataContext(new IDataContext() {
			@Override
			public IVariable getVariable(String varName)
			{
				return varName.equals("tmp") ? local : null;
			}

			@Override
			public java.util.Collection<String> getVariableNames()
			{
				return Collections.singletonList("tmp(L)");
			}

			@Override
			public void cleanup()
			{
			}
		});
		assertEquals("local", session.getVariableFieldValue("TMP(L)"));
	}

	@Test
	public void popFrameRunsTheReturnCopyIntoTheCaller()
	{
		SCESession session = request(new HashMap<String, Object>(), null);
		session.pushFrame("/MyApp");
		session.putVariable(SimpleVariable.createSimpleVariable("result", "", null, session, false, false));
		session.putVariable(ComplexVariable.createComplexVariable("status", new String[] {"code"}, null, session, false,
			false));
		// The root frame, which the copy handler must receive as newFrame.
		final CallFrame caller = session.getTOSFrame();
		session.pushFrame("/Module");
		// answer allows a collection: set to "2" and appended once, it has two rows, which the
		// caller's result must end with.
		IVariable answer = SimpleVariable.createSimpleVariable("answer", "1", null, session, true, false);
		answer.getSimpleVariable().setValue("2");
		answer.getCollection().append();
		session.putVariable(answer);
		CallFrame module = session.getTOSFrame();
		// The handler reads the first name of each list: result in the caller receives answer from
		// the module.
		module.setCallingOutputParamInfo(Arrays.asList("result"));
		module.setCalledOutputParamInfo(Arrays.asList("answer"));
		// popFrame calls this with the module frame as oldFrame and the caller as newFrame; the
		// copy helpers come from CallCopyHandler.
		module.setReturnCopyHandler(new CallCopyHandler() {
			@Override
			public void copyParams(Object callingParamInfo, Object calledParamInfo, CallFrame oldFrame, CallFrame newFrame)
			{
				assertSame(caller, newFrame);
				String to = (String) ((java.util.List<?>) callingParamInfo).get(0);
				String from = (String) ((java.util.List<?>) calledParamInfo).get(0);
				copyRefToRef((IVariable) oldFrame.getVariables().get(from), new VariableName(from),
					(IVariable) newFrame.getVariables().get(to), new VariableName(to));
				copyConstantToVariable("ok", (IVariable) newFrame.getVariables().get("status"),
					new VariableName("status:code"));
			}
		});
		// The variable top of stack stays the module until it is popped.
		assertEquals("/Module", session.getVariableTOSAppName());
		session.popFrame();
		// After the pop one frame remains, result has both rows of answer, status:code holds the
		// constant and the module's answer is gone.
		assertEquals(1, session.getStackSize());
		assertEquals(2, session.getVariable("result").getCollection().size());
		assertEquals("ok", session.getVariableFieldValue("status:code"));
		assertNull(session.getVariable("answer"));
		// Even with the stack empty, getVariableTOSAppName still answers "/MyApp".
		session.popFrame();
		assertTrue(session.isStackEmpty());
		assertEquals("/MyApp", session.getVariableTOSAppName());
	}

	@Test
	public void errorsAndLicence()
	{
		// The client targets port 1 on the loopback address; the test only checks that getVPClient
		// returns it.
		IPlatformClientToolkit toolkit = request -> new EPMWebServicesClientBase("http://127.0.0.1:1");
		SCESession session = request(new HashMap<String, Object>(), toolkit);

		Exception cause = new java.io.IOException("disk");
		try
		{
			// The cause is wrapped in an SCERuntimeException carrying the given text as its
			// message.
			session.throwRTException("Servlet Exception", cause);
			fail("must throw");
		}
		catch (SCERuntimeException e)
		{
			assertSame(cause, e.getCause());
			assertEquals("Servlet Exception", e.getMessage());
		}

		// an alarm reaches the lifecycle classes with the fields the report writer gets
		session.pushFrame("/MyApp");
		IVariable lifeCycle = SimpleVariable.createSimpleVariable("___sagertlifecycle", "", null, session, false, false);
		session.putVariable(lifeCycle);
		// Naming Reports in ___sagertlifecycle lets the alarm reach its report method.
		lifeCycle.getSimpleVariable().setValue(Collections.singletonList(Reports.class.getName()));
		ReportInfo.alarm("Error", "Reading failed", cause, session);
		// The transaction name is empty, the reason is the exception's toString and the variable
		// name is "Exception stack trace".
		assertEquals(Arrays.asList("Error||java.io.IOException: disk|Exception stack trace"), Reports.SEEN);

		assertNotNull(session.getVPClient());
		// Neither this toolkit session nor, after clearing httpAttributes, a fresh session without
		// a toolkit has the runtime enabled.
		assertFalse(License.getInstance(session).isRuntimeEnabled());
		httpAttributes.clear();
		assertFalse(License.getInstance(request(new HashMap<String, Object>(), null)).isRuntimeEnabled());
	}
}
