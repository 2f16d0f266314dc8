package flow;

import com.jaltatia.sce.runtime.ComplexVariable;
import com.jaltatia.sce.runtime.Entry;
import com.jaltatia.sce.runtime.SimpleVariable;
import com.jaltatia.sce.runtime.Submit;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Starting point for the app, it describes a simple data structure to hold the run time
 *  data for the flow. Variable values are initialized from the run time environment.
 *
 */
public class Start extends Entry {


  /**
   * Returns the first node to submit to
   *
   */
 public com.jaltatia.sce.runtime.Submit getSubmit(SCESession mySession) {
     com.jaltatia.sce.runtime.Submit submit = null;

     // The flow always starts at the LoadProperties node, and this method never returns null.
     submit = new Submit("LoadProperties");
     return submit;
 }

/**
 * Init function to setup and initialise the run time data
 *
 */
 public void initializeVariables(SCESession mySession) {
     // Registers every variable that the nodes read or write by name, for this session. Other
     // nodes match these names and field names as strings, such as "TrafficBypass:UseCRM" or
     // "Validation:ddnIsValid". Renaming one here without changing those callers breaks the
     // lookup. var and fields are reused for every binding.
     IVariable var = null;
     String [] fields = null;

     // Bind CollectCustomerID as ComplexVariable
     fields = new String [] {"confidence", "inputmode", "interpretation", "noinputcount", "nomatchcount", "utterance", "value"};
     // CollectCustomerID, SelectFirstMenu, SelectSecondMenu and SelectSpecifiedResource share the
     // same seven result fields. TrafficBypassA writes the value field of CollectCustomerID and
     // SelectSpecifiedResource directly.
     var = ComplexVariable.createComplexVariable("CollectCustomerID" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind CompleteContact as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("CompleteContact" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind CompleteContactResponse as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("CompleteContactResponse" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind Context as ComplexVariable
     fields = new String [] {"ContextId", "ServiceMap"};
     // UpdateUCID reads Context:ContextId and uses it as both the key and the id written into
     // ContextStoreInput.
     var = ComplexVariable.createComplexVariable("Context" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind Customer as ComplexVariable
     fields = new String [] {"AccountId", "AccountType", "Email", "ExternalID", "Handle", "Phone", "Platform"};
     var = ComplexVariable.createComplexVariable("Customer" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind MenuCategories as ComplexVariable
     fields = new String [] {"Menu1Category", "Menu1Selection", "Menu2Category", "Menu2Selection"};
     var = ComplexVariable.createComplexVariable("MenuCategories" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind Properties as ComplexVariable
     fields = new String [] {"AccountLength", "AccountType", "CallID", "ConfiguredSpecifiedResource", "CRMIdentifier", "Locale", "MaxProficiency", "MinProficiency", "Priority", "PriorityCustomer", "Rank", "SpecifiedResource", "Strategy", "Topic", "UCMCompleteContactURL", "UCMCreateContactURL", "UseCustomerAPI", "WAMetricsURL", "XferType"};
     // TrafficBypassA may overwrite CRMIdentifier with the caller's ANI.
     var = ComplexVariable.createComplexVariable("Properties" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind SelectedDataCenter as ComplexVariable
     fields = new String [] {"CDN", "CMClusterIP", "CSClusterIP", "DefaultDN", "Name", "UCMClusterIP", "WAClusterIP"};
     // ValidateDataCentre checks the CDN and DefaultDN fields of this variable. DataCenter1 and
     // DataCenter2 below use the same seven field names in the same order.
     var = ComplexVariable.createComplexVariable("SelectedDataCenter" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind TrafficBypass as ComplexVariable
     fields = new String [] {"CustomerId", "FirstMenuSelection", "SecondMenuSelection", "TrafficProfileAEnabled", "TrafficProfileBEnabled", "UseCRM"};
     // The defaults pair with the fields by position: six names and six values. Both traffic
     // profile flags start as "false", while UseCRM and both menu selections start empty.
     var = ComplexVariable.createComplexVariable("TrafficBypass" , fields, new String[] {"","","","false","false",""}, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind SelectFirstMenu as ComplexVariable
     fields = new String [] {"confidence", "inputmode", "interpretation", "noinputcount", "nomatchcount", "utterance", "value"};
     var = ComplexVariable.createComplexVariable("SelectFirstMenu" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind SelectSecondMenu as ComplexVariable
     fields = new String [] {"confidence", "inputmode", "interpretation", "noinputcount", "nomatchcount", "utterance", "value"};
     var = ComplexVariable.createComplexVariable("SelectSecondMenu" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind Prompts as ComplexVariable
     fields = new String [] {"AnnounceError", "AskCustomerID", "AskMenu1", "AskMenu2", "AskMenu3", "ContactFailed", "ContextFailed", "ErrorMessage", "ErrorTransfer", "GetCustFailed", "InvalidCDN", "InvalidCustomerID", "InvalidDN", "MetricsFailed", "SelectMenu1", "SelectMenu2", "SelectMenu3", "Transfer", "UnStaffed", "WaitToBeTransferred", "Welcome"};
     var = ComplexVariable.createComplexVariable("Prompts" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind SelectSpecifiedResource as ComplexVariable
     fields = new String [] {"confidence", "inputmode", "interpretation", "noinputcount", "nomatchcount", "utterance", "value"};
     var = ComplexVariable.createComplexVariable("SelectSpecifiedResource" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind DefaultErrorTransfer as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("DefaultErrorTransfer" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind CreateContact as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("CreateContact" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind CreateContactResponse as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("CreateContactResponse" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind GetCustomerResponse as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("GetCustomerResponse" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind Result as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("Result" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind Q2MultipleServices as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("Q2MultipleServices" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind ServiceMetricsResponse as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("ServiceMetricsResponse" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind MetricsResponseService1 as ComplexVariable
     fields = new String [] {"CompletedWorkCount", "EWT", "OldestWorkWaiting", "ProcessingWorkCount", "ResourceBusyCount", "ResourceReadyCount", "ResourceStaffedCount", "RollingASA", "ServiceOccupancy", "WaitingWorkCount"};
     // The defaults pair with the ten fields by position. Only ResourceBusyCount,
     // ResourceReadyCount and ResourceStaffedCount start at "0", and the other seven start empty.
     var = ComplexVariable.createComplexVariable("MetricsResponseService1" , fields, new String[] {"","","","","0","0","0","","",""}, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind ContextStoreInput as ComplexVariable
     fields = new String [] {"clusterIP", "data", "id", "key", "touchpoint"};
     // The defaults are positional for clusterIP, data, id, key and touchpoint, and only data has
     // a starting value. UpdateUCID overwrites both data and id before it branches to
     // UpdateContext.
     var = ComplexVariable.createComplexVariable("ContextStoreInput" , fields, new String[] { "","{\"contextId\":\"<this is an example>\",\"data\":{\"ContextName\":\"<this is an example>\"}}","","",""}, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind output as ComplexVariable
     fields = new String [] {"data", "message", "status"};
     var = ComplexVariable.createComplexVariable("output" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind SampleCategory as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("SampleCategory" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind ddLastException as ComplexVariable
     fields = new String [] {"errorcode", "message", "object", "stacktrace", "type"};
     var = ComplexVariable.createComplexVariable("ddLastException" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind date as ComplexVariable
     fields = new String [] {"audio", "dayofmonth", "dayofweek", "dayofweeknum", "dayofyear", "month", "monthinyear", "year"};
     var = ComplexVariable.createComplexVariable("date" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind ServiceMetrics as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("ServiceMetrics" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind EWT as ComplexVariable
     fields = new String [] {"EWTLimit", "EWTRounded"};
     var = ComplexVariable.createComplexVariable("EWT" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind DataCenter1 as ComplexVariable
     fields = new String [] {"CDN", "CMClusterIP", "CSClusterIP", "DefaultDN", "Name", "UCMClusterIP", "WAClusterIP"};
     // DataCenter1, DataCenter2, ActiveDataCenter and jaltatiaOceanaUseSecureConnection are the
     // only bindings that name a variable factory class instead of null.
     var = ComplexVariable.createComplexVariable("DataCenter1" , fields, "com.jaltatia.vp.admin.variables.runtime.AdminVariableFactory", mySession, false, false);
     mySession.putVariable(var);

     // Bind DataCenter2 as ComplexVariable
     fields = new String [] {"CDN", "CMClusterIP", "CSClusterIP", "DefaultDN", "Name", "UCMClusterIP", "WAClusterIP"};
     var = ComplexVariable.createComplexVariable("DataCenter2" , fields, "com.jaltatia.vp.admin.variables.runtime.AdminVariableFactory", mySession, false, false);
     mySession.putVariable(var);

     // Bind ActiveDataCenter as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("ActiveDataCenter" ,"", "com.jaltatia.vp.admin.variables.runtime.AdminVariableFactory", mySession, false, false);
     mySession.putVariable(var);

     // Bind session as ComplexVariable
     fields = new String [] {"aai", "ani", "calltag", "channel", "conversefirst", "conversesecond", "currentlanguage", "dnis", "exitCustomerId", "exitInfo1", "exitInfo2", "exitParentId", "exitPreferredPath", "exitReason", "exitTopic", "lasterror", "mediatype", "messageType", "protocolname", "protocolversion", "sessionid", "sessionlabel", "sharedmode", "ucid", "uui", "videobitrate", "videocodec", "videoenabled", "videofarfmtp", "videoformat", "videofps", "videoheight", "videonearfmtp", "videowidth", "vpcalledextension", "vpconverseondata", "vpcoveragereason", "vpcoveragetype", "vprdnis", "vpreporturl"};
     // session is the only binding whose last flag is true. Every other binding passes false
     // there.
     var = ComplexVariable.createComplexVariable("session" , fields, null, mySession, false, true);
     mySession.putVariable(var);

     // Bind jaltatiaOceanaUseSecureConnection as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("jaltatiaOceanaUseSecureConnection" ,"true", "com.jaltatia.vp.admin.variables.runtime.AdminVariableFactory", mySession, false, false);
     mySession.putVariable(var);

     // Bind __VPappname as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("__VPappname" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind time as ComplexVariable
     fields = new String [] {"audio", "hour", "millisecond", "minute", "second", "timezone"};
     var = ComplexVariable.createComplexVariable("time" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind shareduui as ComplexVariable
     fields = new String [] {"id", "value"};
     var = ComplexVariable.createComplexVariable("shareduui" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind Attributes as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("Attributes" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind RequestType as ComplexVariable
     fields = new String [] {"PreferredResource", "RequiredResource", "ServiceMatch"};
     // The defaults are positional: PreferredResource "3", RequiredResource "2", ServiceMatch "1".
     // TrafficBypassA copies ServiceMatch into SelectSpecifiedResource:value, so the bypass path
     // selects "1" unless the value is changed first.
     var = ComplexVariable.createComplexVariable("RequestType" , fields, new String[] {"3","2","1"}, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind FirstMenuSelection as ComplexVariable
     fields = new String [] {"index", "size"};
     var = ComplexVariable.createComplexVariable("FirstMenuSelection" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind SecondMenuSelection as ComplexVariable
     fields = new String [] {"index", "size"};
     var = ComplexVariable.createComplexVariable("SecondMenuSelection" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind XferToAssistedBridged as ComplexVariable
     fields = new String [] {"duration", "inputmode", "utterance", "value"};
     var = ComplexVariable.createComplexVariable("XferToAssistedBridged" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind XferToAssistedBlind as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("XferToAssistedBlind" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind XferToAssistedConsult as SimpleVariable
     var =SimpleVariable.createSimpleVariable ("XferToAssistedConsult" ,"", null, mySession, false, false);
     mySession.putVariable(var);

     // Bind redirectinfo as ComplexVariable
     fields = new String [] {"presentationinfo", "reason", "screeninginfo", "uri"};
     var = ComplexVariable.createComplexVariable("redirectinfo" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind UserToUser as ComplexVariable
     fields = new String [] {"Encoded", "Prefix", "Raw"};
     var = ComplexVariable.createComplexVariable("UserToUser" , fields, null, mySession, false, false);
     mySession.putVariable(var);

     // Bind Validation as ComplexVariable
     fields = new String [] {"cdnIsValid", "ddnIsValid"};
     // Both flags start as "false". ValidateDataCentre.requestBegin only ever sets them to "true",
     // so a check that fails or is skipped leaves this default in place.
     var = ComplexVariable.createComplexVariable("Validation" , fields, new String[] {"false","false"}, null, mySession, false, false);
     mySession.putVariable(var);

 }


 /**
  * Returns the name of the entry point
  *
  */
 public String getEntryName() {
     return "WorkAssignmentSelfService";
 }


 /**
  * The methods &quot;gets&quot; the properties from the pluggable life cycle.
  */
 @SuppressWarnings("rawtypes")
 public Collection getPluggableLifeCycle() {
  ArrayList lifeCycle = new ArrayList();
  // This Initializer is the only lifecycle entry. It comes from the same package as the factory
  // named by the DataCenter bindings.
  lifeCycle.add("com.jaltatia.vp.admin.variables.runtime.Initializer");

   return lifeCycle;
 }


 /**
  * Returns the name of the root document
  *
  */
 public String getRootDoc() {
     return "AppRoot";
 }



 /**
   * Returns the input parameters; none are defined.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
public Collection getInputParams(SCESession mySession) {
    List values = null;
         values = new ArrayList();
         return values;
  }

  /**
   * Returns a new, empty list on each call, so this entry captures no expressions.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
public Collection getCaptureExpressions(SCESession mySession) {
    List values = null;
         values = new ArrayList();
    return values;
  }

  /**
   * The method &quot;gets&quot; the VXML contribution parameters from the pluggable life cycle.
   */
 @SuppressWarnings("rawtypes")
 public Collection getPluggableVXMLContrib() {
  // No VXML contributions, and a new empty list is returned on each call.
  ArrayList contrib = new ArrayList();

  return contrib;
 }


 /**
  * No web page is associated with this entry.
  *
  */
 public boolean hasWebPage(SCESession mySession) {
     return false;
 }
}
