/*
 * Serves one merged XML document of admin variables. It reads module names from project.module and
 * parses this app's own adminvarinfo.xml. It then requests this same servlet from each listed
 * module over HTTP and copies that module's PageletField entries under PageletFields, skipping
 * names already present. Files come from the real /data directory, or through HTTP to this app
 * when the container has no file-system path for it. A callstack query parameter lists the apps
 * already visited, so modules that reference each other do not recurse forever. init separately
 * passes adminvarinfo.xml to AdminVarCache when that file exists.
 */
package com.jaltatia.vp.admin.variables.runtime;

import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.ade.common.utils.xml.XmlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdminVariableInfo extends HttpServlet implements IAdminVariableInfo {
	private static final long serialVersionUID = 1L;
	private static final String SERVLET_NAME = "AdminVariableInfo";
	private static final String CALL_STACK = "callstack";
	private static final String LOCALHOST_PORT = "localhostport";
		
	
	/**
	 * When adminvarinfo.xml is absent, init loads nothing into AdminVarCache and startup still
	 * succeeds.
	 */
	@Override
	public void init() throws  ServletException{
		try{
			String dataPath = getServletContext().getRealPath("/data");
			File file = new File(dataPath + "/" + "adminvarinfo.xml");
			if(file.exists()){
				FileInputStream fis = new FileInputStream(file); 
				AdminVarCache.loadAdminMetaInfo(fis);
			}
		}catch(FileNotFoundException e){
			throw new ServletException(e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		resp.setContentType("text/xml; charset=UTF-8");
		
		InputStream fis = null;
		
		String dataPath = getServletContext().getRealPath("/data");

		//Read module names from project.module
		ArrayList<String> moduleNames = new ArrayList<String>();
		
		// The context init parameter takes precedence. The request parameter is accepted only when
		// it equals the port this request arrived on: a request on 8080 with localhostport=8080 is
		// used, localhostport=9090 is ignored. A value of -1 means the URLs use the request's own
		// host and port.
		String localHostPortParam = getServletContext().getInitParameter(LOCALHOST_PORT); 
		int localHostPort = -1;
		if (localHostPortParam == null && String.valueOf(req.getLocalPort()).equals(req.getParameter(LOCALHOST_PORT)))
			localHostPortParam = req.getParameter(LOCALHOST_PORT);
		if (localHostPortParam != null && localHostPortParam.length() > 0) {
			localHostPort = Integer.parseInt(localHostPortParam);
			System.out.println("localhost port =  " + localHostPortParam);
		}


		// getRealPath returns null when /data cannot be mapped to a file-system path, so the file
		// is fetched over HTTP from this application instead.
		if(dataPath == null) {
			try {
				fis = getInputStreamByURL(req, req.getContextPath() + "/data" + "/" + "project.module", localHostPort);
			} catch (Exception e) {
				if (fis != null) {
					fis.close();
				}
				throw new ServletException(e);
			}
		} else {
			fis = new FileInputStream(dataPath + "/" + "project.module"); 
		}
		try{
			Document doc = XML.getDocument(fis);
			fis.close();
			// Keeps the name attribute of each moduleref element, in document order, as the list
			// of modules to query.
			NodeList nodeList = doc.getElementsByTagName("moduleref");
			for(int i = 0; i < nodeList.getLength(); i++){
				Node node = nodeList.item(i).getAttributes().getNamedItem("name");
				moduleNames.add(node.getNodeValue());				
			}
		}catch(Exception e){
			fis.close();
			throw new ServletException(e);
		}

		
		if(dataPath == null) {
			try {
				fis = getInputStreamByURL(req, req.getContextPath() + "/data" + "/" + "adminvarinfo.xml", localHostPort);
			} catch (Exception e) {
				if (fis != null) {
					fis.close();
				}
				throw new ServletException(e);
			}
		} else {
			fis = new FileInputStream(dataPath + "/" + "adminvarinfo.xml"); 
		}
		
		Document main = null; 
		Node mainFieldsNode = null; 
		try{
			main = XML.getDocument(fis);
			// mainFieldsNode stays null if the document has no PageletFields element; in that case
			// the loop below creates one under the first PageletBody.
			mainFieldsNode = main.getElementsByTagName("PageletFields").item(0);
		}catch(Exception e){
			fis.close();
			throw new ServletException(e);
		}
		
		for(String moduleName : moduleNames){
			InputStream is = null;
			try{
				// Appends this app to the incoming stack: callstack=a,b on app c gives "a,b,c",
				// and no parameter gives "c". contains is a substring test, so a module name that
				// is part of any listed name is also skipped.
				String callstack = req.getParameter(CALL_STACK);
				if(callstack == null){
					callstack = "";
				}
				else{
					callstack += ",";
				}
				callstack += getAppName(req);
				
				if (callstack.contains(moduleName)) { //This is to avoid looping among modules.
					continue;
				}
				
				// Builds a path such as
				// /billing/AdminVariableInfo?callstack=a,c&localhostport=8080, which forwards the
				// stack and the port override to the next module.
				String fileNamePath = "/" + moduleName + "/" + SERVLET_NAME + "?" + CALL_STACK + "=" + callstack;
				if (localHostPortParam != null && localHostPortParam.length() > 0) {
					fileNamePath += "&" + LOCALHOST_PORT + "=" + localHostPortParam;
				}
				
				is = getInputStreamByURL(req, fileNamePath, localHostPort);
				
				Document moduleDoc = XML.getDocument(is);
				Node convLeaseNode = null;
				NodeList fields = moduleDoc.getElementsByTagName("PageletField");
				for(int i = 0; i < fields.getLength(); i++){
					Node field = fields.item(i);
					NodeList fieldAttrs = field.getChildNodes();
					for(int j = 0; j < fieldAttrs.getLength(); j++){
						String attrName = fieldAttrs.item(j).getNodeName();

						if(attrName.equals("FieldName")){
							String name = getText(fieldAttrs.item(j));
							// The conversation lease field is not renamed. It is removed from the
							// module's document once all fields have been processed.
							if(name.equals("jaltatiaConversationLease")){
								convLeaseNode = field;
							}
							else if(name.indexOf(".") < 0){
								setText(fieldAttrs.item(j), moduleName + "." + name);
							}
						}
					}//End - leaf node
					
					if(mainFieldsNode == null){
						Element fieldsElem = main.createElement("PageletFields");		
						mainFieldsNode = main.getElementsByTagName("PageletBody").item(0).appendChild(fieldsElem);
					}

					// Duplicates are detected by the already-qualified FieldName, so the first
					// field with a given name is kept.
					if(!isFieldExist(mainFieldsNode, field)){
						mainFieldsNode.appendChild(main.importNode(field, true));
					}
					
				}//End-field Nodes

			    if(convLeaseNode != null){
			        convLeaseNode.getParentNode().removeChild(convLeaseNode);
			    }
			}catch(Exception e){
				// A module that fails is logged and skipped, and the response is still built from
				// the remaining sources.
				System.out.println("Error reading configurable variables from module - " + moduleName + ";exception:" + e);
				e.printStackTrace();
			}finally{
				if(is != null){
					is.close();
				}
			}
		}

		fis.close();
	
		// The merged document is serialized into a buffer and written in one piece, using the
		// UTF-8 XML content type set above.
		StringBuffer sb = new StringBuffer();
		XmlWriter xmlWriter = new XmlWriter();		
		xmlWriter.write(main, sb);
		
		resp.getWriter().write(sb.toString());

	}

	/**
	 * Uses the incoming request's scheme. Host and port come from the request unless localHostPort
	 * is above -1, in which case localhost and that port are used.
	 */
	private URL getURL(HttpServletRequest request, String fileNamePath, int localHostPort) throws ServletException {
		String protocol = "http";
		if (request.isSecure())
			protocol = "https";
		
		String host = request.getServerName();
		int port = request.getServerPort();
		
		if(localHostPort > -1) {
			host = "localhost";
			port = localHostPort;
		}

		URL url = null;
		try {
			url = new URL(protocol, host, port, fileNamePath);
		} catch (MalformedURLException e) {
			throw new ServletException("Error creating URL - " + protocol + "://" + host + ":" + port, e);
		}
		return url;
	}

	/**
	 * If the first attempt fails, the URL is rebuilt with the request's own port passed as the
	 * override, which makes it localhost on that port.
	 */
	private InputStream getInputStreamByURL(HttpServletRequest request, String fileNamePath, int localHostPort) throws Exception {
		InputStream is = null;
		URL url = getURL(request, fileNamePath, localHostPort);
//OD Debugging
		System.out.println("OD request for CAV definition " + url);
		try { 
			is = getInputStreamByURL(url);
		} catch (Exception e) {
//OD Debugging
			System.out.println("OD Debugging: can not access url on server " + request.getServerName() + "; try localhost instead.");
			url = getURL(request, fileNamePath, request.getServerPort());
			try {
				is = getInputStreamByURL(url);
			} catch (Exception e2) {
				throw new Exception("Can not access url on server using either the server ip or localhost.");
			} 
		}
		return is;
	}

	/**
	 * Opens a GET connection and returns the response body. HttpURLConnection throws an
	 * IOException here for error statuses, and the caller must close the returned stream.
	 */
	private  InputStream getInputStreamByURL(URL url) throws Exception {
		HttpURLConnection httpCon = (HttpURLConnection) url.openConnection(); 
		httpCon.setRequestMethod("GET"); 
		httpCon.connect(); 
		InputStream is = httpCon.getInputStream();
		return is;
	}

	/**
	 * Returns only the first direct text child, or "" when there is none. Nested elements and
	 * later text nodes are ignored.
	 */
	private static String getText(Node node){
		NodeList children = node.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
			if(children.item(i).getNodeType() == Node.TEXT_NODE){
				return children.item(i).getNodeValue();
			}
		}
		return "";
	}
	
	/**
	 * Overwrites every direct text child with the full text. An element with no text child is left
	 * unchanged.
	 */
	private static void setText(Node node, String text){
		NodeList children = node.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
			if(children.item(i).getNodeType() == Node.TEXT_NODE){
				children.item(i).setNodeValue(text);
			}
		}
	}

	/**
	 * Performs a linear scan over the children of mainFieldsNode. Children with no FieldName, such
	 * as whitespace text nodes, yield "", so they match only a field whose own name is also empty.
	 */
	private boolean isFieldExist(Node mainFieldsNode, Node node){
		boolean isExist = false;
		NodeList nodeList = mainFieldsNode.getChildNodes();
		
		for(int i = 0; i < nodeList.getLength(); i++){
			Node field = nodeList.item(i);
			String name = getFieldName(field);
			isExist = name.equals(getFieldName(node));
			if(isExist){
				break;
			}
		}
		return isExist;
	}
	
	private String getFieldName(Node field){
		String name = "";
		NodeList fieldAttrs = field.getChildNodes();
		for(int i = 0; i < fieldAttrs.getLength(); i++){
			String attrName = fieldAttrs.item(i).getNodeName();
			if(attrName.equals("FieldName")){
				name = getText(fieldAttrs.item(i));
				break;
			}
		}
		return name;
	}

	/**
	 * Returns the first segment of the request URI: "/billing/AdminVariableInfo" gives indexOf 8
	 * and substring(1, 8), which is "billing".
	 */
	private String getAppName(HttpServletRequest request) {
		int index = -1;
		String path = request.getRequestURI();
		if (path.startsWith("/")) {
			index = path.indexOf("/", 1);
		} else {
			index = path.indexOf("/", 0);
		}
		String name = path.substring(1, index);
		return name;
	}
}
