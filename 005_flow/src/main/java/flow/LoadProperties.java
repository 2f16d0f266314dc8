package flow;

import com.jaltatia.sce.runtime.BasicServlet;
import com.jaltatia.sce.runtime.Goto;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.SCESession;

import flow.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

/**
 * Loads the application properties (/config/config.properties) into the
 * Properties, Prompts and TrafficBypass session variables. A key is named
 * <code>&lt;Variable&gt;.&lt;Field&gt;</code>, e.g. <code>Prompts.Welcome</code>.
 * Also sets the call identifier and the context id carried in the incoming UUI.
 */
public class LoadProperties extends BasicServlet {

	/** The session variables filled from the properties file */
	private static final String[] CONFIGURED_VARIABLES = { "Properties", "Prompts", "TrafficBypass" };

	public LoadProperties() {

	}

	public void servletImplementation(SCESession session) {

		try {

			Properties properties = Utils.getPropertiesFile(getServletContext(), session);

			for (String varName : CONFIGURED_VARIABLES) {

				IComplexVariable var = session.getVariable(varName).getComplexVariable();
				for (String fieldName : var.getFieldNames()) {

					String value = properties.getProperty(varName + "." + fieldName);
					if (value != null) {
						var.getField(fieldName).setValue(value.trim());
					}
				}
			}

			Utils.logInfo(properties.size() + " application properties loaded", session);

			//Unique identifier of the call (UCID, session id or a random UUID):
			Utils.setVariableField("Properties", "CallID", Utils.getContactID(session), session);

			//A context id passed in the incoming UUI identifies a known customer:
			String contextId = Utils.parseUserData(Utils.getVariableField("session", "uui", session), session);
			if (!Utils.isStringBlank(contextId)) {
				Utils.setVariableField("Context", "ContextId", contextId, session);
				Utils.logInfo("Incoming context id: [" + contextId + "]", session);
			}

		} catch (Exception e) {

			Utils.setVariableField("Result", "exit", session);
			ReportInfo exceptionreport = new ReportInfo("In Progress", "Error", "Oceana SSA", "Error loading properties: ", e.getMessage());
			exceptionreport.trackItems(session);
			Utils.logError("Error loading properties: " + e.getMessage(), session);
		}

	}

	public Collection getBranches(SCESession mySession) {
		Collection resultBranches = null;
		Goto branch = null;
		resultBranches = new ArrayList(1);
		branch =        new Goto("LoadConfigurationData", 0, true, "Default");
		resultBranches.add(branch);
		return resultBranches;
	}

}
