/*
 * Assembles the JSON document for a context store request and writes it into the ContextStoreInput
 * variable, then branches to StoreContext. It draws on call properties, menu selections, the
 * GetCustomerResponse value and the service map. servletImplementation first reads the session
 * fields it needs and derives a topic when none is set. It then builds a resource map from the
 * SpecifiedResource list and fills a schema object and the context object that wraps it. A
 * malformed service map or customer response raises JSONException, which is logged and reported
 * before ContextStoreInput is written, so that variable is left untouched.
 */
package flow;

import com.jaltatia.sce.runtime.BasicServlet;
import com.jaltatia.sce.runtime.Goto;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;

import flow.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class PrepareContext extends BasicServlet {

    /**
     * Constructor
     */
    public PrepareContext() {

    }

    /**
     * BasicServlet interface implementation
     *
     * @param mySession the session object
     */
    public void servletImplementation(SCESession mySession) {

        try{
            String ucid = Utils.getVariableField("Properties", "CallID", mySession);
            String locale = Utils.getVariableField("Properties", "Locale", mySession);
            String dataCenter = Utils.getVariableField("SelectedDataCenter", "Name", mySession);
            String accountId = Utils.getVariableField("CollectCustomerID", "value", mySession);
            String specifiedResourcesData = Utils.getVariableField("Properties", "SpecifiedResource", mySession);
            String jsonServiceMap = Utils.getVariableField("Context", "ServiceMap",  mySession);
            String strategy = Utils.getVariableField("Properties", "Strategy", mySession);
            Utils.getVariableField("session", "ani", mySession);
            String custManagementId = (String)Utils.getVariableField("GetCustomerResponse",mySession);
            String topic = Utils.getVariableField("Properties", "Topic",  mySession);
            // Both values are parsed with Integer.valueOf. A non-numeric value throws
            // NumberFormatException, which the JSONException handler below does not catch.
            Integer requiredResource =  Integer.valueOf(Utils.getVariableField("RequestType", "RequiredResource", mySession));
            Integer requestTypeSelection = Integer.valueOf(Utils.getVariableField("SelectSpecifiedResource", "value", mySession));
            String callingLineId = Utils.getVariableField("session", "ani", mySession);

            Utils.logInfo("Collected Account Number: " + accountId, mySession);

            if (!Utils.isStringBlank(callingLineId) && callingLineId.compareToIgnoreCase("anonymous") == 0) {
                Utils.logInfo("Caller is '" + callingLineId + "!", mySession);
            }

            // When no topic came in and the two selection values compare unequal with !=, the
            // topic becomes the second menu selection followed by the first and is written back to
            // Properties:Topic.
            if(Utils.isStringBlank(topic) && requestTypeSelection != requiredResource ){
                topic = Utils.getVariableField("MenuCategories", "Menu2Selection",  mySession) + Utils.getVariableField("MenuCategories", "Menu1Selection",  mySession);
                Utils.logInfo("Setting topic to " + topic, mySession);
                Utils.setVariableField("Properties", "Topic", topic, mySession);
            }

            // A LinkedHashMap keeps resources in the order they were listed in SpecifiedResource.
            Map<Integer, JSONObject> resourceMap = new LinkedHashMap<Integer, JSONObject>();

            int specifiedResourceCounter = 0;
            String[] specifiedResources = specifiedResourcesData.split(",");
            for (String specifiedResource : specifiedResources) {
                // Only the first six comma-separated entries are examined. The counter counts
                // every examined entry, valid or not, so it doubles as the 1-based position key.
                if (specifiedResourceCounter >=6) {
                    break;
                }
                specifiedResourceCounter++;
                
                String nativeResourceId = null;
                String sourceName = null;

                // Each entry is expected as id@source. For "1001@srcA, bad, 1002@srcB" the map
                // gets keys 1 and 3: "bad" has no '@', so it is dropped but still uses position 2.
                String[] resourceElements = specifiedResource.trim().split("@");

                if (resourceElements != null && resourceElements.length > 1) {
                    nativeResourceId = resourceElements[0];
                    sourceName = resourceElements[1];
                }
                if (nativeResourceId != null && !nativeResourceId.isEmpty() && sourceName != null && !sourceName.isEmpty()) {
                    JSONObject resource = new JSONObject();
                    resource.put("NativeResourceId", nativeResourceId);
                    resource.put("SourceName", sourceName);
                    resourceMap.put(specifiedResourceCounter, resource);
                }
            }

            JSONObject context = new JSONObject();
            JSONObject schema = new JSONObject();

            schema.put("Locale", locale);
            schema.put("DataCenter", dataCenter);
            schema.put("Strategy", strategy);
            schema.put("ResourceMap", resourceMap);
            // The service map string must parse as a JSON object; anything else throws
            // JSONException, and execution moves straight to the handler.
            JSONObject json = new JSONObject(jsonServiceMap);
            schema.put("ServiceMap", json);
            schema.put("TransferServiceMap", new JSONObject());
            String existingContextId = Utils.getVariableField("Context", "ContextId", mySession);

            // With an existing context id nothing is added here. The context then lacks contextId,
            // persistToEDM and groupId, and the schema lacks CustomerId and AccountId.
            if (!Utils.isStringBlank(existingContextId) )
            {
            }
            else
            {
                context.put("contextId", "");
                context.put("persistToEDM", "true");
                // Without a customer response, the account number serves as both customer id and
                // group id. Otherwise the customerId field of the response JSON is used, and a
                // missing field throws JSONException.
                if (StringUtils.isEmpty(custManagementId))
                {
                    schema.put("CustomerId", accountId);
                    context.put("groupId", accountId);
                    schema.put("AccountId", accountId);
                }
                else
                {
                    JSONObject customerIdData = new JSONObject(custManagementId);
                    String customerIdValue = customerIdData.getString("customerId");
                    schema.put("CustomerId", customerIdValue);
                    context.put("groupId", customerIdValue);
                    schema.put("AccountId", accountId);
                }
            }

            // CollectedDigits joins the account number and the selections with '#'. Account 12345
            // with selections 2, 1 and 3 gives "12345#2#1#3"; when the two selection values
            // compare equal it gives "12345#2#".
            StringBuffer collectDigits = new StringBuffer("");
            collectDigits.append(accountId);
            collectDigits.append("#" + Utils.getVariableField("SelectSpecifiedResource", "value",  mySession));

            if(requestTypeSelection != requiredResource ){
                collectDigits.append("#" + Utils.getVariableField("SelectFirstMenu", "value",  mySession));
                collectDigits.append("#" + Utils.getVariableField("SelectSecondMenu", "value",  mySession));
            }else{
                collectDigits.append("#");
            }

            schema.put("CollectedDigits", collectDigits.toString());
            
            context.put("schema",schema);
            IVariable invariable = mySession.getVariable("ContextStoreInput");


            // The serialized context goes into the data field and the touchpoint is set; both are
            // read back below for logging.
            invariable.getComplexVariable().getField("data").setValue(context.toString());
            invariable = mySession.getVariable("ContextStoreInput");
            invariable.getComplexVariable().getField("touchpoint").setValue("Voice__Automation");

            Utils.logInfo("SESSION_FIELD_UCID --> " + ucid, mySession);
            Utils.logInfo("INPUT_FIELD_DATA ----> " + invariable.getComplexVariable().getField("data").getStringValue(), mySession);
            Utils.logInfo("INPUT_FIELD_TOUCHPOINT ----> " + invariable.getComplexVariable().getField("touchpoint").getStringValue(), mySession);

        }catch(JSONException e){
            Utils.logInfo("Exception caught processing Service Map: " + e, mySession);
            ReportInfo report = new ReportInfo("In Progress", "Error", "Oceana SSA", "Error Processing Service Map", e.getMessage());
            report.trackItems(mySession);
        }
    }

    /**
     * StoreContext is the only branch offered, including after a JSON error.
     */
    public Collection getBranches(SCESession mySession) {
        Collection resultBranches = null;
        Goto branch = null;
        resultBranches = new ArrayList(1);
        branch =        new Goto("StoreContext", 0, true, "Default");
        resultBranches.add(branch);
        return resultBranches;
    }                                                                                

}
