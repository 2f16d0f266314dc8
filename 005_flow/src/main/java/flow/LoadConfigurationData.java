package flow;

import com.jaltatia.sce.runtime.BasicServlet;
import com.jaltatia.sce.runtime.Goto;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import flow.pojo.Attribute;
import flow.pojo.AttributeValue;
import flow.pojo.SelfService;
import flow.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoadConfigurationData extends BasicServlet {

	public LoadConfigurationData() {

	}

	/**
	 * Any exception in the steps below ends in the single catch, which sets Result:exit; session
	 * variables written before the failure keep their new values.
	 */
	public void servletImplementation(SCESession session) {

		try {

			SelfService selfServiceData = Utils.getConfigurationData(getServletContext(), session);
			Map<String, Attribute> attributesMap = new HashMap<String, Attribute>();

			//Adding Categories to the attributesMap:
			for (Attribute attr : selfServiceData.getAttributes()) {

				// Keyed by category, so two attributes with the same category keep only the later
				// one.
				attributesMap.put(attr.getCategory(), attr);

			}

			// This counts distinct categories, which can be fewer than the attributes read.
			Utils.logInfo(attributesMap.size() + " Categories imported successfully", session);

			/**
			 *  Loading the SelfService configuration data into session variables.
			 */	
			//EWT:
			Utils.setVariableField("EWT", "EWTLimit", selfServiceData.getEwtLimit(), session);

			//Wait Menu Categories:
			Utils.setVariableField("MenuCategories", "Menu1Category", selfServiceData.getMenu1Category(), session);
			Utils.setVariableField("MenuCategories", "Menu2Category", selfServiceData.getMenu2Category(), session);

			//ServiceMap:
			Utils.setVariableField("SampleCategory", selfServiceData.getServiceMapCategory(), session);

			Utils.logInfo("Menu1 Category: [" + selfServiceData.getMenu1Category() + "]", session);
			Utils.logInfo("Menu2 Category: [" + selfServiceData.getMenu2Category() + "]", session);
			Utils.logInfo("ServiceMap Category: [" + selfServiceData.getServiceMapCategory() + "]", session);

			/***** Update Wait Menu Category 1 with its respective categories *****/
			String menu1Category;

			//Get the original category string with the variable (%CATEGORY%) to be replaced by the actual category:
			menu1Category = Utils.getVariableField("Prompts", "AskMenu1", session);
			// replaceAll treats the replacement text specially, so a category containing '$' or
			// '\' is not inserted literally.
			menu1Category = menu1Category.replaceAll("%CATEGORY%", selfServiceData.getMenu1Category());
			// A Menu1 category missing from attributesMap makes get() return null, and the
			// NullPointerException goes to the catch below.
			int menu1OptionsLength = attributesMap.get(selfServiceData.getMenu1Category()).getValues().size();

			//Update the menu1 list of options:
			StringBuilder menu1Text = buildMenuText(selfServiceData.getMenu1Category(), attributesMap);

			Utils.setVariableField("Prompts", "AskMenu1", menu1Category, session);
			Utils.setVariableField("Prompts", "SelectMenu1", menu1Text.toString(), session);
			// The option count is stored so the menu input accepts only keys 1..size.
			Utils.setVariableField("FirstMenuSelection", "size", menu1OptionsLength, session);


			/***** Update Wait Menu Category 2 with its respective categories *****/
			String menu2Category;

			//Get the original category string with the variable (%CATEGORY%) to be replaced by the actual category:
			menu2Category = Utils.getVariableField("Prompts", "AskMenu2", session);
			menu2Category = menu2Category.replaceAll("%CATEGORY%", selfServiceData.getMenu2Category());
			int menu2OptionsLength = attributesMap.get(selfServiceData.getMenu2Category()).getValues().size();

			//Update the menu2 list of options:
			StringBuilder menu2Text = buildMenuText(selfServiceData.getMenu2Category(), attributesMap);

			Utils.setVariableField("Prompts", "AskMenu2", menu2Category, session);
			Utils.setVariableField("Prompts", "SelectMenu2", menu2Text.toString(), session);
			Utils.setVariableField("SecondMenuSelection", "size", menu2OptionsLength, session);


			//All the categories were loaded into a session variable (Map:String,Attribute):
			Utils.setVariableField("Attributes", attributesMap, session);

		} catch (Exception e) {

			// Result:exit is the signal that configuration failed; the branch itself stays
			// Welcome.
			Utils.setVariableField("Result", "exit", session);
			ReportInfo exceptionreport = new ReportInfo("In Progress", "Error", "Oceana SSA", "Error occurred: ", e.getMessage());
			exceptionreport.trackItems(session);
			Utils.logInfo("Error occurred: " + e.getMessage(), session);
		} 

	}

	//Will build the menu text for a given category:
	private StringBuilder buildMenuText (String attrCategory, Map<String, Attribute> attributesMap) {

		// Builds "Press 1 for A, 2 for B, or 3 for C." for three values, "Press 1 for A, or 2 for
		// B." for two and "Press 1 for A." for one.
		StringBuilder menuText = new StringBuilder();
		int i = 1;
		final int max = attributesMap.get(attrCategory).getValues().size();

		menuText.append("Press ");

		if ( attributesMap.get(attrCategory) != null ) {

			for (AttributeValue values : attributesMap.get(attrCategory).getValues()) {

				// ", or " goes only before the last option (i == max). Every other option after
				// the first gets ", ".
				menuText.append( (i>1 ? (i==max ? ", or " : ", ") : "") + i + " for " + values.getAlias());
				i++;
			} 

		} 

		menuText.append(".");

		return menuText;

	}

	/**
	 * Always continues to Welcome, including after a failed load.
	 */
	public Collection getBranches(SCESession mySession) {
		Collection resultBranches = null;
		Goto branch = null;
		resultBranches = new ArrayList(1);
		branch =        new Goto("Welcome", 0, true, "Default");
		resultBranches.add(branch);
		return resultBranches;
	}                                                                                

}
