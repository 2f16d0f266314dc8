/*
 * Runs one REST call through Axis2 and copies its results into runtime session variables. Setters
 * fill the endpoint, operation, parameters, headers, authentication and security fields. Many
 * setters read a named session parameter. execute then builds a uniquely named AxisService with
 * one out-in operation and gives it to a fresh Axis2RestStub built from this object. The stub is
 * then given the endpoint and run. The methods that take a ServiceClient, header maps or a
 * response value are where the call's options and results meet the session. parseRestReturn turns
 * an XML-backed response into simple values, complex records or collections by evaluating each
 * output parameter's name as an XPath.
 */
package com.jaltatia.sce.runtime.connectivity.restws;

import com.jaltatia.ade.common.utils.crypto.Crypto;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.Debugging;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IExecutable;
import com.jaltatia.sce.runtimecommon.IPerformanceTracker;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;
import com.jaltatia.sce.runtimecommon.VariableTypeException;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.ICertificateKeystoreConfig;
import com.jaltatia.sce.runtimecommon.config.IProxySettings;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.OutInAxisOperation;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.commons.httpclient.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends Debugging and implements IExecutable, so execute is the entry point. All other state is
 * prepared through the setters before it runs.
 */
public class CallService extends Debugging  implements IExecutable{

    /**
     * ArrayOf element name
     */
    public static final String ARRAYOF = "ArrayOf";

    /**
     * Authentication Mode - no authentication
     */
    public static final String NO_AUTHENTICATION = "No Authentication";

    /**
     * Authentication Mode - Basic/Digest
     */
    public static final String BASIC_DIGEST = "Basic/Digest";

    /**
     * Authentication Mode - Mutual Certificate
     */
    public static final String MUTUAL_CERTIFICATE = "Mutual Certificate";

    /**
     * Authentication Mode - no security
     */
    public static final String NO_SECURITY = "No Security";

    /**
     * Web service endpoint
     */
    protected String endPoint = null;

    /**
     *  Web service name
     */
    protected String serviceName = null;

    /**
     * Web service operation name
     */
    protected QName operationName = null;

    /**
     * Web service HTTP method
     */
    protected String httpMethod = null;

    /**
     * Web service HTTP query
     */
    protected boolean useQuery = true;

    /**
     * Store output as Java object
     */
    protected boolean useJavaObject = true;

    /**
     * Web service HTTP body
     */
    protected boolean useBody = false;

    /**
     * input web service parameters
     */
    protected List<WsParam> inParameters = null;

    /**
     * output web service parameters
     */
    protected List<WsParam> outParameters = null;

    /**
     * Web service output format
     */
    protected String outputFormat = null;

    /**
     * HTTP body
     */
    protected String messageBody = null;

    /**
     * HTTP custom headers
     */
    protected List<WsHeader> headers = null;

    /**
     * Web service Authentication mode
     */
    protected String authentication = null;

    /**
     * Username for authentication
     */
    protected String userName = null;

    /**
     * Password for authentication
     */
    protected String password = null;

    /**
     * Preemptive authentication
     */
    protected boolean preemptive = false;

    /**
     * Security mode
     */
    protected String security = null;

    /**
     * Port for security
     */
    protected String port = null;

    /**
     * Timeout for web service call
     */
    protected int timeoutSeconds = 45;

    /**
     * Runtime session of the application
     */
    protected IRuntimeSession mySession = null;

    /**
     * Kept only through setOperationNSPrefix and getOperationNSPrefix; nothing else in this class
     * reads it.
     */
    private String operationNSPrefix;

    /**
     * construct
     * @param mySession
     */
    public CallService(IRuntimeSession mySession) {
        // The three lists start empty, so the add methods and the loops over parameters and
        // headers never meet a null list.
        this.mySession = mySession;
        inParameters = new ArrayList<>();
        outParameters = new ArrayList<>();
        headers = new ArrayList<>();
    }

