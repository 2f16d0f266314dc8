package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;

/**
 * 
 * This class is an AppServlet that offers fewer services. It runs the servlet
 * implementation and then follows the first enabled branch, or the first
 * branch if none is enabled.
 * 
 */

public class BasicServlet extends AppServlet {

	/**
	 * Nothing in this class sets the flag back to false, so it stays set for the life of the
	 * instance.
	 */
	private boolean executeAsPOJO;

	/**
	 * Set only in POJO mode; otherwise it keeps its previous value, initially null.
	 */
	private String next;

	/**
	 * Normally, servets executed and then forwarded to next. When a servlet is
	 * executed as a POJO(plain old java object) the next servlet is not
	 * executed, the next property is set and control is returned to the
	 * controller. Call this before this servet is executed to execute as a POJO
	 * object.
	 */
	public void setExeuteAsPOJO() {
		executeAsPOJO = true;
	}

	/**
	 * Use this to get the next servlet to run if and only if this servlet has
	 * been executed as a POJO.
	 * 
	 * @return Next servlet to run.
	 */
	public String getNext() {
		return next;
	}

	/**
	 * Return a collection of Goto objects. This collection must not be cached,
	 * it is produced each time it is called. <br>
	 * This default implementation returns null. Override it when needed.
	 * 
	 * @param mySession
	 *            The v2 runtime session.
	 * @return A Collection of gotos
	 */
	public Collection getBranches(SCESession mySession) {
		return null;
	}

	/**
	 * Update the branches in the page. This function is called before the
	 * branches are used. The node is expected to alter the enabled flag and the
	 * next attributes of the branches. <br>
	 * This default implementation does nothing. Override it when needed.
	 * 
	 * @param branches
	 *            The A Collection of branches returned from the call to
	 *            getBranches(), or null if none were returned
	 * @param mySession
	 *            The v2 runtime session.
	 */
	public void updateBranches(Collection branches, SCESession mySession) {
		// do nothing by default
	}

	/**
	 * Update the branches in the page. This function is called after the
	 * servlet executes. The node is expected to alter the enabled flag and the
	 * next attributes of the branches. <br>
	 * This default implementation does nothing. Override it when needed.
	 * 
	 * @param branches
	 *            The A Collection of branches returned from the call to
	 *            getBranches(), or null if none were returned
	 * @param mySession
	 *            The v2 runtime session.
	 */
	public void updateBranchesPost(Collection branches, SCESession mySession) {
		// do nothing by default
	}

	/**
	 * The work of this servlet. It is called after the branches have been
	 * updated. This default implementation does nothing. Override it when
	 * needed.
	 * 
	 * @param mySession
	 *            The v2 runtime session.
	 */
	public void servletImplementation(SCESession mySession) {
	}

	/**
	 * Runs the servlet implementation and forwards to the selected branch.
	 * 
	 * @param mySession
	 *            The v2 runtime session.
	 * @exception IOException
	 *                thrown by any data access.
	 * @exception ServletException
	 *                thrown by any data access.
	 */
	@Override
	public void handleRequest(SCESession mySession) throws IOException,
			ServletException {
		// Order is: getBranches, updateBranches, servletImplementation, updateBranchesPost, then
		// branch selection. Both update phases are timed under the same performance key.
		Goto firstBranch = null;
		Collection branches = getBranches(mySession);
		long begin, end;
		begin = System.currentTimeMillis();
		updateBranches(branches, mySession);
		end = System.currentTimeMillis();
		Performance.update("_jaltatia-update-branches|Update Branches",
				end - begin,
				mySession.getServlet().getServletName());

		begin = System.currentTimeMillis();
		servletImplementation(mySession);
		end = System.currentTimeMillis();
		Performance.update(
				"_jaltatia-servlet-implementation|Servlet Implementation",
				end - begin,
				mySession.getServlet().getServletName());
		begin = System.currentTimeMillis();
		updateBranchesPost(branches, mySession);
		end = System.currentTimeMillis();
		Performance.update("_jaltatia-update-branches|Update Branches",
				end - begin,
				mySession.getServlet().getServletName());

		// The first enabled branch wins and later branches are ignored. If none is enabled, the
		// first branch is used. An empty but non-null collection leaves firstBranch null, so that
		// fallback throws NullPointerException. Only a null collection reaches the dead-end error.
		if (branches != null) {
			for (Iterator iter = branches.iterator(); iter.hasNext();) {
				Goto branch = (Goto) iter.next();
				if (firstBranch == null)
					firstBranch = branch;

				if (branch.isEnabled()) {
					// POJO mode records the target and returns to the caller without forwarding.
					if(executeAsPOJO){
						next = branch.getNext();
						return;
					}else {
						forward(mySession, branch.getNext());
						return;
					}
				}
			}
			if(executeAsPOJO){
				next = firstBranch.getNext();
				return;
			}else {
				forward(mySession, firstBranch.getNext());
			}
		} else {
			mySession.throwRTException("Encountered dead end servlet, no branches were found");
		}
	}
}