    /**
     * @param ddVariableName
     * @return
     */
    protected String getVariableValue(String ddVariableName){
        // Returns null when there is no session or the variable holds DD null; otherwise returns
        // its simple string value. parseRestReturn uses this for {name} substitution in XPaths,
        // where string concatenation turns a null result into the text "null".
        if (mySession == null) return null;
        VariableName varName = new VariableName(ddVariableName);
        if (isDDNull(mySession,varName))
            return null;
        String s = VariableAccess.getSimple(mySession,varName);
        return(s);
    }

    /**
     * @param header
     * @return
     * @throws Exception
     */
    protected String getVariableValue(WsHeader header) throws Exception {
        // Unlike the String overload, this does not check mySession for null and uses the object's
        // toString. Any exception reaches getOutgoingHTTPHeaders, which traces it and skips the
        // header.
        String result = null;
        VariableName varName = new VariableName(header.getVariable());
        if (isDDNull(mySession,varName))
            result = null;
        else
            result = VariableAccess.getObject(mySession,varName).toString();
        return result;
    }
    /**
     * Test is a variable is set to DD_NULL
     * @param mySession = runtime session
     * @param varName = DD variable to test
     * @return true if variable has been set to DD_NULL
     * @return false if variable has not been set to DD_NULL, or is not initialized
     */
    protected static boolean isDDNull(IRuntimeSession mySession, VariableName varName){
        // A VariableTypeException or a missing field both count as not DD null. A field whose
        // object value is null, or whose string value is "__DD_NULL", counts as DD null.
        IVariableField var = null;
        try {
            var = mySession.getVariableField(varName);
        } catch (VariableTypeException ve){
            return false;
        }

        if (var == null) return false;
        Object varValue = var.getObjectValue();
        if (varValue == null) return true;
        if (var.getStringValue().equals("__DD_NULL")) return true;
        return false;

    }
    /**
     * Set the output value of the web service
     * @param param - WsItem object
     * @param value
     */
    protected void setVariableValue(WsItem param, Object value){
        // A null value marks every output parameter as DD null, not just param, and returns early.
        // A non-null value is stored as an object only when useJavaObject is true; otherwise it is
        // silently not stored.
        if (value == null){
            for(int i=0; i<outParameters.size(); i++){
                if (mySession.isTraceEnabled())
                    mySession.getTraceOutput().writeln(3,
                              "Return value is null for " + outParameters.get(i).getDDVariableName());
                VariableName varName = new VariableName(outParameters.get(i).getDDVariableName());
                VariableAccess.setDDNull(mySession, varName);
            }
            return;
        }
        VariableName varName = new VariableName(param.getDDVariableName());
        if (useJavaObject)
            VariableAccess.storeObject(mySession, varName, value);
    }
    /**
     * Set the output value of the web service
     * @param variableName
     * @param value XML/JSON String
     */
    protected void setVariableValue(String variableName, String value){
        setVariableValue(new VariableName(variableName),value);
    }
    /**
     * Set the output value of the web service
     * @param varName
     * @param value XML/JSON String
     */
    protected void setVariableValue(VariableName varName, String value){
        // Null is recorded as DD null in the variable; anything else is stored with type "string".
        if (value == null){

            if (mySession.isTraceEnabled())
                mySession.getTraceOutput().writeln(3,
                                                   "Return value is null for " + varName);
            VariableAccess.setDDNull(mySession, varName);
            return;
        }
        VariableAccess.storeSimple(mySession, varName, value, "string");
    }

    /**
     * Update the field in the collection for the output variable
     *
     * @param varName
     * @param nl
     */
    protected void setSimpleVariableCollectionValue(VariableName varName, NodeList nl) {
        // The field reference is fetched before the old collection is removed. Each node's text is
        // written into the field and then appended as a row. For example, nodes with text "a",
        // "b", "c" give three rows in that order.
        if (mySession.isTraceEnabled())
        mySession.getTraceOutput().writeln(3,
                                           "Storing collection into simple variable reference "  + varName);
        IVariableField field = mySession.getVariableField(varName);
        IVariable var = mySession.getVariable(varName.getVarName());
        if (var.isCollection()) //if collection in the same location exists remove it first
            var.removeCollection();
        // A new collection replaces any existing one, so rows from an earlier call never mix with
        // these.
        ICollection collection = var.addCollection();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            String value = n.getTextContent();
            field.setValue(value);
            collection.append();
        }
        // After filling, the collection is rewound with reset and then advanced once with next.
        collection.reset();
        collection.next();
    }

    /**
     * Validate fields content
     *
     * @param fieldNames
     * @param inputNames
     */
    private void validateFields(String[] fieldNames, ArrayList<String> inputNames) {
        // Both checks report through throwRTException. For example, fields {id, name} against
        // input {id} fail on length, and fields {id, name} against input {id, title} fail on
        // "title".
        if (fieldNames.length != inputNames.size())
            mySession.throwRTException("Fields of Input and OD variable different length");
        HashMap<String, String> fieldMap = new HashMap<>();
        for (String value : fieldNames) {
            fieldMap.put(value, value);
        }
        for (int i = 0; i < inputNames.size(); i++) {
            String value = inputNames.get(i);
            String item = fieldMap.get(value);
            if (item == null)
                mySession.throwRTException("Field mismatch Input and OD variable : " + value);
        }
    }
    /**
     * Set the value of the field in the variable
     * @param varName
     * @param nl nodeList
     */
    @SuppressWarnings("unused")
    protected void setComplexVariableCollectionValue(VariableName varName, NodeList nl){
        // Only reached with more than one node, so item(0) exists. The first node's element
        // children define the names checked against the complex variable's fields. Each node's
        // children are then copied by name into the matching fields before its row is appended.
        if (mySession.isTraceEnabled())
            mySession.getTraceOutput().writeln(3,
              "Storing collection into complex variable reference "  + varName);
        IVariable var = mySession.getVariable(varName.getVarName());
        IComplexVariable cx = var.getComplexVariable();
        // check input variable names with the complete variable fields names
        // get input names
        ArrayList<String> inputNames = new ArrayList<>();
        Node n = nl.item(0);
        NodeList cnl = n.getChildNodes();
        for (int i = 0; i < cnl.getLength(); i++) {
            n = cnl.item(i);
            // Node names are compared to "#text" ignoring case, which drops whitespace text nodes
            // between elements.
            if (!n.getNodeName().equalsIgnoreCase("#text"))
                inputNames.add(n.getNodeName());
        }
        validateFields(cx.getFieldNames(), inputNames);
        if (var.isCollection()) //if collection in the same location exists remove it first
            var.removeCollection();
        ICollection collection = var.addCollection();
        for (int i=0; i<nl.getLength(); i++){
            n = nl.item(i);
            cnl = n.getChildNodes();
            for (int x=0; x<cnl.getLength(); x++){
                Node cn = cnl.item(x);
                String fName = cn.getNodeName();
                String fValue = cn.getTextContent();
                // Fields are looked up by element name, so every element name must match a complex
                // field; validateFields checks this only against the first node.
                if (!fName.equalsIgnoreCase("#text"))
                    cx.getField(fName).setValue(fValue);
            }
            collection.append();
        }
        collection.reset();
        collection.next();
    }
    /**
     * Set the value of the field in the variable
     * @param varName
     * @param nl nodeList
     */
    protected void setComplexVariableValue(VariableName varName, NodeList nl){
        // Used when the XPath matched at most one node.
        if (mySession.isTraceEnabled())
            mySession.getTraceOutput().writeln(3,
              "Storing complex variable reference "  + varName);
        IVariable var = mySession.getVariable(varName.getVarName());
        IComplexVariable cx = var.getComplexVariable();
        // collect input field names
        ArrayList<String> inputNames = new ArrayList<>();
        // With no matching node, every field of the complex variable is set to DD null and no
        // collection is built.
        if (nl.getLength() == 0) {
            for (String fName : cx.getFieldNames())
                setVariableValue(new VariableName(varName.getVarName(), fName), (String) null);
            return;
        }
        // Same steps as the collection case. With exactly one node the result is a one-row
        // collection positioned by reset and next.
        Node n = nl.item(0);
        NodeList cnl = n.getChildNodes();
        for (int i = 0; i < cnl.getLength(); i++) {
            n = cnl.item(i);
            if (!n.getNodeName().equalsIgnoreCase("#text"))
                inputNames.add(n.getNodeName());
        }
        validateFields(cx.getFieldNames(), inputNames);
        if (var.isCollection()) //if collection in the same location exists remove it first
            var.removeCollection();
        ICollection collection = var.addCollection();
        for (int i=0; i<nl.getLength(); i++){
            n = nl.item(i);
            cnl = n.getChildNodes();

            for (int x=0; x<cnl.getLength(); x++){
                Node cn = cnl.item(x);
                String fName = cn.getNodeName();
                String fValue = cn.getTextContent();
                if (!fName.equalsIgnoreCase("#text"))
                    cx.getField(fName).setValue(fValue);
            }
            collection.append();
        }
        collection.reset();
        collection.next();
    }

    /**
     * Parse output from REST call (supporting output collections)
     * @param value
     * @throws Exception
     */
    protected void parseRestReturn(Object value) throws Exception {
        // Two response shapes are handled. A WsOM is serialized and parsed as XML for XPath
        // lookups; any other value is treated as a raw String and goes only to "(ALL)" outputs.
        if (value instanceof WsOM) {

            // serialize the REST response and parse it as an XML document
            WsOM model = (WsOM)value;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A WsOM without a raw element returns at once, leaving every output variable
            // untouched.
            if (model.getRaw() == null) return;
            model.getRaw().serialize(out);
            Document doc = XML.getDocumentFromXMLString(out.toString());

            XPathFactory xFactory = XPathFactory.newInstance();
            XPath xPath = xFactory.newXPath();

            for(WsParam outParam : outParameters){
                // "(ALL)" means the whole response model goes to the variable through
                // setVariableValue(WsItem, Object). The exception is a model named
                // "StringToXPath", where this output is skipped.
                if ("(ALL)".equals(outParam.getName().getLocalPart())) {

                    if (model.getName().getLocalPart().equals("StringToXPath")) {
                        continue; 
                    }

                    setVariableValue(outParam,model.getModel());

                }else{
                    // get XPath string
                    // Replace substitution vars
                    String xPathStr = outParam.getName().getLocalPart();
                    // Each '{' starts a variable reference that ends at the first '}' in the
                    // current string. The reference is replaced by the variable's value, and
                    // scanning continues over the rewritten string. For example,
                    // "/items/item[id='{ID}']/name" with ID = 7 becomes
                    // "/items/item[id='7']/name".
                    for (int i=0; i<xPathStr.length(); i++){
                        if (xPathStr.charAt(i) == '{'){
                            int end = xPathStr.indexOf('}');
                            String var = xPathStr.substring(i+1,end);
                            String varValue = getVariableValue(var);
                            xPathStr = xPathStr.substring(0,i) + varValue + xPathStr.substring(end+1);
                        }
                    }

                    // Evaluated as a node set first, so the match count decides between the
                    // collection path and the single-value path.
                    Object nodes = xPath.evaluate(xPathStr,
                            doc,
                            XPathConstants.NODESET);
                    NodeList nl = (NodeList)nodes;
                    // check if the variable reference to fill data is simple or complex
                    // to do so get the variable reference name from the variable
                    VariableName varName = new VariableName(outParam.getDDVariableName());
                    // a field reference or a simple target variable is filled as simple
                    IVariable var = mySession.getVariable(varName.getVarName());
                    // A field reference such as var.field, or a variable the session reports as
                    // simple, is filled as a simple value. Only whole non-simple variables use the
                    // complex path.
                    boolean isSimple = varName.getFieldName() != null || var.isSimpleVariable();
                    if (mySession.isTraceEnabled()){
                        mySession.getTraceOutput().writeln(2, "variable reference is simple "
                                                           + isSimple);
                        mySession.getTraceOutput().writeln(2, "return data is a collection "
                                                           + (nl.getLength() > 1));
                    }
                    // More than one matching node always produces a collection, simple or complex.
                    if (nl.getLength() > 1) {
                        // proceed with collection
                        if (isSimple) {
                            setSimpleVariableCollectionValue(varName, nl);
                        } else {
                            setComplexVariableCollectionValue(varName, nl);
                        }
                    }else {
                        // variable to fill is simple
                        if (isSimple){
                            // The XPath is evaluated again as a string. With one node this is its
                            // text; with no match the XPath string value is empty, so the variable
                            // gets "" rather than DD null.
                            String xValue = xPath.evaluate(xPathStr,doc);
                            setVariableValue(outParam.getDDVariableName(),xValue);
                        } else {
                            // request to fill in complex variable signal
                            // in the output variable is a single field
                            setComplexVariableValue(varName,nl);
                        }
                    }
                }
            }
        }else{
            // Here value is expected to be a String. It is copied into every "(ALL)" output, and
            // outputs with XPath names get nothing.
            for(WsParam outParam : outParameters){
                if ("(ALL)".equals(outParam.getName().getLocalPart())) {
                    setVariableValue(outParam.getDDVariableName(),(String)value);
                }
            }
        }
    }

    /**
     * Axis2 stub for REST web service calls
     */
    public Axis2RestStub getAxis2Stub(){
        // A new stub per call, bound to this configuration and session.
        return new Axis2RestStub(this,mySession);
    }

    /**
     * Execution for the web service call
     */
    public void execute() {
        // The start time is taken before any setup, so the tracked duration includes proxy setup,
        // stub creation and the call itself.
        long start = System.currentTimeMillis();
        try {
            if (mySession.isTraceEnabled())
                mySession.getTraceOutput().writeln(2,
              "Starting REST web service operation [" + serviceName + "]");

            // The session proxy is set up before the stub is created.
            mySession.setupProxy();
            Axis2RestStub stub = getAxis2Stub();
            // The operation must be added to the service before the service is given to the stub,
            // and the endpoint set before execute.
            AxisService axisService = getAxisService();
            axisService.addOperation(getAxisOperation());
            stub.setAxisService(axisService);
            stub.setTargetEndpoint(endPoint);
            stub.execute(operationName);
            // cleanup runs only when execute returns normally.
            stub.cleanup();

        } catch (Exception e) {

            // Any failure during setup or the call is rethrown through the session as a runtime
            // error, with the cause attached.
            mySession.throwRTException("Error on Web Service call:",e);
        }
        finally{
            // The finally block records elapsed milliseconds under "_jaltatia-rest" for the
            // current location even when the call fails. For example, start 1000 and stop 1250
            // record 250.
            long stop = System.currentTimeMillis();
            IPerformanceTracker tracker = mySession.getPerformanceTracker();
            if (tracker!= null)
                tracker.update("_jaltatia-rest", stop-start, mySession.getCurrentLocationId());
        }
    }


    /**
     * Generate an Axis service for this operation
     * @return
     */
    public AxisService getAxisService(){
        // The random UUID suffix gives each call its own service name, for example "Orders_"
        // followed by a new UUID, so repeated calls never reuse a name.
        UUID uuid = UUID.randomUUID();
        String name = serviceName + "_" + uuid;
        AxisService axisService = new AxisService(name);
        return axisService;
    }


    /**
     * generates an axis operation for this service operation
     * @return
     */
    public AxisOperation getAxisOperation(){
        // An out-in operation is Axis2's request-response pattern: one message out, one reply in.
        AxisOperation axisOperation = new OutInAxisOperation();

        axisOperation.setName(operationName);
        return axisOperation;
    }

    /**
     * sets the appropriate properties in the serviceClient dependent on what
     * authentication mode has been set
     * @param _serviceClient The current ServiceClient instance being used
     * @param stub - The Axis Stub being used
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.KeyManagementException
     */
    @SuppressWarnings("deprecation")
    public void configureAuthentication(ServiceClient _serviceClient, Axis2RestStub stub) throws NoSuchAlgorithmException, KeyManagementException, MalformedURLException {
        // Basic/Digest credentials go into the client options. The username and password are set
        // only when non-empty, and preemptive sending is on only when the preemptive flag is set.
        if (authentication != null && BASIC_DIGEST.equals(authentication))
        {
            if (mySession.isTraceEnabled())
                mySession.getTraceOutput().writeln(2,
                                                   "Using Basic/Digest authentication for web service call");
            // Apache will use username/password for basic/digest

            HttpTransportProperties.Authenticator auth = new HttpTransportProperties.Authenticator();

            if (userName != null && userName.length() > 0)
                auth.setUsername(userName);
            if (password != null && password.length() > 0)
                auth.setPassword(password);

            auth.setPreemptiveAuthentication(false); // default is off
            if (preemptive)
                auth.setPreemptiveAuthentication(true);
            _serviceClient.getOptions().setProperty("_NTLM_DIGEST_BASIC_AUTHENTICATION_",auth);
        }
        // Certificate handling runs only when security is set and is not "No Security". Here port
        // must be non-null: an empty port means 443, and anything else must parse as an integer.
        if (security != null)
        {
            if (!NO_SECURITY.equals(security))
            {
                IApplicationConfiguration config = Toolkit.getConfig();
                ICertificateKeystoreConfig cert = config.getCertificateConfig();

                // fall back to port 443 - used if the port varable is ""
                int portInt = this.port.equals("") ? 443 : Integer.parseInt(this.port);

                // Mutual Certificate passes true to getProtocolForPort; every other authentication
                // mode passes false. Both store the result as CUSTOM_PROTOCOL_HANDLER.
                if (MUTUAL_CERTIFICATE.equals(authentication)){
                    stub._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",
                                                                      cert.getProtocolForPort(security,true,portInt));
                }else
                {
                    stub._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",
                                                                      cert.getProtocolForPort(security,false,portInt));

                }

                if (mySession.isTraceEnabled())
                    mySession.getTraceOutput().writeln(2,"Using "+authentication+" for web service call, keystore : "+cert.getKeystoreLocationURL()+" on port : "+portInt);

                // current target address
                String addr = _serviceClient.getOptions().getTo().getAddress();
                try
                {
                    URL url = new URL(addr);
                    if (!"https".equals(url.getProtocol()))
                    {
                        addr = "https://" + addr.substring(addr.indexOf('/')+2);
                        url = new URL(addr);
                    }
                    if (!this.port.equals(""))
                    {
                        //build url with new port
                        String file = url.getFile();
                        String host = url.getHost();
                        String protocol = url.getProtocol();

                        url = new URL(protocol,host,Integer.parseInt(this.port),file);
                        addr = url.toString();
                    }

                    // The secure proxy comes from the configuration fetched with an empty name. It
                    // is applied only when both its host and port are non-empty. The local port
                    // here is the proxy port; the call's port is read as this.port.
                    IApplicationConfiguration appConfig = Toolkit.getConfig("");
                    IProxySettings proxy = appConfig.getProxySettings();
                    String host = proxy.getSecureProxyHost();
                    String port = proxy.getSecureProxyPort();

                    if (host != null && host.length() > 0 && port != null && port.length() > 0)
                    {
                        HttpTransportProperties.ProxyProperties proxyProperties = new HttpTransportProperties.ProxyProperties();
                        proxyProperties.setProxyName(host);
                        proxyProperties.setProxyPort(Integer.parseInt(port));

                        _serviceClient.getOptions().setProperty("PROXY", proxyProperties);
                    }
                }
                catch (MalformedURLException e){
                    e.printStackTrace();
                }

                // The target is always replaced with addr, even when the address was not
                // rewritten.
                _serviceClient.getOptions().setTo(new EndpointReference(addr));
            }
            if (NO_SECURITY.equals(security))
            {}
        }

    }

    //### User input Setters    ###/
    /**
     * add new input web service parameters
     * @param wsParam
     */
    public void addInParameter(WsParam wsParam){
        inParameters.add(wsParam);
    }
    public void setEndPoint(String name){

        // A null name leaves the current endpoint unchanged.
        if (name!=null && name!="")
            endPoint = name;
    }

    public void setOperation(QName name){
        operationName = name;
    }
    public void setOperationNSPrefix(String operationNSPrefix) {
        this.operationNSPrefix = operationNSPrefix;

    }

    public String getOperationNSPrefix() {
        return this.operationNSPrefix;

    }
    public QName getOperationName(){
        return operationName;
    }

    public void setWrappedStyle(boolean wrappedStyle){      
    }
    public void addOutParameter(WsParam wsParam){
        outParameters.add(wsParam);
    }

    /**
     * Direction 0 is used only for responses and 1 only for requests; any other value is used for
     * both.
     */
    public void addHTTPHeader(String name, String varName, int direction){
        headers.add(new WsHeader(name, varName, direction));
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public boolean isUseQuery() {
        return useQuery;
    }

    /**
     * Boolean.valueOf is true only for "true", ignoring case. For example, "TRUE" gives true,
     * while "yes" or null give false. The same holds for the other String-based flag setters.
     */
    public void setUseQuery(String useQuery) {
        this.useQuery = Boolean.valueOf(useQuery);
    }

    public boolean isUseJavaObject() {
        return useJavaObject;
    }
    public boolean isUseBody() {
        return useBody;
    }

    public void setUseBody(String useBody) {
        this.useBody = Boolean.valueOf(useBody);
    }

    public void setUseJavaObject(String useJavaObject) {
        this.useJavaObject = Boolean.valueOf(useJavaObject);
    }
    public void setServiceName(String string) {
        this.serviceName =string;
    }
    public String getServiceName() {
        return this.serviceName;
    }


    /**
     * Mode strings are compared to the class constants exactly, so a parameter value must match,
     * for example, "Basic/Digest" character for character.
     */
    public void setAuthenticationFromParameter(String authenticationParameterName) {
        authentication = mySession.getParameter(authenticationParameterName);
    }

    public void setEndpointFromParameter(String parameterName) {
        endPoint = mySession.getParameter(parameterName);
    }
    public void setUsernameFromParameter(String parameterName) {
        userName= mySession.getParameter(parameterName);
    }

    /**
     * Decrypt the password for the Axis call
     * @param passwordParameterName
     */
    public void setPasswordFromParameter(String passwordParameterName) {
        // The parameter text is decrypted using the platform default charset. The password field
        // changes only when decryption succeeds; any exception, including a missing parameter,
        // leaves the previous password in place.
        String password = mySession.getParameter(passwordParameterName);

        String decrypted = password;
        try{
            decrypted = new String(Crypto.decrypt(password.getBytes()));
            this.password = decrypted;
        }catch(Exception ex){
            //do nothing;
        }
    }

    public void setUserNameFromParameter(String userNameParameterName){
        userName = mySession.getParameter(userNameParameterName);
    }

    /**
     * If true then User name and password will be sent to server without protocol
     * request be HTTP 401 response
     * @param preemptiveParameterName
     */
    public void setPreemptiveFromParameter(String preemptiveParameterName){
        // See setUseQuery for how the text becomes a boolean; a missing parameter turns preemptive
        // sending off.
        String preempt = mySession.getParameter(preemptiveParameterName);
        preemptive = Boolean.valueOf(preempt);
    }

    public void setSecurityFromParameter(String securityParameterName) {
        String security = mySession.getParameter(securityParameterName);
        this.security = security;
    }
    /**
     * configureAuthentication treats an empty port as 443 and parses any other value as an
     * integer.
     */
    public void setPortFromParameter(String portParameterName) {
        String port = mySession.getParameter(portParameterName);
        this.port = port;
    }
    /**
     * @return the inParameters
     */
    public List<WsParam> getInParameters() {
        // Returns the live list, so changes by the caller affect later calls.
        return inParameters;
    }

    /**
     * @return the outParameters
     */
    public List<WsParam> getOutParameters() {
        return outParameters;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        for (char c: outputFormat.toCharArray()){
        }
        this.outputFormat = outputFormat;
    }
    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String body) {
        this.messageBody = body;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }
    /**
     * A missing or non-numeric parameter leaves the timeout at its current value, 45 seconds
     * unless set earlier.
     */
    public void setTimeoutSecondsFromParameter(String timeoutParameterName){
        String timeout = mySession.getParameter(timeoutParameterName);
        try{
            timeoutSeconds = Integer.parseInt(timeout);
        }catch(Exception ex){
            // don't do anything
        }
    }
    //   ###   Handling of HTTP Headers   ###

    private WsHeader getIncommingHTTPHeader(String headerName) {
        // Returns the first configured header whose name matches, ignoring case, or null when none
        // does.
        for (WsHeader header: headers) {
            // every direction except outgoing-only
            if (header.getDirection() != 1)
            {
                if (header.getName().equalsIgnoreCase(headerName))
                    return header;
            }
        }
        return null;
    }
    /**
     * Collects outgoing HTTP header values from their variables
     * @return header names mapped to values
     */
    public Hashtable<String, String> getOutgoingHTTPHeaders()
    {
        // A Hashtable rejects null values. A header whose variable is DD null therefore throws
        // when it is put, and is traced and left out. When two headers share a name, the later one
        // wins.
        Hashtable<String,String> httpHeaders = new Hashtable<>();
        for (WsHeader header: headers){
            // every direction except incoming-only
            if (header.getDirection() != 0){
                try{

                    String value = getVariableValue(header);
                    httpHeaders.put(header.getName(), value);
                    if (mySession.isTraceEnabled()) {
                        mySession.getTraceOutput().writeln(1, "Adding HTTP header [" + header.getName() + ": " + value + "]");
                    }
                }catch(Exception e){
                    if (mySession.isTraceEnabled())mySession.getTraceOutput().writeln(4, 
                                                       "Failed adding http header [" + header.getName() + "] " + e.getMessage());
                }
            }
        }
        return httpHeaders;
    }
    
    /**
     * Returns null rather than an empty list when no outgoing header has a value. The order
     * follows the Hashtable's key iteration, not the configuration order.
     */
    public List<Header> processOutgoingHTTPHeaders(){
        List<org.apache.commons.httpclient.Header> list = null;
        Hashtable<String,String> headers = getOutgoingHTTPHeaders();
        if (headers.size() > 0){
            list = new ArrayList<org.apache.commons.httpclient.Header>();
            Set <String> keys = headers.keySet();
            Iterator<String> i = keys.iterator();
            while (i.hasNext()){
                String next = i.next();
                org.apache.commons.httpclient.Header head = new org.apache.commons.httpclient.Header(next, headers.get(next));
                list.add(head);
            }
        }
        return list;
    }
    
    /**
     * Stores incoming HTTP header values into their configured variables
     * @param inHeaders
     */
    public void processIncommingHTTPHeaders(Map<String,org.apache.commons.httpclient.Header> inHeaders)
    {
        // A null map is ignored. Header names without a matching incoming configuration are
        // skipped.
        if (inHeaders!= null){
            for (String headerName : inHeaders.keySet()){
                WsHeader wsHeader = getIncommingHTTPHeader(headerName);
                // ignore headers that are not configured
                if (wsHeader == null)
                    continue;

                Object objValue = inHeaders.get(headerName);
                // Only String values are stored into the configured variable; any other value type
                // is traced with its class name and skipped.
                if (objValue instanceof String){
                    String value = (String)objValue;
                    if (mySession.isTraceEnabled())
                        mySession.getTraceOutput().writeln(1, "Collecting HTTP header [" + headerName + " = "+value+"]");

                    try{
                        setVariableValue(new VariableName(wsHeader.getVariable()), value);
                    }catch(Exception e){
                        if (mySession.isTraceEnabled())
                            mySession.getTraceOutput().writeln(4, "Failed updating variable [" + wsHeader.getVariable() + "] " + e.getMessage());
                    }
                }else{
                    if (mySession.isTraceEnabled())
                        mySession.getTraceOutput().writeln(4, "Unexpected formate of header: [" + objValue.getClass().getName() + "]");
                }
            }
        }
    }
}
