/*
 * Builds the VoiceXML markup for one request by printing to the inherited out writer. The runtime
 * walks its dialog model and calls paired begin and end callbacks on this generator. begin writes
 * the prolog, the vxml element and its root-application link; end closes it. Between them, form,
 * menu, field, record, transfer, subdialog, prompt and event callbacks write nested elements, and
 * many items get shadow variables such as name___value or name___noinputcount that are declared
 * when the item opens and filled or submitted when it closes. Session properties and the
 * didPromptPregen flag carry state from one callback to a later one.
 */
package com.jaltatia.sce.runtime.vxml;

import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtime.AppDocument;
import com.jaltatia.sce.runtime.CaptureExpression;
import com.jaltatia.sce.runtime.Choice;
import com.jaltatia.sce.runtime.CoordinationPar;
import com.jaltatia.sce.runtime.CoordinationSeq;
import com.jaltatia.sce.runtime.DefaultDisconnect;
import com.jaltatia.sce.runtime.Disconnect;
import com.jaltatia.sce.runtime.DynamicGrammar;
import com.jaltatia.sce.runtime.EmailInfo;
import com.jaltatia.sce.runtime.Entry;
import com.jaltatia.sce.runtime.Event;
import com.jaltatia.sce.runtime.ExitAction;
import com.jaltatia.sce.runtime.Field;
import com.jaltatia.sce.runtime.Form;
import com.jaltatia.sce.runtime.Format;
import com.jaltatia.sce.runtime.Goto;
import com.jaltatia.sce.runtime.Grammar;
import com.jaltatia.sce.runtime.Handler;
import com.jaltatia.sce.runtime.ILanguage;
import com.jaltatia.sce.runtime.IOutputGenerator;
import com.jaltatia.sce.runtime.IPluggableConnectorVXMLContribution;
import com.jaltatia.sce.runtime.IRuntimeGrammar;
import com.jaltatia.sce.runtime.IRuntimePrompt;
import com.jaltatia.sce.runtime.Initial;
import com.jaltatia.sce.runtime.Invoke;
import com.jaltatia.sce.runtime.Link;
import com.jaltatia.sce.runtime.MMFPhrasesetPhrase;
import com.jaltatia.sce.runtime.MediaElement;
import com.jaltatia.sce.runtime.MediaInfo;
import com.jaltatia.sce.runtime.MediaPage;
import com.jaltatia.sce.runtime.MediaPar;
import com.jaltatia.sce.runtime.MediaRegion;
import com.jaltatia.sce.runtime.MediaSeq;
import com.jaltatia.sce.runtime.MediaText;
import com.jaltatia.sce.runtime.MediaTextBlock;
import com.jaltatia.sce.runtime.Menu;
import com.jaltatia.sce.runtime.MixedInitiativeForm;
import com.jaltatia.sce.runtime.Parameter;
import com.jaltatia.sce.runtime.Phrase;
import com.jaltatia.sce.runtime.PhraseVariableElement;
import com.jaltatia.sce.runtime.PlatformObject;
import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;
import com.jaltatia.sce.runtime.PropertiesGen;
import com.jaltatia.sce.runtime.Property;
import com.jaltatia.sce.runtime.Record;
import com.jaltatia.sce.runtime.Return;
import com.jaltatia.sce.runtime.ReturnError;
import com.jaltatia.sce.runtime.Root;
import com.jaltatia.sce.runtime.RuntimeVersion;
import com.jaltatia.sce.runtime.SMILLink;
import com.jaltatia.sce.runtime.SMSInfo;
import com.jaltatia.sce.runtime.SessionVarField;
import com.jaltatia.sce.runtime.Submit;
import com.jaltatia.sce.runtime.Throw;
import com.jaltatia.sce.runtime.Transfer;
import com.jaltatia.sce.runtime.TransferOnError;
import com.jaltatia.sce.runtime.internal.ASRTTSFinder;
import com.jaltatia.sce.runtime.internal.FlowFinder;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.RuntimeCommonVersion;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.IProxySettings;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

// VXML Output Generate class
public class OutputGenerator extends com.jaltatia.sce.runtime.OutputGenerator {

	/**
	 * Set by promptPreGen and never reset in this class. Once any container has declared its
	 * random prompt-level variables, promptRandomize stops declaring them for the rest of this
	 * generator's output.
	 */
	private boolean didPromptPregen = false;

	public OutputGenerator(SCESession mySession) {
		super(mySession);
	}

	/**
	 * Appends each char's code in base 16 with no padding or separator. For example "Hi" gives 72
	 * -> "48" and 105 -> "69", so the result is "4869"; a code below 16 adds a single digit. Empty
	 * input returns an empty string.
	 */
	public final String stringToHex(String data) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			int x = data.charAt(i);
			result.append(Integer.toString(x, 16));
		}
		return result.toString();
	}

	/**
	 * Returns the URL for the next page with the session id added as a query parameter. When
	 * secure fetch is on, next is first resolved against an https copy of the current request URL.
	 * Any MalformedURLException is reported through throwRTException.
	 */
	private String getNextUrl(String next) {

		if (isSecureFetch) { // if this is a secure call, the we need a url with https scheme
			try {
				String requestUrlStr = mySession.getRequestCopyURL();
				if (requestUrlStr.startsWith("http://")) {
					requestUrlStr = "https://" + requestUrlStr.substring(7);
				}
				URL reqURL = new URL(requestUrlStr);

				// check if there is a secure fetch port specified in the application configuration properties
				IApplicationConfiguration config = Toolkit.getConfig();
				IProxySettings settings = config.getProxySettings();
				int port = 8443; // default to port 8443 if not found
				// A non-empty setting must hold a decimal port number, since it goes through
				// Integer.parseInt; an empty setting keeps 8443 and logs that choice when tracing
				// is on.
				if (settings.getSecureFetchPort().length() > 0) {
					port = Integer.parseInt(settings.getSecureFetchPort());
				} else {
					if (mySession.isDDTraceEnabled()) // print our debug to let people know we are using the default port
					{
						mySession.getTraceOutput().writeln(3,
								"Secure Fetch enabled, using default port 8443");
					}
				}

				// create a new URL using the https scheme and replace the port 
				reqURL = new URL(reqURL.getProtocol(), reqURL.getHost(), port, reqURL.getFile());
				// java.net.URL resolves next against the rewritten request URL. A relative name
				// such as "Next" replaces the last path segment, while an absolute URL with its
				// own scheme passes through unchanged.
				URL nextURL = new URL(reqURL, next);
				next = nextURL.toString();
			} catch (MalformedURLException e) {
				mySession.throwRTException("MalformedURL generating secure fetch", e); 
			}
		}

		// The separator is written as &amp; because the result lands in XML attribute values. For
		// example "Foo" becomes "Foo?___DDSESSIONID=<id>", while "Foo?a=1" becomes
		// "Foo?a=1&amp;___DDSESSIONID=<id>".
		if (next.indexOf('?') == -1) {
			return next +"?"+ "___DDSESSIONID"  +"="+mySession.getEncodedSessionId();
		}
		else {
			return next + "&amp;"+"___DDSESSIONID" +"=" + mySession.getEncodedSessionId();
		}
	}

	/**
	 * Splits the query on & and URL-encodes each value as UTF-8, leaving the name before the first
	 * '=' unchanged. Parameters are joined with &amp; for use inside an XML attribute. For example
	 * "a=b c&d" becomes "a=b+c&amp;d". A parameter with no '=' or with '=' at position 0 is
	 * encoded whole, so "=x" becomes "%3Dx".
	 */
	private static String encodeQueryString(String query) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(query.length() << 1);
		String[] params = query.split("&");
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				sb.append("&amp;"); 
			}
			int index = params[i].indexOf('=');
			if (index > 0) {
				sb.append(params[i].substring(0, index));
				sb.append("=");
				// Pre-increment skips the '=' itself. Any further '=' in the value is encoded as
				// %3D.
				sb.append(URLEncoder.encode(params[i].substring(++index), "UTF-8"));
			} else {
				sb.append(URLEncoder.encode(params[i], "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Declares one random-level variable for each prompt whose order is 2. Each variable is named
	 * after its prompt, and promptBeginStd's cond attribute compares against it. Every element
	 * must be a Prompt or the cast fails. An empty collection writes nothing but still sets the
	 * flag.
	 */
	private void promptPreGen(Collection prompts) {
		didPromptPregen = true;

		// if there are any random prompts generate the randomization before the prompts are generated.
		// this ensures that if a prompt is used multiple times the prompt will always generate the 
		// same prompt level.
		Iterator iter = prompts.iterator();
		while (iter.hasNext()) {
			Prompt prompt = (Prompt) iter.next();
			if (prompt.getOrder() == 2) {
				// The expression yields a level from 1 to numLevels. For example, with 3 levels,
				// floor(random*100) gives 0..99, %3 gives 0..2, and +1 gives 1..3.
				out.println(
						"<var name=\"" + prompt.getName() + "\" expr=\"((Math.floor(Math.random()*100))%"
								+ prompt.getNumLevels() + ")+1\"/>"
						);
			}
		}
	}

	/**
	 * Copies seven session exit fields into root-level vars so that they can go on the final exit
	 * namelist. completeBegin and generateExitBlock name these vars on that namelist.
	 */
	protected void generateExitInfo() {
		IVariableField   reasonField = mySession.getVariableField(new VariableName("session:exitReason"));
		IVariableField   info1Field = mySession.getVariableField(new VariableName("session:exitInfo1"));
		IVariableField   info2Field = mySession.getVariableField(new VariableName("session:exitInfo2"));
		IVariableField   custidField = mySession.getVariableField(new VariableName("session:exitCustomerId"));
		IVariableField   prefpathField = mySession.getVariableField(new VariableName("session:exitPreferredPath"));
		IVariableField   topicField = mySession.getVariableField(new VariableName("session:exitTopic"));
		IVariableField   parentIdField = mySession.getVariableField(new VariableName("session:exitParentId"));

		// generate some variables so that these fields will be persisted by VoicePortal.
		String reason = reasonField != null ? reasonField.getStringValue() : "";
		String info1 = info1Field != null ? info1Field.getStringValue() : "";
		String info2 = info2Field != null ? info2Field.getStringValue() : "";
		String custId = custidField != null ? custidField.getStringValue() : "";
		String prefPath = prefpathField != null ? prefpathField.getStringValue() : "";
		String topic = topicField != null ? topicField.getStringValue() : "";
		String parentId = parentIdField != null ? parentIdField.getStringValue() : "";

		// Escaping for a single-quoted expression turns O'Brien into O\&apos;Brien. The XML parser
		// reads that as O\'Brien, which the ECMAScript literal '...' evaluates back to O'Brien.
		reason = xmlEscapeString(reason, true, false);
		info1 = xmlEscapeString(info1, true, false);
		info2 = xmlEscapeString(info2, true, false);
		custId = xmlEscapeString(custId, true, false);
		prefPath = xmlEscapeString(prefPath, true, false);
		topic = xmlEscapeString(topic, true, false);
		parentId = xmlEscapeString(parentId, true, false);

		out.println("<var name=\"_jaltatiaExitReason\" expr=\"'" + reason + "'\"/>");
		out.println("<var name=\"_jaltatiaExitInfo1\" expr=\"'" + info1 + "'\"/>");
		out.println("<var name=\"_jaltatiaExitInfo2\" expr=\"'" + info2 + "'\"/>");
		out.println("<var name=\"_jaltatiaExitCustomerId\" expr=\"'" + custId + "'\"/>");
		out.println("<var name=\"_jaltatiaExitPreferredPath\" expr=\"'" + prefPath + "'\"/>");
		out.println("<var name=\"_jaltatiaExitTopic\" expr=\"'" + topic + "'\"/>");
		out.println("<var name=\"_jaltatiaExitParentId\" expr=\"'" + parentId + "'\"/>");
	}
	
	/**
	 * Starts the document. It chooses the VoiceXML version and decides whether to link the root
	 * document by an application attribute, inline it, or, for a Return in the root application,
	 * write the exit variables. The meta tags follow. For a non-Root document the session's
	 * current root doc is linked by URL, or inlined when the xmlrootinline runtime property is on.
	 * A Root document gets neither. A null document is handled like an ordinary document.
	 */
	@Override
	public void begin(AppDocument document) {
		boolean genExitInfo = false;
		boolean genRoot = false;

		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.print("<vxml");
		// Set the version in the vxml according to the platform settings.
		if (mySession.getPlatformSettings().getVxml().equals("2.1 + IVVR")) {
			genAttr("version", "2.1");
		} else if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
			genAttr("version", "2.1");
		}else // default to 2.0
		{
			genAttr("version", "2.0");
		}
		genAttr("xmlns", "http://www.w3.org/2001/vxml");
		// The document language is the session's current TTS language.
		genAttr("xml:lang",com.jaltatia.runtime.platforms.Toolkit.getCurrentLanguageTTS(mySession));

		// Generate the "application" attribute, or generate the root document inline when
		// xmlrootinline is enabled. A Return in the root application generates the exit info instead.
		if (document != null) {
			if (!(document instanceof Root)) {
				if (!(document instanceof Return)) {
					String rootDoc = mySession.getCurrentRootDoc();
					if (rootDoc != null) {
						if (!mySession.getRuntimePropertyEnabled("xmlrootinline")) {
							genAttr("application", getNextUrl(rootDoc));
						} 
						else {
							genRoot = true;
						}
					}
				}
				else {
					if (!mySession.isRootApplicaiton()) {
						String rootDoc = mySession.getCurrentRootDoc();
						if (rootDoc != null) {
							if (!mySession.getRuntimePropertyEnabled("xmlrootinline")) {
								genAttr("application", getNextUrl(rootDoc));
							} 
							else {
								genRoot = true;
							}
						}
					}
					else {
						genExitInfo = true;
					}
				}
			}
		}
		else {
			String rootDoc = mySession.getCurrentRootDoc();
			if (rootDoc != null) {
				if (!mySession.getRuntimePropertyEnabled("xmlrootinline")) {
					genAttr("application", getNextUrl(rootDoc));
				} 
				else {
					genRoot = true;
				}
			}
		}
		// A root attribute supplied by the document itself is written after the session-based
		// choice, with its URL also passed through getNextUrl.
		if (document != null && document.getAppRootAttr() != null) {
			genAttr("application", getNextUrl(document.getAppRootAttr()));
		}
		out.println(">");
		out.println("<meta name=\"author\" content=\"Jaltatia Aura Orchestration Designer\"/>");
		out.println("<meta name=\"runtime-version\" content=\"" + RuntimeVersion.getVersion() + "\"/>");
		out.println("<meta name=\"runtimecommon-version\" content=\"" + RuntimeCommonVersion.getVersion() + "\"/>");

		// Patch ids from both version sources are joined into one content value. addComma is
		// shared across both arrays, so there is no leading comma. For example ["a"] and ["b","c"]
		// give "a, b, c". The meta tag is skipped when both lists are empty.
		if (RuntimeVersion.getPatchInfo().length > 0 || RuntimeCommonVersion.getPatchInfo().length > 0) {
			String[][] patches = { RuntimeVersion.getPatchInfo(), RuntimeCommonVersion.getPatchInfo() };
			boolean addComma = false;
			out.print("<meta name=\"runtime-hotfixes\" content=\"");
			for (String[] mrs : patches) {
				for (String s : mrs) {
					if (addComma) {
						out.print(", ");
					}
					out.print(s);
					addComma = true;
				}
			}
			out.println("\"/>");
		}
		out.println("<meta name=\"copyright\" content=\"Copyright (c) 2002-2019, Jaltatia\"/>");

		// The inlined root content comes right after the meta tags, before fetch audio. The
		// exit-info variables come last, and only for a Return in the root application.
		if (genRoot) {
			generateRoot();
		}
		generateFetchAudio(document);
		if (genExitInfo) {
			generateExitInfo();
		}
	}

	@Override
	public void end(AppDocument document) {
		// Closes the root element opened by begin, so nothing may be printed for this document
		// afterwards.
		out.println("</vxml>");
	}


	/** 
	 * Set the content type for VXML. 
	 */
	@Override
	public void setContentType(HttpServletResponse response) {
		// A request parameter equal to true, in any case, serves the page as text/xml so that a
		// browser can display it. Otherwise the VoiceXML media type is used. Both use UTF-8 to
		// match the prolog written by begin.
		String showVXML = (String) mySession.getRequest().getParameter("__Dialog__Designer__VXMLINHTML");
		if (showVXML != null && showVXML.equalsIgnoreCase("true")) {
			response.setContentType("text/xml; charset=UTF-8");
		} else {
			response.setContentType("application/voicexml+xml; charset=UTF-8");
		}
	}

	@Override
	public void formBegin(Form form) {
		// The form id is the form's name, so a goto to "#name" can reach it.
		out.print("<form");
		genAttr("id", form.getName());
		out.println(">");
	}

	@Override
	public void formEnd(Form form) {
		// Clears the item names that fieldBegin and menuBegin stored. Without this, a goto in a
		// later form would still be built as a submit carrying the earlier item's shadow
		// variables.
		mySession.removeProperty("___sagerecordutterancenameinfo");
		mySession.removeProperty("___sagenomatchnoinputnameinfo");
		out.println("</form>");
	}

	@Override
	public void menuBegin(Menu menu, Collection prompts, Collection choices) {
		// Stores the menu name for gotoBegin, and also stores it as the recording name when
		// utterances are recorded. Random prompt vars and shadow vars with an n-best of 1 are then
		// declared. ddmenuchoice is declared last; each choice form fills it with its target URL.
		if (menu.isRecordUtterance()) {
			mySession.setProperty("___sagerecordutterancenameinfo", menu.getName());
		}

		// setup vars for use later
		mySession.setProperty("___sagenomatchnoinputnameinfo", menu.getName());

		promptPreGen(prompts);
		genVars(menu.getName(), 1, menu.getColumns(choices), menu.getGrammars(choices),
				menu.isCollectMark(), menu.isRecordUtterance()
				);
		out.println("<var name=\"ddmenuchoice\"/>");

		// The recordutterance property is written before the menu element so that it is in scope
		// when the menu collects input.
		if (menu.isRecordUtterance()) {
			out.print("<property");
			genAttr("name", "recordutterance");
			genAttr("value", "true");
			out.println(" />");
		}

		out.print("<menu");
		genAttr("id", menu.getName());
		genAttr("accept", menu.getAccept());
		out.println(">");
	}

	@Override
	public void menuEnd(Menu menu, Collection choices, PropertiesGen pg) {
		// Clears the item names that menuBegin stored. It then writes one form per enabled choice
		// and a shared ddfinish form that fills the menu's shadow variables and posts them to the
		// chosen target.
		mySession.removeProperty("___sagerecordutterancenameinfo");
		// remove noinput/nomatch var name info
		mySession.removeProperty("___sagenomatchnoinputnameinfo");
		out.println("</menu>");

		// Each enabled choice gets a form with the id choice<id>, matching the next="#choice<id>"
		// anchor that choiceBegin writes. Disabled choices get no form.
		Iterator iter = choices.iterator();
		while (iter.hasNext()) {
			Choice choice = (Choice) iter.next();
			if (choice.isEnabled()) {
				out.print("<form");
				out.print(" id=\"");
				out.print("choice" + choice.getId());
				out.println("\">");
				out.println("<block>");
				// The target URL is stored as a quoted ECMAScript string. Every choice then jumps
				// to the single ddfinish form, so the assignments and the submit are written only
				// once per menu.
				out.println("<assign name=\"ddmenuchoice\" expr=\"'" + getNextUrl(choice.getNext()) + "'\"/>");
				out.println("<goto next=\"#ddfinish\"/>");
				out.println("</block>");

				// The session property holds the events collected for the document. Only types
				// that contain "connection" are repeated inside each choice form. A missing
				// property skips this step.
				@SuppressWarnings("unchecked")
				Collection<Event> events = (Collection<Event>) mySession.getProperty("dd.appdoc.completedevents");

				if (events != null) {
					for (Event event : events) {
						if (event.getType().indexOf("connection") != -1) {
							event.generate(this);
						}
					}
				}

				out.println("</form>");
			}
		}

		out.println("<form id=\"ddfinish\">");		
		// The caller's properties are written at the top of ddfinish, before its block.
		pg.generate();
		
		out.println("<block>");

		ArrayList<String> cols = menu.getColumns(choices);
		genAssignsVars(menu.getName(), cols, menu.getGrammars(choices), 
				menu.isCollectMark(), menu.isRecordUtterance()
				);

		// The submit target is the runtime value of ddmenuchoice, so the post goes to the choice
		// that was taken. The namelist lists the seven fixed shadow variables in the same order as
		// genVars declares them, then one variable per column.
		out.print("<submit expr=\"ddmenuchoice\"" + " namelist=\"");
		out.print(menu.getName() + "___value" + " ");
		out.print(menu.getName() + "___confidence" + " ");
		out.print(menu.getName() + "___utterance" + " ");
		out.print(menu.getName() + "___inputmode" + " ");
		out.print(menu.getName() + "___interpretation" + " ");
		out.print(menu.getName() + "___noinputcount" + " ");
		out.print(menu.getName() + "___nomatchcount" + " ");

		for (String col : cols) {
			out.print(menu.getName() + "___" + col + " ");
		}
		// Add the Mark Name & Time and the recording only when VXML is 2.1
		if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
			if (menu.isCollectMark()) {
				out.print(menu.getName() + "___markname" + " ");
				out.print(menu.getName() + "___marktime" + " ");
			}
			if (menu.isRecordUtterance()) {
				out.print(menu.getName() + "___recording" + " ");
				out.print(menu.getName() + "___recordingsize" + " ");
				out.print(menu.getName() + "___recordingduration" + " ");
			}
		}
		out.print("\"  method=\"post\"");
		// A multipart encoding is used when utterances are recorded so that the recording variable
		// can be posted along with the text fields.
		if (menu.isRecordUtterance()) {
			out.print(" enctype=\"multipart/form-data\"");
		}
		out.println("/>");
		out.println("</block>");

		@SuppressWarnings("unchecked")
		Collection<Event> events = (Collection<Event>) mySession.getProperty("dd.appdoc.completedevents");

		if (events != null) {
			for (Event event : events) {
				if (event.getType().indexOf("connection") != -1) {
					event.generate(this);
				}
			}
		}
		out.println("</form>");
	}

	@Override
	public void linkBegin(Link link) {
		out.print("<link ");
		// A non-empty event name makes the link throw that event. Otherwise it goes to next
		// directly. When the link has capture expressions, it instead goes to the "<name>Form"
		// anchor that linkPostBegin writes.
		if (link.getEvent() != null && link.getEvent().length() > 0) {
			genAttr("event", link.getEvent());
		} else if (link.getExpressionList() == null) {
			genAttr("next", getNextUrl(link.getNext()));
		} else {
			genAttr("next", "#" + link.getName() + "Form");
		}
		// A constant DTMF key is written as is. Otherwise the value of the named variable is
		// resolved now, when the page is generated.
		if (link.isDtmfConstant()) {
			genAttr("dtmf", link.getDtmf());
		} else {
			genAttr("dtmf", getVariable(link.getDtmf()));
		}
		out.println(">");
	}

	@Override
	public void linkEnd(Link link) {
		out.println("</link>");
	}

	@Override
	public void linkPostBegin(Link link) {
		// links with capture expressions submit through a separate form
		if (link.getExpressionList() != null) {
			out.print("<form id=\"");
			out.print(link.getName() + "Form");
			out.println("\">");

			out.println("<block>");
			Submit submit = new Submit(link.getNext());
			submit.setEncodingType("application/x-www-form-urlencoded");
			submit.setPost(true);

			// generate the expressions and add them to the namelist.
			for (CaptureExpression expression : link.getExpressionList()) {
				expression.generate(this);
				submit.addToSubmitList(expression.getSubmitName());
			}

			submit.generate(this);
			out.println("</block>");

			@SuppressWarnings("unchecked")
			Collection<Event> events = (Collection<Event>) mySession.getProperty("dd.appdoc.completedevents");
			// Unlike menuEnd, every completed event is repeated here, not only connection events.
			if (events != null) {
				for (Event event : events) {
					event.generate(this);
				}
			}

			out.println("</form>");
		}
	}

	@Override
	public void linkPostEnd(Link link) {
	}

	@Override
	public void choiceBegin(Choice choice) {
		out.print("<choice ");
		// The DTMF key is a constant or a variable value resolved at generation time, as in
		// linkBegin. next points to the choice<id> form that menuEnd writes.
		if (choice.isDtmfConstant()) {
			genAttr("dtmf", choice.getDtmf());
		} else {
			genAttr("dtmf", getVariable(choice.getDtmf()));
		}
		genAttr("accept", choice.getAccept());
		genAttr("next", "#" + "choice" + choice.getId());
		out.println(">");
	}

	@Override
	public void choiceEnd(Choice choice) {
		out.println("</choice>");
	}

	@Override
	public void grammarBegin(Grammar grammar) {
		// check for caching of grammars
		ServletContext context = mySession.getServlet().getServletContext();
		// A missing grammar-caching init parameter counts as "none". With "none", every grammar
		// gets maxage 0 so that the browser fetches it fresh.
		String cacheValue = context.getInitParameter("grammar-caching");
		String ASR = context.getInitParameter("runtime-ASR");

		if (cacheValue == null) {
			cacheValue = "none";
		}
		
		if (grammar.isBuiltin()) { //If builtin grammar

			out.print("<grammar ");

			genAttr("mode", grammar.getMode());           // Make it optional
			genAttr("xml:lang", grammar.getRootLanguage());
			genAttr("weight", grammar.getWeight());

			// For example a dtmf builtin of type digits with options "length=4" gives src
			// "builtin:dtmf/digits?length=4".
			String value = "builtin:" + grammar.getBuiltinMode() + "/" + grammar.getType();
			if (grammar.getOptions() != null && grammar.getOptions().length() > 0) {
				value += "?" + grammar.getOptions();
			}
			genAttr("src", value);

			if (cacheValue.equals("none")) {
				genAttr("maxage", "0"); // Needed to avoid the caching
			}
			out.println("/>");
		} else { // If URL grammar
			out.print("<grammar ");

			genAttr("mode", grammar.getMode());
			genAttr("xml:lang", grammar.getRootLanguage());
			if (cacheValue.equals("none")) {
				genAttr("maxage", "0"); // Needed to avoid the caching
			}
			genAttr("weight", grammar.getWeight());
			try {
				String urlStr = grammar.getURL();
				// the query string is encoded unless the grammar says it must not be
				int index = urlStr.indexOf('?');
				// For example "g.grxml?x=a b&y=1" becomes "g.grxml?x=a+b&amp;y=1". The path before
				// '?' is left as is.
				if (index != -1 && !grammar.doNotEncodeQueryString() ) {
					index++;
					String query = urlStr.substring(index);
					urlStr = urlStr.substring(0, index);
					urlStr += encodeQueryString(query);
				}
				genAttr("src", urlStr);
			} catch (Exception e) {
				// If encoding the query string fails in any way, the unmodified URL is written
				// instead.
				genAttr("src", grammar.getURL());
			}

			// Force the media type to be application/jaltatia-ep-csr for Google 
			if (mySession.getPlatformSettings().getASR().equals("Google Speech")) {
				// setMediaType changes the grammar object itself, so the forced media type stays
				// on that grammar after this call.
				grammar.setMediaType("application/jaltatia-ep-csr");
			}
			genAttr("type", grammar.getMediaType());

			out.println("/>");
		}
 
	}

	@Override
	public void grammarEnd(Grammar grammar) {
	}

	@Override
	public void dynamicGrammarBegin(DynamicGrammar grammar) {
		// Whatever the grammar's toString returns is written verbatim, with no escaping.
		out.println(grammar.toString());		
	}

	@Override
	public void dynamicGrammarEnd(DynamicGrammar grammar) {
	}

	@Override
	public void audioMediaPhraseBegin(Phrase phrase) {
		// The phrase URL is written into src without escaping. audioMediaPhraseEnd writes nothing
		// because this element is already self-closed.
		out.print("<media src=\"");
		out.print(phrase.getURL());
		out.println("\"/>");
	}

	@Override
	public void audioMediaPhraseEnd(Phrase phrase) {
		return;
	}	

	@Override
	public void phraseBegin(Phrase phrase) {
		// Opens an audio element for a phrase. When the phrase has non-empty text and TTS backup
		// is not disabled, the element is left open with the escaped text inside it, and phraseEnd
		// closes it. In every other case the element is self-closed here.
		out.print("<audio src=\"");
		if(phrase.getType()==Phrase.Type.MMF && mySession.getPlatformSettings().getPlatform().equals("MPS")){
			
			String parentMMFFilename = ((MMFPhrasesetPhrase)phrase).getParentMMFFilename();
			String fileExt = phrase.getFileName();
			String fileName = parentMMFFilename + "/" + phrase.getFileName();

			out.print("builtin:" + fileName);
		} else{
			out.print(phrase.getURL());

		}
		
		// Set the "NoCache" attribute if this property
		// was set.
		if (phrase.getNoCache()) {
			// This closes the src quote early and adds two attributes, leaving their final quote
			// for the code below. The result reads src="a.wav" maxage="0" maxstale="0".
			out.print("\" maxage=\"0\" maxstale=\"0");
		}
		
		String text = phrase.getText();


		// if text is null, just close the audio tag.
		if (text == null) {
			out.println("\"/>");
			return;
		}

		// If text is "" empty, close the audio tag.
		if (text.length() == 0) {
			out.println("\"/>");
			return;
		}


		// check for the "Disable-TTS-Backup" init parameter, and if
		// it is set then close the tag and return.
		ServletContext context = mySession.getServlet()
		.getServletContext();
		// phraseEnd reads the same init parameter. Both methods must see the same value so that a
		// closing </audio> is written only when the element was left open.
		if (Boolean.parseBoolean(context
				.getInitParameter("runtime-Disable-TTS-Backup")) == true) {
			out.println("\"/>");
			return;

		}

		out.print("\">");

		// Now generate the text inbetween the BEGIN and END tag
		out.print(xmlEscapeString(text,false,false));

	}

	@Override
	public void phraseEnd(Phrase phrase) {
		// Repeats phraseBegin's three checks (null text, empty text, and the TTS-backup parameter)
		// so that </audio> is written only when phraseBegin left the element open.
		String text = phrase.getText();

		if (text == null) {
			return;
		}

		// If text is "" empty, close the audio tag.
		if (text.length() == 0) {
			return;
		}

		// check for the "Disable-TTS-Backup" init parameter, and if
		// it is set then close the tag and return.
		ServletContext context = mySession.getServlet()
		.getServletContext();
		if (Boolean.parseBoolean(context
				.getInitParameter("runtime-Disable-TTS-Backup")) == true) {
			return;

		}

		out.println("</audio>");
	}

	@Override
	public void gotoBegin(Goto goTo) {

		// These properties are set by fieldBegin or menuBegin and cleared by formEnd or menuEnd.
		// While either one is set, a goto is written as a multipart post even when it has no
		// capture expressions.
		String nmniVarName = (String)mySession.getProperty("___sagenomatchnoinputnameinfo");
		String recordUttervarName = (String) mySession.getProperty("___sagerecordutterancenameinfo");

		// if no capture expressions generate a simple goto
		if (goTo.getExpressionList() == null && recordUttervarName == null && nmniVarName == null) {
			out.print("<goto ");
			genAttr("next", getNextUrl(goTo.getNext()));
			out.println("/>");
		} else {  // generate a submit		
			// A Submit object is built here and printed through submit.generate, which reaches
			// submitBegin below. That adds the session id and any pluggable-connector names.
			Submit submit = new Submit(goTo.getNext());
			submit.setEncodingType("multipart/form-data");
			submit.setPost(true);

			if (recordUttervarName != null) {
				// objectToString comes from genCaptureScript. The try/catch yields 'undefined'
				// when the last result has no recording.
				out.println("<var name=\"" + recordUttervarName + "___recording" + "\" " +
						"expr=\"try {application.lastresult$.recording" +
						"} catch (errMsg) {'undefined'}\"/>"
						);
				out.println("<var name=\"" + recordUttervarName + "___recordingsize" + "\" " +
						"expr=\"try {objectToString(application.lastresult$.recordingsize)" +
						"} catch (errMsg) {'undefined'}\"/>"
						);
				out.println("<var name=\"" + recordUttervarName + "___recordingduration" + "\" " +
						"expr=\"try {objectToString(application.lastresult$.recordingduration)" +
						"} catch (errMsg) {'undefined'}\"/>"
						);

				submit.addToSubmitList(recordUttervarName + "___recording");
				submit.addToSubmitList(recordUttervarName + "___recordingsize");
				submit.addToSubmitList(recordUttervarName + "___recordingduration");
			}  

			// Only the submit names of the capture expressions are added here; their vars are not
			// declared in this method.
			if (goTo.getExpressionList() != null) {
				for (CaptureExpression expression : goTo.getExpressionList()) {    			
					submit.addToSubmitList(expression.getSubmitName());
				}			
			} 

			if (nmniVarName != null) {
				// If the item's count variables are undefined in this scope, the submit is written
				// without them. Otherwise the counts are copied from the root counters and the
				// same Submit, now holding two more names, is written again. As a result the else
				// branch posts a longer namelist.
				out.println("<if cond=\"" + "typeof(" + nmniVarName + "___noinputcount" + ") == 'undefined' || " +
						"typeof(" + nmniVarName + "___nomatchcount" + ") == 'undefined'" +
						"\">"  		
						);
				out.print("    ");
				submit.generate(this);

				out.println("<else/>");
				// '0' is used only when reading the root counter itself throws, for example when
				// no root document declared it.
				out.println("    " + "<assign name=\"" + nmniVarName + "___noinputcount" + "\" " +
						"expr=\"try {" + "_jaltatiaNoinputCounter" +
						"} catch (errMsg) {'0'}\"/>"
						);

				out.println("    " + "<assign name=\"" + nmniVarName + "___nomatchcount" + "\" " +
						"expr=\"try {" + "_jaltatiaNomatchCounter" +
						"} catch (errMsg) {'0'}\"/>"
						);

				submit.addToSubmitList(nmniVarName + "___noinputcount");
				submit.addToSubmitList(nmniVarName + "___nomatchcount");   			
				out.print("    ");
				submit.generate(this);

				out.println("</if>");
			} else {
				submit.generate(this);  
			}
		}
	}

	@Override
	public void gotoEnd(Goto goTo) {
	}

	private void prompStandardAttributes(Prompt prompt, int count) {
		// isBargin and getTimeout take the prompt level, so each count can differ. A timeout of -1
		// means no timeout attribute; otherwise the value is written in milliseconds, e.g. 3000
		// gives "3000ms".
		if (prompt.isBargin(count)) {
			genAttr("bargein", "true");

			// Generate out barge-in type.
			genAttr("bargeintype", prompt.getBarginType());

		} else
			genAttr("bargein", "false");
		int timeout = prompt.getTimeout(count);
		if (timeout != -1) {
			genAttr("timeout", timeout + "ms");
		}

		// An empty language string keeps the document language. Otherwise the language's TTS code
		// is looked up through getLangClass.
		if (prompt.getLanguage().length() > 0) {
			String langCode = getLangClass(prompt.getLanguage()).getTTSLanguage();
			genAttr("xml:lang", langCode);
		}
	}

	private ILanguage getLangClass(String language) {
		ILanguage langClass = null;
		// Any failure to find or cast the language class, including an unknown language name,
		// becomes an SCERuntimeException that names the language.
		try {
			langClass = (ILanguage)ASRTTSFinder.getASRTTSFinder(language).getInstance("ASR_TTS_Language");
		}
		catch (Exception e) {
			throw new SCERuntimeException("Language [" + language + "] does not exits", e);
		}

		return langClass;

	}

	public void promptBeginStd(
			Prompt prompt, int count, boolean isRandomized, int iteration, boolean isSingle) {
		// Writes the opening prompt tag for one level. A randomized level gets cond "<name> ==
		// <iteration>", so that only the level matching the variable from promptPreGen plays; for
		// prompt P at iteration 2 this is "P == 2". Otherwise a count attribute is added unless
		// the prompt is single.
		out.print("<prompt");
		prompStandardAttributes(prompt, count);

		if (isRandomized) {
			genAttr("cond", "" + prompt.getName() + " == " + iteration);
		} 
		else if (!isSingle) {
			genAttr("count", Integer.toString(count));
		}
		out.println(">");
	}

	@Override
	public void promptBegin(IRuntimePrompt prompt, int count, boolean isRandomized, int iteration,
			boolean isSingle) {
		// A null prompt takes the standard path as well. Any other IRuntimePrompt type is rejected
		// through throwRTException.
		if (prompt instanceof Prompt || prompt == null) {
			promptBeginStd((Prompt)prompt, count, isRandomized, iteration, isSingle);
		}
		else {
			mySession.throwRTException("Prompt type not implemented");
		}
	}

	@Override
	public void promptBegin(IRuntimePrompt prompt, int count, boolean isSingle) {
		// This variant is never randomized, so it passes false and iteration -1 to the standard
		// path.
		if (prompt instanceof Prompt || prompt == null) {
			promptBeginStd((Prompt)prompt, count, false, -1, isSingle);
		}
		else {
			mySession.throwRTException("Prompt type not implemented");
		}	
	}

	@Override
	public void promptMiddle(IRuntimePrompt promptIn, int count, boolean isSingle,
			boolean forceTag) {
		// Writes the enabled elements of prompt level count. With forceTag set, it also wraps them
		// in a prompt element of their own with the standard attributes. A null prompt writes
		// nothing.
		if (promptIn != null) {
			Prompt prompt = (Prompt)promptIn;
			if (forceTag) {
				out.print("<prompt");
				prompStandardAttributes(prompt, count);
				out.println(">");
			}

			ServletContext context = null;
			ArrayList list = null;
			list = prompt.getElements(count);
			for (int i = 0; i < list.size(); i++) {
				PromptElement element = (PromptElement) list.get(i);
				if (element.isEnabled()) {
					// Each numeric code selects an element kind, as the case labels show. Disabled
					// elements and codes that are not listed produce no output.
					switch (element.getType()) {
					case 1: // text
						generateTextContent(element.getText());
						break;
					case 2: // phrase
					case 9: // MMF phrase set
						Phrase p = element.getPhrase();
						// getAsMedia chooses between an audio element and a media element for the
						// same phrase.
						if(!element.getAsMedia()) p.generate(this);
						else				   	  p.generateAsMedia(this);
						break;
					case 3: // variable
						Format format = element.getFormats();
						if(format!=null) {
							String fmt = format.get("format");
							// With a filename or fileurl format, a wave-file value becomes an
							// audio or media element pointing at it. A non-wave value is written
							// as text, escaped unless the noescapeprompt runtime property is on.
							// Format values other than the four handled here write nothing.
							if (fmt.equals("filename") || fmt.equals("fileurl")) {
								String value = element.getFormattedVariableText();
								if (element.isWaveFile()) {
									if(!element.getAsMedia()) out.print("<audio src=\"");
									else				   	  out.print("<media src=\"");
									out.print(value);
									out.println("\"/>");
								} else {
									if (mySession.getRuntimePropertyEnabled("noescapeprompt")) {
										out.println(value);
									} else {
										out.println(xmlEscapeString(value, false, false));
									}
								}
							} else if (fmt.equals("digits")) {
								// Digits output is written without XML escaping.
								out.println(element.getFormattedVariableText());
							} else if (fmt.equals("text")) {
								generateTextContent(element.getFormattedVariableText());
							}
						}
						else {
							// A variable with no format is written as text, with the same
							// noescapeprompt rule as above.
							if (mySession.getRuntimePropertyEnabled("noescapeprompt")) {
								out.println(element.getFormattedVariableText());
							} else {
								out.println(xmlEscapeString(element.getFormattedVariableText(), false, false));
							}
						}
						break;
					case 4: // phrase variable
					case 12: // MMF phrase set variable
						Phrase[] values = element.getFormattedVariableAudio();
						for (int ix = 0; ix < values.length; ix++) {
							if(!element.getAsMedia()) values[ix].generate(this);
							else				   	  values[ix].generateAsMedia(this);
						}
						break;
					case 5: // xml begin tag
						context = mySession.getServlet().getServletContext();
						// SSML tags are written only when the runtime-SSML init parameter parses
						// as true. When it does not, only the tag is dropped; text elements
						// between a begin tag and an end tag are still written.
						if (Boolean.valueOf(context.getInitParameter("runtime-SSML")))
							generateXMLTagBegin(element);
						break;
					case 6: // xml end tag
						context = mySession.getServlet().getServletContext();
						if (Boolean.valueOf(context.getInitParameter("runtime-SSML")))
							generateXMLTagEnd(element);
						break;
					case 7: // full xml tag
						context = mySession.getServlet().getServletContext();
						if (Boolean.valueOf(context.getInitParameter("runtime-SSML")))
							generateXMLTagFull(element);
						break;
					case 8: // expression
						Format exFormat = element.getFormats();
						// With no formats, the format stays empty, and generateExpressionContent
						// then writes a value element rather than an audio element.
						String exFmt = "";
						if (exFormat != null){
							exFmt = exFormat.get("format");
						}
						generateExpressionContent(element.getValue(), exFmt);
						break;
					case 10: // list of phrases
						// A list-of-phrases element must be a PhraseVariableElement; any other
						// class stops generation with an exception that names it.
						if (!(element instanceof PhraseVariableElement)) {
							throw new SCERuntimeException("Prompt element must be type \"PhraseVariableElement\". Element type: "
									+ element.getClass().getName());
						}
						Phrase[] phrases = ((PhraseVariableElement) element).getPhrases();
						for (Phrase phrase : phrases) {
							if(!element.getAsMedia()) phrase.generate(this);
							else				   	  phrase.generateAsMedia(this);
						}
						break;
					case 11: // media content
						MediaElement mp = (MediaElement) element;
						mp.generate(this);
						break;
					case 15:
						// Email and SMS text elements cannot appear in voice output, so they stop
						// generation with an exception.
						throw new SCERuntimeException("Email Text - is not valid ");
					case 16:
						throw new SCERuntimeException("SMS Text - is not valid ");
					default:
						break;
					}
				}
			}

			if (forceTag) {
				out.println("</prompt>");
			}
		}
	}

	@Override
	public void promptEnd(IRuntimePrompt prompt, int count, boolean isSingle) {
		out.println("</prompt>");

	}

	@Override
	public void promptRandomize(IRuntimePrompt prompt) {
		// When no container has declared random variables yet, this prompt's variable is declared
		// here, just before its levels are written.
		if (!didPromptPregen) {
			// the prompt was not pregenerated by the form, so pregenerate it now.
			ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
			prompts.add(prompt);
			promptPreGen(prompts);
		}

		// Each level number is paired with its 1-based position, which is what the random variable
		// compares against. For example, levels [1, 3, 5] give count 1 with cond P == 1, count 3
		// with P == 2, and count 5 with P == 3.
		Collection counts = prompt.getLevelNumbers();
		int index = 0;

		Iterator iter = counts.iterator();
		while (iter.hasNext()) {
			Integer count = (Integer) iter.next();

			promptBegin(prompt, count, true, index + 1, false);
			promptMiddle(prompt, count, false, false);
			promptEnd(prompt, count, false);

			index++;
		}		
	}

	/**
	 * Fills the seven record shadow variables declared in recordBegin from the record's shadow
	 * properties (name$.duration and so on). Each read is wrapped so that a missing property gives
	 * 'undefined'. It is used inside the record's filled element and in handlers that carry a
	 * record.
	 */
	private void genRecordAssigns(Record record) {
		// create the variables for the record

		out.println("<assign name=\"" + record.getName() + "___value" + "\" " +
				"expr=\"try {" + record.getName() +
				"} catch (errMsg) {'undefined'}\"/>"
				);

		out.println("<assign name=\"" + record.getName() + "___confidence" + "\" " +
				"expr=\"try {" + record.getName() + "$.confidence" +
				"} catch (errMsg) {'undefined'}\"/>"
				);

		out.println("<assign name=\"" + record.getName() + "___utterance" + "\" " +
				"expr=\"try {" + record.getName() + "$.utterance" +
				"} catch (errMsg) {'undefined'}\"/>"
				);

		out.println("<assign name=\"" + record.getName() + "___duration" + "\" " +
				"expr=\"try {" + record.getName() + "$.duration" +
				"} catch (errMsg) {'undefined'}\"/>"
				);

		out.println("<assign name=\"" + record.getName() + "___size" + "\" " +
				"expr=\"try {" + record.getName() + "$.size" +
				"} catch (errMsg) {'undefined'}\"/>"
				);

		out.println("<assign name=\"" + record.getName() + "___termchar" + "\" " +
				"expr=\"try {" + record.getName() + "$.termchar" +
				"} catch (errMsg) {'undefined'}\"/>"
				);

		out.println("<assign name=\"" + record.getName() + "___maxtime" + "\" " +
				"expr=\"try {" + record.getName() + "$.maxtime" +
				"} catch (errMsg) {'undefined'}\"/>"
				);
	}

	/**
	 * Fills the transfer shadow variables. A bridged transfer copies value into ___value and its
	 * duration, utterance and inputmode properties into the matching vars. A consultation transfer
	 * assigns value to the transfer's own name. A blind transfer writes nothing. transferEnd
	 * passes the transfer name as value, and handlerBegin passes the handler's value.
	 */
	private void genTransferAssigns(Transfer transfer, String value) {
		// create the variables for the transfer blocks
		if(transfer.getTransferType() == Transfer.TransferType.BRIDGED)
		{
			out.println("<assign name=\"" + transfer.getName() + "___value" + "\" " +
					"expr=\"try {" + value +
					"} catch (errMsg) {'undefined'}\"/>"
					);

			out.println("<assign name=\"" + transfer.getName() + "___duration" + "\" " +
					"expr=\"try {" + transfer.getName() + "$.duration" +
					"} catch (errMsg) {'undefined'}\"/>"
					);

			out.println("<assign name=\"" + transfer.getName() + "___utterance" + "\" " +
					"expr=\"try {" + transfer.getName() + "$.utterance" +
					"} catch (errMsg) {'undefined'}\"/>"
					);

			out.println("<assign name=\"" + transfer.getName() + "___inputmode" + "\" " +
					"expr=\"try {" + transfer.getName() + "$.inputmode" +
					"} catch (errMsg) {'undefined'}\"/>"
					);
		}
		
		if (transfer.getTransferType() == Transfer.TransferType.CONSULTATION) {
			
				out.println("<assign name=\"" + transfer.getName() + 
						"\" expr=\"try {" +  value + "} catch (errMsg) {" + 
						"'undefined'" + "}\"/>" );

		}				
	}

	/**
	 * Declares the two count vars as new vars in the current scope, copied from the root counters,
	 * and adds them to the submit's namelist. Each falls back to '0' when its counter cannot be
	 * read.
	 */
	private void genRootAssigns(Submit submit, String name) {
		out.println("<var name=\"" + name + "___noinputcount" + "\" " +
				"expr=\"try {" + "_jaltatiaNoinputCounter" +
				"} catch (errMsg) {'0'}\"/>"
				);

		out.println("<var name=\"" + name + "___nomatchcount" + "\" " +
				"expr=\"try {" + "_jaltatiaNomatchCounter" +
				"} catch (errMsg) {'0'}\"/>"
				);

		submit.addToSubmitList(name + "___noinputcount");
		submit.addToSubmitList(name + "___nomatchcount");    	
	}

	@Override
	public void handlerBegin(Handler handler) {
		// Opens a catch for the handler's event type. Record and transfer assigns come first; when
		// either is written, skipRootAssigns is set.
		boolean skipRootAssigns = false;
		out.println("<catch event=\"" + handler.getType() + "\">");

		if (handler.getRecord() != null) {
			genRecordAssigns(handler.getRecord());
			skipRootAssigns = true;
		}
		
		if (handler.getTransfer() != null) {
			genTransferAssigns(handler.getTransfer(), handler.getValue());
			skipRootAssigns = true;
		}
				
		// On the first pass, a Submit to the handler's next target is created and stored on the
		// handler with a fixed name and the submit flag set. The count vars are declared only when
		// isSubmit() reports true.
		if (handler.getSubmitObject() == null) {
			Submit submit = new Submit(handler.getNext());
			handler.setSubmitObject(submit);
			handler.setSubmit(true);

			// need to generate a submit
			String name = "avayadonotsave";
			submit.setSubmitName(name);

			if (handler.isSubmit()) {
				genRootAssigns(submit, name);
			}
		} else {
			Submit submit = handler.getSubmitObject();

			// check for the Root assigns being made, if so then don't do them again
			String name = submit.getSubmitName();

			// With a Submit already stored, the count vars are declared only when the Submit has a
			// name, no record or transfer assigns were written, and the handler submits.
			if (name != null && !skipRootAssigns && handler.isSubmit()) {
				genRootAssigns(submit, name);
			}
		}
	}

	@Override
	public void handlerEnd(Handler handler) {
		out.println("</catch>");
	}

	/**
	 * Escapes text for XML, and for an ECMAScript string when forVXMLExpression is set. With
	 * valueIsExpression, surrounding single quotes are stripped and later restored. Quotes inside
	 * a quoted literal are then backslash-escaped, while quotes in a bare expression are only
	 * turned into entities. For example "'it's'" with (true, true) gives 'it\&apos;s', and a ==
	 * 'x' keeps its quotes as &apos;.
	 */
	private String xmlEscapeString(String source, boolean forVXMLExpression, boolean valueIsExpression) {
		boolean removedSingleQuotes = false;
		if (valueIsExpression) {
			if (source.charAt(0) == '\'' && source.charAt(source.length() - 1) == '\'') {
				// strip the surrounding single quotes; they are restored at the end
				source = source.substring(1, source.length() - 1);
				removedSingleQuotes = true;
			}
		}

		// handle the ampersands
		source = source.replaceAll("&", "&amp;"); // This MUST go first !

		// handle the single quotes
		if (forVXMLExpression && (removedSingleQuotes || !valueIsExpression)) {
			// The backslash escapes survive the entity replacement below, because that replacement
			// touches only the quote characters.
			source = source.replaceAll("'", "\\\\'"); // escape single quotes for expression
			// if single quotes are escaped, then escape doubles too
			source = source.replaceAll("\"", "\\\\\""); // escape double quotes for expression
		}
		source = source.replaceAll("'", "&apos;");
		source = source.replaceAll("\"", "&quot;");

		// handle the angle brackets
		source = source.replaceAll("<", "&lt;");
		source = source.replaceAll(">", "&gt;");

		if (removedSingleQuotes) {
			source = "'" + source + "'"; // restore single quotes so the expression will be valid.
		}
		return source;
	}

	@Override
	public void rootBegin(Root root) {
		// Writes the ECMAScript helpers used by generated pages, then the capture helpers, the
		// exit variables, and the two counters. Because the script is not in CDATA, comparison
		// operators are written as &gt; and &lt;.
		out.println("<script>");
		// getnbest joins one property from up to nbest entries of the last result. Entries are
		// separated by a space and the platform's collection separator. For example, with
		// separator "|" and two results, getnbest('utterance', 2) gives "yes |no".
		out.println("function getnbest(  item, nbest ) {");
		out.println("    var len = "+"application.lastresult$"+".length;"); 
		out.println("    var result = \"\";");
		out.println("    ");
		out.println("    if ( len &gt; nbest) {");
		out.println("        len = nbest;");
		out.println("    }");
		out.println("    for (var i = 0; i &lt; len; i++) {");
		out.println("        if (i &gt; 0) {");
		out.println("            result += \" " + mySession.getPlatformSettings().getCollectionSeparator() + "\";");
		out.println("        }");
		out.println("        var temp  =  \"" + "application.lastresult$" + "[\" + i + \"].\" + item;");
		out.println("        result += extractprops( \"\", eval(temp));");
		out.println("    }");
		out.println("    return result;");
		out.println("}");
		out.println("");

		// getnbestnmni repeats the given item once for each n-best entry, with the same separator.
		// With 2 entries and a count of 1, it gives "1 |1" when the separator is "|".
		out.println("function getnbestnmni(  item, nbest ) {");
		out.println("    var len = "+"application.lastresult$"+".length;"); 
		out.println("    var result = \"\";");
		out.println("    ");
		out.println("    if ( len &gt; nbest) {");
		out.println("        len = nbest;");
		out.println("    }");
		out.println("    for (var i = 0; i &lt; len; i++) {");
		out.println("        if (i &gt; 0) {");
		out.println("            result += \" " + mySession.getPlatformSettings().getCollectionSeparator() + "\";");
		out.println("        }");
		out.println("        result += item;");
		out.println("    }");
		out.println("    return result;");
		out.println("}");
		out.println("");
		// extractprops flattens an object: the first property's leaf value replaces the result,
		// later leaves are appended after a space, and nested objects recurse with a dotted
		// prefix. An undefined non-object gives "undefined".
		out.println("function extractprops ( parent, obj ) {");
		out.println("    var prop, name, result = \"\";");
		out.println("    var count = 1;");

		out.println("    if ( typeof ( obj ) == \"object\" ) {");
		out.println("        for ( prop in obj ) {");
		out.println("            name = parent + prop;");
		out.println("            if ( typeof ( obj [ prop ] ) == \"object\" ) {");
		out.println("                result += extractprops( name+\".\", obj [ prop ] );");
		out.println("            } else {");

		out.println("                if (count == 1) {");
		out.println("                    result = obj [ prop ];");
		out.println("                } else {");
		 out.println("                    result += \" \" + obj [ prop ];");
		out.println("                }");

		out.println("            }");
		out.println("            count = count + 1;");
		out.println("        }");
		out.println("    } else {");
		out.println("        if (obj == undefined ) {");
		out.println("            result +=  \"undefined\";");
		out.println("        } else {");
		out.println("            result +=  obj;");
		out.println("        }");
		out.println("    }");
		out.println("    return result;");
		out.println("}");
		
		out.println("");
		// getValOrJson returns primitives unchanged and turns objects into a JSON string, falling
		// back to the object itself if stringify throws. invocationBegin uses it for subdialog
		// results.
		out.println("function getValOrJson(obj){");		
		out.println("\tif (!(typeof (obj) == \"object\"))"); 
		out.println("\t\treturn obj;");
		out.println("\telse");
		out.println("\t\ttry { return JSON.stringify(obj);}");
		out.println("   \tcatch (errMsg) {return obj;}");
		out.println("}");		

		out.println("");
		// startswith and containsUndefined support genAssignsVars and
		// genInterpForNonScriptedGrammars. A value that merely contains the text "undefined" also
		// counts as undefined.
		out.println("function startswith ( value, startwith ) {");
		out.println("    var index;");
		out.println("    index = value.indexOf(startwith, 0);");
		out.println("    if ( index == 0 ) {");
		out.println("       return true;");
		out.println("    } else {");
		out.println("       return false;");
		out.println("    }");
		out.println("}");

		out.println("");
		out.println("function containsUndefined ( value ) {");
		out.println("    var index;");
		out.println("    index = value.indexOf('undefined', 0);");
		out.println("    if ( index == -1 ) {");
		out.println("       return false;");
		out.println("    } else {");
		out.println("       return true;");
		out.println("    }");
		out.println("}");

		out.println("");
		out.println("</script>");
		genCaptureScript();

		generateExitInfo();

		// Both counters start at 0 in the root document. eventBegin increments them, and the
		// submit and assign code elsewhere reads them.
		out.println("<var name=\""+ "_jaltatiaNoinputCounter"  +"\" expr=\"0\"/>");
		out.println("<var name=\""+ "_jaltatiaNomatchCounter"  +"\" expr=\"0\"/>");

	}

	@Override
	public void rootEnd(Root root) {
		out.println("<meta name=\"marker\" content=\"Jaltatia Aura Orchestration Designer Root End\"/>");
	}

	@Override
	public void propertyBegin(Property property) {
		String value;
		// For fetchaudio, the value is the URL of the first phrase of a prompt loaded by the
		// property's value, in the current language.
		if (property.getName().equals("fetchaudio")) {
			Prompt fetchAudio = (Prompt) PromptFinder.load(property.getValue(), getMySession().getCurrentLanguage(), getMySession());
			value = getAudioURLFromAudioPrompt(fetchAudio);
		} else if (property.getName().equals("fetchtimeout")) {
			// look for debug, if in debug return 1h as the fetchtimeout for debugging purposes.
			if (mySession.isRunInDebug()) {
				// In debug runs fetchtimeout is one hour, so that fetches do not time out while
				// the debugger is paused.
				value = "3600s";
			} else {
				value = property.getValue();
				if (property.isVariable()) {
					value = getVariable(value);
				}
			}
		}
		else {
			value = property.getValue();
			if (property.isVariable()) {
				value = getVariable(value);
			}
		}

		out.print("<property");
		genAttr("name", property.getName());
		//The property element has a flag called hexEncoded to determine if the value of the property should be encoded or not
		// before a value element is returned.  If set to true then the value has to be hex encoded first to avoid 
		// breaking vxml.
		if(property.isHexEncodeValue()){
			//We need to handle two types of values to be sent upstream from the property 
			//element we handle the EPA API Header and Handle
			//a straight up hex encode of the value 
			if(value.length() > 0){
				// A non-empty value is hex-encoded so that it cannot break the markup. For a
				// header value, "P-Intrinsics=" is prepended to the hex of the extracted part;
				// otherwise the whole value is encoded, e.g. "ab" becomes "6162".
				if(property.isEPAACCHeader(value))
					value = "P-Intrinsics="+stringToHex(property.getEPAACCHeaderValue(value));
				else
					value = stringToHex(value);

			}

		}
		genAttr("value", value);
		out.println(" />");
	}

	@Override
	public void propertyEnd(Property property) {
	}

	@Override
	public void blockBegin() {
		out.println("<block>");
	}

	@Override
	public void blockEnd() {
		out.println("</block>");
	}

	/**
	 * Declares a var for a parameter. Mode 1 writes a quoted literal, mode 3 writes the variable's
	 * value read now and quoted, and mode 2 writes the value as a raw expression. Any other mode
	 * writes the var with no expr. For example the literal O'Neil becomes expr='O\&apos;Neil'.
	 */
	private void genVarForParam(Parameter param) {
		out.print("<var");
		genAttr("name", param.getName(), true); // Force to write out

		if (param.getMode() == 1) {
			genAttr("expr", "'" + xmlEscapeString(param.getValue(), true, false) + "'", true); // Force to write out
		} else if (param.getMode() == 3) {
			genAttr("expr", "'" + xmlEscapeString(getVariable(param.getValue()), true, false) + "'", true); // Force to write out
		} else if (param.getMode() == 2) {
			genAttr("expr", xmlEscapeString(param.getValue(), true, true), true);
		}
		out.println("/>");
	}

	/**
	 * Writes a param child element. Literal and variable modes use the value attribute, escaped
	 * for XML only because it is not evaluated. Expression mode uses expr, escaped as an
	 * expression.
	 */
	private void genParamForParam(Parameter param) {
		out.print("<param");
		genAttr("name", param.getName(), true); // Force to write out

		if (param.getMode() == 1) {
			genAttr("value", xmlEscapeString(param.getValue(), false, false), true); // Force to write out
		} else if (param.getMode() == 3) {
			genAttr("value", xmlEscapeString(getVariable(param.getValue()), false, false), true); // Force to write out
		} else if (param.getMode() == 2) {
			genAttr("expr", xmlEscapeString(param.getValue(), true, true), true);
		}
		out.println("/>");
	}

	@Override
	public void disconnectBegin(Disconnect disconnect, Collection outParams) {
		// Output parameters go on the disconnect only when the setting is exactly "2.1". Each one
		// is first declared as a var, and the namelist then lists the names in the same order,
		// e.g. "a b". Otherwise a bare disconnect is written.
		if (outParams != null && mySession.getPlatformSettings().getVxml().equals("2.1")) {

			// generate the variables.
			Iterator iter = outParams.iterator();
			while (iter.hasNext()) {
				Parameter param = (Parameter) iter.next();
				genVarForParam(param);
			}

			// generate the disconnect.
			out.print("<disconnect");
			StringBuffer sb = new StringBuffer();
			Iterator iter1 = outParams.iterator();
			while (iter1.hasNext()) { 
				Parameter param = (Parameter) iter1.next();
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(param.getName());
			}

			genAttr("namelist", sb.toString());
			out.println("/>");
		} else {
			out.println("<disconnect/>");
		}
	}

	@Override
	public void disconnectEnd(Disconnect disconnect) {
	}

	/**
	 * Declares the shadow variables of a field or menu. maxnbest limits the recognizer's results,
	 * and the nbest var is what getnbest reads. The interpretation starts as 'undefined' so that
	 * the startswith check in genAssignsVars can detect that it was never set; the counts start as
	 * '0'.
	 */
	private void genVars(String name, int nBest, Collection<String> colNames,
			Collection<IRuntimeGrammar> grammars, boolean isMark, boolean isRecording) {
		out.print("<property");
		genAttr("name", "maxnbest");
		genAttr("value", Integer.toString(nBest));
		out.println("/>");

		// nbest as a variable
		out.print("<var");
		genAttr("name", "nbest");
		genAttr("expr", Integer.toString(nBest));
		out.println("/>");

		// Create the 'value' variable
		out.println("<var name=\"" + name + "___value" + "\"/>"
				);

		// Create the 'confidence' variable
		out.println("<var name=\"" + name + "___confidence" + "\"/>"
				);

		// Create the 'utterance' variable
		out.println("<var name=\"" + name + "___utterance" + "\"/>"
				);

		// Create the 'inputmode' variable
		out.println("<var name=\"" + name + "___inputmode" + "\"/>"
				);

		// Create the 'interpretation' variable
		out.println("<var name=\"" + name + "___interpretation" + "\" expr=\"'undefined'\"/>"
		);

		// create the variable for noinput counts
		out.println("<var name=\"" + name + "___noinputcount" + "\" expr=\"'0'\"/>"
				);

		// create the variable for nomatch counts
		out.println("<var name=\"" + name + "___nomatchcount" + "\" expr=\"'0'\"/>"
				);

		// Create the variables for all the columns
		for (String slot : colNames) {
			out.println("<var name=\"" + name + "___" + slot + "\"/>");
		}

		// create the variables for the non-scripted grammars cxtags
		for(IRuntimeGrammar gram : grammars)
		{
			// One graminterp___<class simple name> var is declared for each enabled grammar, so
			// grammars whose classes share a simple name also share this variable.
			if(gram.isEnabled())
			{
				// create the cxtag for the Grammar
				out.println("<var name=\"" + "graminterp___" + gram.getClass().getSimpleName() + "\" " +
						"expr=\"'undefined'\"/>"
				);
			}
		}

		// generate the mark info.
		if (isMark) {
			out.println("<var name=\"" +
					name + "___markname" +
					"\"/>");
			out.println("<var name=\"" +
					name + "___marktime" +
					"\"/>");
		}

		// if recording utterances set the vars
		if (isRecording) {
			out.println("<var name=\"" + name + "___recording" + "\"/>"
					);
			out.println("<var name=\"" + name + "___recordingsize" + "\"/>"
					);
			out.println("<var name=\"" + name + "___recordingduration" + "\"/>"
					);
		}
	}

	@Override
	public void fieldBegin(Field field, Collection prompts) {  

		// Stores the field name for gotoBegin (and as the recording name when utterances are
		// recorded). Random prompt vars and the field's shadow variables are then declared before
		// the field element.
		if (field.isRecordUtterance()) {
			mySession.setProperty("___sagerecordutterancenameinfo", field.getName());
		}

		// setup vars for use later
		mySession.setProperty("___sagenomatchnoinputnameinfo", field.getName());

		promptPreGen(prompts);
		genVars(field.getName(), field.getNBest(), field.getUniqueColNames(), field.getGrammars(),
				field.isCaptureMark(), field.isRecordUtterance()
		);

		//check for JSON result storage
		if (field.getJsonResultVarName()!=null) {
			// Colons in the JSON variable name become "___" so that it is a valid VoiceXML
			// identifier; "session:result" becomes "session___result".
			String submitName= field.getJsonResultVarName().replace(":", "___");
			out.println("<var name=\""+submitName+"\"/>");
		}

		out.print("<field");
		// Generate the field name or convs slot name
		if (field.getConvsModelSlotName() != null) {
			genAttr("name", field.getConvsModelSlotName());
		} else {
			genAttr("name", field.getName());

		}
		genAttr("modal", field.isModal());
		out.println(">");

		// Record the utterance only when VXML is 2.1
		if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
			// As with the mark names, only the exact "2.1" setting writes recordutterance here.
			if (field.isRecordUtterance()) {
				out.print("<property");
				genAttr("name", "recordutterance");
				genAttr("value", "true");
				out.println(" />");
			}
		}
	}

	/*
	 * Generates the interpretation assignments for grammars with scripted columns:
	 * each grammar's interpretation is built from its columns, then assigned
	 * to the field's interpretation if it contains no undefined value, in
	 * ascending order of the size of the column array.
	 */
	private void genInterpForNonScriptedGrammars(String name, Collection<IRuntimeGrammar> grammars)
	{
	
		// Create the assignments for the grammars' cxtag
		for(IRuntimeGrammar gram : grammars)
		{
			if(gram.isEnabled())
			{
				List<String> colNames = gram.getColumnIds();
		
				// check to make sure there is actually some scripted column names
				if (colNames.size() > 0) 
				{
					// Builds each grammar's combined interpretation by joining its column vars
					// with spaces. For example columns city and state of field F give F___city + '
					// ' + F___state.
					out.print("<assign name=\"" +
							"graminterp___" + gram.getClass().getSimpleName() + "\" " +
							"expr=\"");
		
					boolean first = true;
					for (String slot : colNames) {
						if (first) {
							out.print(name + "___" + slot);
							first = false;
						} else {
							out.print(" + ' ' + " + name + "___" + slot);
						}
					}
		
					out.println("\"/>");
				}

			} //fi (gram.isEnabled())
		} //end for


		// Sort grammars according to ascending order of size of their column array
		ArrayList<IRuntimeGrammar> sortedGrammars = new ArrayList<IRuntimeGrammar>(grammars);
		// Sorts by ascending column count. Collections.sort is stable, so grammars with equal
		// counts keep their original order.
		Collections.sort(sortedGrammars, new Comparator<IRuntimeGrammar>() {				
				@Override
				public int compare(IRuntimeGrammar g1, IRuntimeGrammar g2) {
					int n1 = g1.getColumnIds().size();
					int n2 = g2.getColumnIds().size();
					if (n1 == n2) { return 0; }
					return n2 > n1 ? -1 :  1;
				}
			});

							
		// Create the assignments for the grammars' interpretation
		for(IRuntimeGrammar gram : sortedGrammars)
		{
			// Each passing test overwrites ___interpretation. The grammar with the most columns
			// whose joined value contains no "undefined" therefore wins, and with a tie the later
			// one wins.
			if(gram.isEnabled() && gram.getColumnIds().size() > 0)
			{
			
				out.println("<if cond=\"containsUndefined(" +
							"graminterp___" + gram.getClass().getSimpleName() + ") == false\">");
			
				out.println("    " + "<assign name=\"" + name + "___interpretation" + "\" " + 
							"expr=\"" + "graminterp___" +
							gram.getClass().getSimpleName() + "\"/>");
			
				out.println("</if>");
			
			} //end if()
		} //end for (...)				
		
	} //method end

	
	// generate the assigns vars.
	private void genAssignsVars(String name, Collection<String> uniqueColNames, Collection<IRuntimeGrammar> grammars,
			boolean isMarking, boolean isRecordUtterance) {

		// Get the ASR generation type from hashMap 
		String genType = (String) SCERT.ASR_TYPES_MAP.get(mySession.getPlatformSettings()
				.getASR());
		
		// check if grammar has scripted tags.  
		// Generate the ASR contribution-specific interpretation assignment
		if (uniqueColNames != null && uniqueColNames.size() > 0) 
		{ 
			// Fills the shadow variables from the last result. Confidence, utterance and inputmode
			// come from the n-best list through getnbest, and each column reads
			// interpretation.<slot>. The ASR type looked up for the platform setting then decides
			// how ___interpretation is built.
			out.println("<assign name=\"" + name + "___confidence" + "\" " +
					"expr=\"getnbest('" + "confidence" + "', nbest)\"/>"
					); 
				   	
			out.println("<assign name=\"" + name + "___utterance" + "\" " +
					"expr=\"getnbest('" + "utterance" + "', nbest)\"/>"
					);
           	
			out.println("<assign name=\"" + name + "___inputmode" + "\" " +
					"expr=\"getnbest('" + "inputmode" + "', nbest)\"/>"
					);
			
			for (String slot : uniqueColNames) {
				out.println("<assign name=\"" + name + "___" + slot + "\" " +
						"expr=\"getnbest('" + "interpretation" + "." + 
						slot + "', nbest)\"/>" );
				
			}  
						
			// With SRGS-Literals the interpretation is built from grammar columns for all input.
			// For other types this happens only for DTMF, and speech takes the cxtag.
			if (genType.equals("SRGS-Literals")) {
				genInterpForNonScriptedGrammars(name, grammars);
			}
			else {
				// interpretation is built from the grammars for DTMF input and is the cxtag otherwise
				out.println("<if cond=\"" + name + "___inputmode" + " == 'dtmf'\">");
				genInterpForNonScriptedGrammars(name, grammars);
				out.println("<else/>");
				out.println("    " + "<assign name=\"" + name + "___interpretation" + "\" " +
						"expr=\"getnbest('" + "interpretation" + "." + "cxtag" +
						"', nbest)\"/>"
						);
				out.println("</if>");
			}
		} //fi (uniqueColNames != null && uniqueColNames.size() > 0) 
		
		else 
		{
			// ----------------------------------------------------------------------------------------------
			// no scripted tags in any external grammar so set interpretation to be the cxtag for speech input
			// ----------------------------------------------------------------------------------------------
			out.println("<assign name=\"" + name + "___confidence" + "\" " +
					"expr=\"getnbest('" + "confidence" + "', nbest)\"/>"
					);

			out.println("<assign name=\"" + name + "___utterance" + "\" " +
					"expr=\"getnbest('" + "utterance" + "', nbest)\"/>"
					);

			out.println("<assign name=\"" + name + "___inputmode" + "\" " +
					"expr=\"getnbest('" + "inputmode" + "', nbest)\"/>"
					);

			// check for ASR contribution's type
			if (genType.equals("SRGS-Literals")) 
			{
				out.println("<assign name=\"" + name + "___interpretation" + "\" " +
						"expr=\"getnbest('" + "interpretation" + "', nbest)\"/>"
						);
			}
		
			else 
			{
				out.println("<if cond=\"" + name + "___inputmode" + " == 'dtmf'\">");

				// When native DTMF uses local SRGS literals, DTMF input takes the plain
				// interpretation instead of its cxtag.
				if(mySession.getPlatformSettings().getDTMFNative() == PlatformSettings.DTMFMode.LOCAL_SRGS_LITERALS){
					out.println("    " + "<assign name=\"" + name + "___interpretation" + "\" " +
							"expr=\"getnbest('" + "interpretation" + "', nbest)\"/>"
							);
				}else	out.println("    " + "<assign name=\"" + name + "___interpretation" + "\" " +
						"expr=\"getnbest('" + "interpretation" + "." + "cxtag" +
						"', nbest)\"/>"
						);


				out.println("<else/>");
				out.println("    " + "<assign name=\"" + name + "___interpretation" + "\" " +
						"expr=\"getnbest('" + "interpretation" + "." + "cxtag" +
						"', nbest)\"/>"
						);
				out.println("</if>");
			}				

		} // end if-then-else
		
		// Check if an interpretation value was set, if not use the default GRXML interpretation
		out.println("<if cond=\"" + "startswith(" + name + "___interpretation" + ", 'undefined') == true " + 
				"\">"	);

		out.println("    " +
				"<assign name=\"" + name + "___interpretation" + "\" " +
				"expr=\"getnbest('" + "interpretation" +
				"', nbest)\"/>"
				);
		out.println("</if>");
		
		// ----------------------------------------------------------------
		// Fill/assign the _value variable 
		// ----------------------------------------------------------------
		out.println("<assign name=\"" + name + "___value" + "\" " +
				"expr=\"" + name + "___interpretation" + "\"/>"

		);


		//
		//  assign the mark name/time variables
		//
		// Add the Mark Name & Time only when VXML is 2.1
		if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
			if (isMarking) {
				out.println("<assign name=\"" + name + "___markname" + "\" " +
						"expr=\"" + "application.lastresult$" + ".markname\"/>");

				out.println("<assign name=\"" + name + "___marktime" + "\" " +
						"expr=\"" + "application.lastresult$" + ".marktime\"/>");
			}

			// if recording utterances set the vars
			if (isRecordUtterance) {
				out.println("<assign name=\"" + name + "___recording" + "\" " +
						"expr=\"try {" + "application.lastresult$" + "." + "recording" +
						"} catch (errMsg) {'undefined'}\"/>"
						);
				out.println("<assign name=\"" + name + "___recordingsize" + "\" " +
						"expr=\"try {" + "objectToString(application.lastresult$.recordingsize)" +
						"} catch (errMsg) {'undefined'}\"/>"
						);
				out.println("<assign name=\"" + name + "___recordingduration" + "\" " +
						"expr=\"try {" + "objectToString(application.lastresult$.recordingduration)" +
						"} catch (errMsg) {'undefined'}\"/>"
						);
			}
		}

		// assignments for noinput and nomatch counter
		out.println("<assign name=\"" + name + "___noinputcount" + "\" " +
				"expr=\"getnbestnmni(" + "_jaltatiaNoinputCounter" +
				", nbest)" + "\"/>"
				);

		out.println("<assign name=\"" + name + "___nomatchcount" + "\" " +
				"expr=\"getnbestnmni(" + "_jaltatiaNomatchCounter" +
				", nbest)" + "\"/>"
				);	
	}

	@Override
	public void fieldEnd(Field field) {

		// The form's custom filled script goes first, inside CDATA, so it is written without
		// escaping.
		out.println("<filled>");

		String script = field.getForm().getFilledCustomScript();
		if (script != null) {
			out.println("<script><![CDATA[");
			out.println(script);
			out.println("]]></script>");
		}

		//assign all the vars.
		genAssignsVars(field.getName(), field.getUniqueColNames(), field.getGrammars(), 
				field.isCaptureMark(), field.isRecordUtterance()
		);

		// There is a convs slot name so do the assignment.
		if (field.getConvsModelSlotName() != null) {
			// This assignment comes after genAssignsVars, so the slot value replaces the ___value
			// written there.
			out.println("<assign name=\"" + field.getName() + "___value" + "\" " +
					"expr=\"" + field.getConvsModelSlotName() + "\"" + "/>"
					);
		}

		//set JSON result object if required.
		if (field.getJsonResultVarName()!=null) {
			// The JSON var declared in fieldBegin gets the stringified field value, or 'undefined'
			// if stringify throws.
			String submitName= field.getJsonResultVarName().replace(":", "___");
			out.println("<assign name=\"" + submitName + "\" expr=\"try {JSON.stringify("  +
							field.getName()+
							")} catch (errMsg) {'undefined'}\"/>"
			);
		}
		out.println("</filled>");
		out.println("</field>");
	}

	@Override
	public void submitBegin(Submit submit, Collection submitList) {
		// check for submits originating from pluggable connectors (they'll need to be added to the namelist
		// so that they will correctly end up in the session)
		@SuppressWarnings("unchecked")
		Collection<String> vxmlContribClassNames = (Collection<String>) mySession.getProperty("___sagertVXMLContrib");
		ArrayList<String> additionalNames = new ArrayList<String>();
		if (vxmlContribClassNames != null) {
			for (String className : vxmlContribClassNames) {
				try {
					IPluggableConnectorVXMLContribution pdcVXMLContrib =
							(IPluggableConnectorVXMLContribution) Class.forName(className).newInstance();

					// tag the begin & end of the PDC contribution in the vxml output
					out.println("<!-- BEGIN " + pdcVXMLContrib.getId() + " -->");

					Collection<String> names = pdcVXMLContrib.addToSubmitList(mySession, out);
					if (names != null) {
						additionalNames.addAll(names);
					}
					out.println("<!-- END " + pdcVXMLContrib.getId() + " -->");
				} catch (Exception e) {
					String message = "Error invoking PluggableConnectorInitialize class [" +
					className + "] for application started ";
					ReportInfo.alarm("Error", message, e, mySession);
					mySession.throwRTException(message, e);
				}
			}
		}

		out.print("<submit");
		genAttr("next", getNextUrl(submit.getNext()));

		// Caller names come first, then contributed names, all separated by spaces. method and
		// enctype are written only when there is a namelist, so a submit with no names is a plain
		// fetch of next.
		if (!submitList.isEmpty() || !additionalNames.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			Iterator iter = submitList.iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(name);
			}
			Iterator iter1 = additionalNames.iterator();
			while (iter1.hasNext()) {
				String name = (String) iter1.next();
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(name);
			}

			genAttr("namelist", sb.toString());
			genAttr("method", submit.isPost() ? "post" : "get");
			genAttr("enctype", submit.getEncodingType());
		}
		out.println("/>");
	}

	@Override 
	public void submitEnd(Submit submit) {
	}

	@Override
	public void platformObjectBegin(PlatformObject platformObject, Collection prompts) {
		// Each shadow variable is declared as <object name>___<variable> before the object
		// element. platformObjectEnd fills them from the object's result properties in its filled
		// element.
		promptPreGen(prompts);

		// create the shadow variables
		Iterator iter = platformObject.getShadowVariables().iterator();
		while (iter.hasNext()) {
			String varName = (String) iter.next();
			out.println("<var name=\"" + platformObject.getName() + "___" + varName + "\"/>");
		}

		out.print("<object");
		genAttr("name", platformObject.getName());
		genAttr("classid", platformObject.getClassId());
		genAttr("data", platformObject.getData());
		genAttr("type", platformObject.getType());
		genAttr("codebase", platformObject.getCodeBase());
		genAttr("codetype", platformObject.getCodeType());
		genAttr("archive", platformObject.getArchive());
		out.println(">");

		Collection params = platformObject.getParams();
		Iterator iter1 = params.iterator();
		while (iter1.hasNext()) {
			Parameter param = (Parameter) iter1.next();
			genParamForParam(param);
		}
	}

	@Override
	public void platformObjectEnd(PlatformObject platformObject) {
		out.println("<filled>");
		Iterator iter = platformObject.getShadowVariables().iterator();
		while (iter.hasNext()) {
			String varName = (String) iter.next();
			out.println("<assign name=\"" + platformObject.getName() + "___" + varName + "\" expr=\""
					+ platformObject.getName() + "." + varName + "\"/>");
		}
		out.println("</filled>");
		out.println("</object>");
	}

	@Override
	public void recordBegin(Record record, Collection prompts) {
		promptPreGen(prompts);

		// create the variables for the record
		out.println("<var name=\"" + record.getName() + "___value" + "\"/>");
		out.println("<var name=\"" + record.getName() + "___confidence" + "\"/>");
		out.println("<var name=\"" + record.getName() + "___utterance" + "\"/>");
		out.println("<var name=\"" + record.getName() + "___duration" + "\"/>");
		out.println("<var name=\"" + record.getName() + "___size" + "\"/>");
		out.println("<var name=\"" + record.getName() + "___termchar" + "\"/>");
		out.println("<var name=\"" + record.getName() + "___maxtime" + "\"/>");

		out.print("<record");
		genAttr("name", record.getName());
		genAttr("beep", record.isBeep());
		genAttr("maxtime", record.getMaxtime());
		genAttr("modal", record.isModal());
		genAttr("finalsilence", record.getFinalSilence());
		genAttr("dtmfterm", record.isDtfmTerm());
		// On the one platform named in this check, 16-bit linear audio at 8 kHz is requested as
		// audio/x-wav. Every other case keeps the record's own type.
		if (record.getType().equalsIgnoreCase("audio/L16;rate=8000")) {
			if (mySession.getPlatformSettings().getPlatform().equals("Desktop")) {
				genAttr("type", "audio/x-wav");
			} else {
				genAttr("type", record.getType());
			}
		} else {
			genAttr("type", record.getType());
		}
		// recordmodes is written only for settings other than 2.0 and 2.1, such as "2.1 + IVVR".
		if (!mySession.getPlatformSettings().getVxml().equals("2.0")
				&& !mySession.getPlatformSettings().getVxml().equals("2.1")) {
			genAttr("recordmodes", record.getMode());
		}
		out.println(">");
	}

	@Override
	public void recordEnd(Record record) {
		out.println("<filled>");
		genRecordAssigns(record);
		out.println("</filled>");
		out.println("</record>");
	}

	/**
	 * Takes the URL of the phrase in the first element of prompt level 1. A null prompt gives
	 * null. Any other failure, such as an empty level or an element without a phrase, is reported
	 * as an invalid transfer audio.
	 */
	private String getAudioURLFromAudioPrompt(Prompt audioPrompt) {
		String audioURL = null;
		try {
			if (audioPrompt != null) {
				// the audio is the phrase of the first element of the first prompt level
				ArrayList list = audioPrompt.getElements(1);
				PromptElement promptElement = (PromptElement) list.get(0);
				Phrase phrase = promptElement.getPhrase();
				audioURL = phrase.getURL();
			}
		} catch (Exception e) {
			mySession.throwRTException("Invalid transfer audio, must be a prompt with one prompt level and one element that is a phrase",
					e);
		}
		return audioURL;
	}

	@Override
	public void transferBegin(Transfer transfer, Collection prompts) {
		promptPreGen(prompts);

		// Only bridged transfers get the four shadow variables that genTransferAssigns fills
		// later.
		if (transfer.getTransferType() == Transfer.TransferType.BRIDGED) {
			out.println("<var name=\"" + transfer.getName() + "___value" + "\"/>");
			out.println("<var name=\"" + transfer.getName() + "___duration" + "\"/>");
			out.println("<var name=\"" + transfer.getName() + "___inputmode" + "\"/>");
			out.println("<var name=\"" + transfer.getName() + "___utterance" + "\"/>");
		}

		out.print("<transfer");
		genAttr("name", transfer.getName());

		String destNumber = null;
		// Destination type 1 is a literal number and type 2 names a variable read now. Any other
		// type is reported through throwRTException.
		if (transfer.getDestType() == 1) {
			destNumber = transfer.getDestNumber();
		} else if (transfer.getDestType() == 2) {
			destNumber = getVariable(transfer.getDestNumber());
		} else {
			mySession.throwRTException("Invalid transfer phone number type");
		}

		// default to the tel: scheme when no scheme is given
		if (!destNumber.toLowerCase().startsWith("tel:") && !destNumber.toLowerCase().startsWith("sip:")
				&& !destNumber.toLowerCase().startsWith("sips:")) {
			destNumber = "tel:" + destNumber;
		}

		String xferAudio = getAudioURLFromAudioPrompt(transfer.getXferAudio());

		genAttr("dest", destNumber);
		// A 2.0 setting expresses the transfer kind as the bridge flag, where only bridged is
		// true. Other settings use the type attribute.
		if (mySession.getPlatformSettings().getVxml().equals("2.0")) {
			if (transfer.getTransferType() == Transfer.TransferType.BRIDGED) {
				genAttr("bridge", "true");
			} else if (transfer.getTransferType() == Transfer.TransferType.BLIND) {
				genAttr("bridge", "false");
			} else if (transfer.getTransferType() == Transfer.TransferType.CONSULTATION) {
				genAttr("bridge", "false");
			}
		} else if (transfer.getTransferType() == Transfer.TransferType.BRIDGED) {
			genAttr("type", "bridge");
		} else if (transfer.getTransferType() == Transfer.TransferType.BLIND) {
			genAttr("type", "blind");
		} else if (transfer.getTransferType() == Transfer.TransferType.CONSULTATION) {
			genAttr("type", "consultation");
		}

		String timeout = null;
		// A type 1 timeout is written as is. A type 2 value gets "s" appended unless it already
		// ends in s; "10" becomes "10s", while "500ms" is kept. Its number must then parse as a
		// non-negative integer, otherwise an SCERuntimeException is thrown.
		if (transfer.getTimeoutType() == 1) {
			timeout = transfer.getConnectTimeout();
		} else if (transfer.getTimeoutType() == 2) {
			timeout = getVariable(transfer.getConnectTimeout());
			if (!timeout.endsWith("s")) {
				timeout = timeout = timeout + "s";
			}
			String tmp = null;
			if (timeout.endsWith("ms")) {
				tmp = timeout.substring(0, timeout.length() - 2);
			} else if (timeout.endsWith("s")) {
				tmp = timeout.substring(0, timeout.length() - 1);
			}
			try {
				if (Integer.parseInt(tmp) < 0) {
					throw new NumberFormatException("Timeout must be positive.");
				}
			} catch (NumberFormatException e) {
				throw new SCERuntimeException("Invalid connect timeout value: \"" + timeout
						+ "\". Timeout must be a positive integer with an optional \"s\" or \"ms\" suffix, such as \"10s\".");
			}
		} else {
			mySession.throwRTException("Invalid transfer phone number type");
		}
		genAttr("connecttimeout", timeout);

		// Consultation transfers get no maxtime attribute.
		if (transfer.getTransferType() != Transfer.TransferType.CONSULTATION) {
			genAttr("maxtime", transfer.getMaxTime());
		}
		genAttr("transferaudio", xferAudio);

		String aai = "";
		// AAI type 1 is literal and type 2 is a variable value; any other type is reported through
		// throwRTException. checkHexEncodeAAIForAACC may then rewrite the AAI using the UCID from
		// the optional variable.
		if (transfer.getAaiType() == 1) {
			aai = transfer.getAai();
		} else if (transfer.getAaiType() == 2) {
			aai = getVariable(transfer.getAai());
		} else {
			mySession.throwRTException("Invalid transfer aai type");
		}

		String ucidStr = "";
		if (transfer.getUcidVar() != null && transfer.getUcidVar().length() > 0) {
			ucidStr = getVariable(transfer.getUcidVar());
		}
		aai = transfer.checkHexEncodeAAIForAACC(aai, ucidStr);
		genAttr("aai", aai);
		out.println(">");
	}

	@Override
	public void transferEnd(Transfer transfer) {
		out.println("<filled>");
		// The transfer's own name serves as the value expression for the bridged and consultation
		// assigns.
		genTransferAssigns(transfer, transfer.getName());
		out.println("</filled>");
		out.println("</transfer>");
	}

	@Override
	public void eventBegin(Event event, int count, boolean isSingle) {
		out.print("<catch");
		String eventType = event.getType();
		genAttr("event", eventType);
		// A count attribute is written only when the event has more than one level.
		if (!isSingle) {
			genAttr("count", Integer.toString(count));
		}
		out.println(">");

		// count the nomatch and noinput events
		if (eventType.indexOf("nomatch") != -1) {
			out.println("<assign name=\"_jaltatiaNomatchCounter\" expr=\"_jaltatiaNomatchCounter + 1\"/>");
		}
		if (eventType.indexOf("noinput") != -1) {
			out.println("<assign name=\"_jaltatiaNoinputCounter\" expr=\"_jaltatiaNoinputCounter + 1\"/>");
		}
	}

	@Override
	public void eventMiddle(Event event) {
		// Every event body written through eventMiddle is a reprompt.
		out.println("<reprompt/>");
	}

	@Override
	public void eventEnd(Event event) {
		out.println("</catch>");
	}

	@Override
	public void mixedInitiativeFormBegin(MixedInitiativeForm form) {
	}

	@Override
	public void mixedInitiativeFormEnd(MixedInitiativeForm Form) {
	}

	@Override
	public void programmErrorBegin(String message, Throwable e) {
		// Builds the error text from the message and the exception string, cut before its "****
		// Root Cause" part. It then writes a form that throws error.runtime.<exception class> with
		// the message passed through IO.sanitizeString.
		StringBuffer buf = new StringBuffer();
		buf.append(message);
		buf.append(", ");

		// leave out the root cause part of the exception text
		String exceptionStr = e.toString();
		int index = exceptionStr.indexOf("**** Root Cause");
		if (index != -1) {
			buf.append(exceptionStr.substring(0, index));
		} else {
			buf.append(exceptionStr);
		}

		out.println("<form>");
		out.println("<block>");
		out.println("<throw ");
		genAttr("event", "error.runtime." + e.getClass().getCanonicalName());
		genAttr("message", IO.sanitizeString(buf.toString(), "./:?,"));
		out.println("/>");
		out.println("</block>");
		out.println("</form>");
	}

	@Override
	public void programmErrorEnd(String message, Throwable e) {
		// Looks for an error handler among the root document's events: an event of type "error", a
		// type starting with "error.runtime", or ".". Any other type is skipped. Failures here are
		// only printed.
		try {
			boolean foundHandler = false;
			Root root = (Root) FlowFinder.getFlowFinder(mySession.getCurrentLanguage())
					.getInstance(mySession.getCurrentRootDoc());
			Collection events = root.getEvents(mySession);
			Iterator iter = events.iterator();
			while (iter.hasNext()) {
				Event handler = (Event) iter.next();
				if (!handler.getType().equalsIgnoreCase("error")
						&& !handler.getType().toLowerCase().startsWith("error.runtime")
						&& !handler.getType().equalsIgnoreCase(".")) {
					continue;
				}
				foundHandler = true;
			}

			// no error handler in the root document, so end the session
			if (!foundHandler) {
				boolean rootInline = mySession.getRuntimePropertyEnabled("xmlrootinline");
				if (!mySession.isTerminationURLEnabled()) {
					if (rootInline) {
						mySession.setExitTimer();
					} else {
						mySession.setRemoveSessionPending();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes objectToString and getobjectprops. objectToString prefixes each leaf value with the
	 * collection separator and then drops one leading character, so {a:1,b:2} with "|" gives
	 * "1|2". Nested objects go through extractprops, which rootBegin writes. Any error gives
	 * "undefined".
	 */
	private void genCaptureScript() {
		out.println("<script>");
		out.println("function objectToString(  obj ) {");
		out.println("    try {");
		out.println("    var result = \"\";");
		out.println("    result += getobjectprops( \"\", obj);");
		out.println("    if (result.charAt(0) == '" + mySession.getPlatformSettings().getCollectionSeparator() + "' ) {");
		out.println("        result = result.substring(1);");
		out.println("    } ");
		out.println("    } catch (errMsg) {");
		out.println("        return(\"undefined\");");
		out.println("    }");
		out.println("    return result;");
		out.println("}");
		out.println("");
		out.println("function getobjectprops ( parent, obj ) {");
		out.println("    var prop, name, result = \"\";");
		out.println("    if ( typeof ( obj ) == \"object\" ) { ");
		out.println("        for ( prop in obj ) { ");
		out.println("            name = parent + prop;");
		out.println("            if ( typeof ( obj [ prop ] ) == \"object\" ) {");
		out.println("                result += extractprops( name+\".\", obj [ prop ] );");
		out.println("            } else { ");
		out.println("                result +=   \"" + mySession.getPlatformSettings().getCollectionSeparator()
				+ "\"  + obj [ prop ]; ");
		out.println("            } ");
		out.println("        } ");
		out.println("    } else { ");
		out.println("        if (obj == undefined ) { ");
		out.println("           result +=  \"undefined\"; ");
		out.println("        } else { ");
		out.println("           result +=  obj; ");
		out.println("        } ");
		out.println("    } ");
		out.println("    return result;");
		out.println("}");
		out.println("</script>");
	}

	private void runAsSubdialogBegin(Entry entry) {
		// Declares a var for each input parameter name, so that the params passed by the calling
		// subdialog element fill them.
		Collection inputParams = entry.getInputParams(getMySession());
		if (inputParams != null) {
			Iterator iter = inputParams.iterator();
			while (iter.hasNext()) {
				String param = (String) iter.next();
				out.print("<var");
				genAttr("name", param);
				out.println("/>");
			}
		}
	}

	private void runAsSubdialogEnd(Entry entry) {
	}

	private void runAsInitialAppBegin(Entry entry) {
		// Writes the helpers that read platform session data. getArray joins item from each entry
		// of an array named by a string, and gives 'unknown' on any error. getRedirect and
		// getShareduui use it, and getScriptItem evaluates one expression. getUUIName is written
		// for one platform value and getSIPCallID for all others.
		out.println("<script>");
		out.println("function getArray( arrayName, item ) {");
		out.println("    try {");
		out.println("        var len = eval( arrayName +'.length;');");
		out.println("        var result = \"\";");
		out.println("    ");
		out.println("        for (var i = 0; i &lt; len; i++) {");
		out.println("            if (i &gt; 0) {");
		out.println("                result += \" " + mySession.getPlatformSettings().getCollectionSeparator() + "\";");
		out.println("            }");
		out.println("            var temp  =  arrayName + \"[\" + i + \"].\" + item;");
		out.println("            result += eval(temp);");
		out.println("        }");
		out.println("        return result;");
		out.println("    } catch (errMsg) {");
		out.println("            return('unknown');");
		out.println("    }");
		out.println("}");
		out.println("function getRedirect( item ) {");
		out.println("    return(getArray('session.connection.redirect', item));");
		out.println("}");
		out.println("function getShareduui( item ) {");
		out.println("    return(getArray('session.jaltatia.uui.shared', item));");
		out.println("}");
		out.println("function getScriptItem( item ) {");
		out.println("    try {");
		out.println("        var result = \"\";");
		out.println("        result += eval(item);");
		out.println("        return result;");
		out.println("    } catch (errMsg) {");
		out.println("        return('unknown');");
		out.println("    }");
		out.println("}");
		if (mySession.getPlatformSettings().getPlatform().equals("IR")) {
			out.println("function getUUIName() {");
			out.println("    try {");
			out.print("        if ( ");
			out.print("session___protocolname");
			out.println(" != 'unknown' ) {");
			out.print("            var temp = '");
			out.print("session.connection.protocol.");
			out.print("'+ ");
			out.print("session___protocolname");
			out.print(" +'");
			out.print(".uui");
			out.println("';");
			out.println("            return(eval(temp));");
			out.println("        } else {");
			out.println("            return('unknown');");
			out.println("        }");
			out.println("    } catch (errMsg) {");
			out.println("            return('unknown');");
			out.println("    }");
			out.println("}");
		}
		if (!mySession.getPlatformSettings().getPlatform().equals("IR")) {
			out.println("function getSIPCallID() {");
			out.println("    try {");
			out.println("        var protocol = getScriptItem( 'session.connection.protocol.name' );");
			out.print("        if ( ");
			out.print("protocol");
			out.print(" == 'sip'  || ");
			out.print("protocol");
			out.println(" == 'SIP' ) {");
			out.print("            var temp = ");
			out.print("getScriptItem( 'session.connection.protocol.sip.callid' )");
			out.println(";");
			out.println("            return(temp);");
			out.println("        } else {");
			out.println("            return('unknown');");
			out.println("        }");
			out.println("    } catch (errMsg) {");
			out.println("            return('unknown');");
			out.println("    }");
			out.println("}");
		}
		out.println("</script>");

		// generate the session variables with the expression for the platform
		for (SessionVarField field : Submit.sessionVarFields) {
			if (mySession.getPlatformSettings().getPlatform().equals("IR")) {
				out.println("<var name=\"" + field.getDDVar() + "\" expr=\"" + field.getIRExpr() + "\"/>");
			} else if (mySession.getPlatformSettings().getPlatform().equals("Voice Portal")) {
				out.println("<var name=\"" + field.getDDVar() + "\" expr=\"" + field.getVPExpr() + "\"/>");
			} else if (mySession.getPlatformSettings().getPlatform().equals("Experience Portal")) {
				out.println("<var name=\"" + field.getDDVar() + "\" expr=\"" + field.getVPExpr() + "\"/>");
			} else if (mySession.getPlatformSettings().getPlatform().equals("Desktop")) {
				out.println("<var name=\"" + field.getDDVar() + "\" expr=\"" + field.getDesktopExpr() + "\"/>");
			} else if (mySession.getPlatformSettings().getPlatform().equals("MPS")) {
				out.println("<var name=\"" + field.getDDVar() + "\" expr=\"" + field.getMPSExpr() + "\"/>");
			} else {
				out.println("<var name=\"" + field.getDDVar() + "\" expr=\"" + field.getOtherExpr() + "\"/>");
			}
		}
	}

	private void runAsInitialAppEnd(Entry entry) {
	}

	@Override
	public void throwBegin(Throw event) {
		out.print("    <throw");
		genAttr("event", event.getName());
		// The message is evaluated for the current session when the page is generated.
		genAttr("message", event.getMessageValue(getMySession()));
		out.println("/>");
	}

	@Override
	public void throwEnd(Throw event) {
	}

	private void genOutParmaVars(Collection outParams, boolean isLast) {
		// mark the parameters that hold a whole complex variable
		boolean sawComplex = false;
		Iterator iter = outParams.iterator();
		while (iter.hasNext()) {
			Parameter param = (Parameter) iter.next();
			if (param.getMode() == 3) {
				VariableName varName = new VariableName(param.getValue());
				IVariable var = mySession.getVariable(varName.getVarName());
				if (var.isComplexVariable() && varName.getFieldName() == null) {
					param.setComplex(true);
					sawComplex = true;
				}
			}
		}

		// generate a script function that builds an object for each complex variable
		if (sawComplex) {
			// objectToString is needed only when the result is flattened for a return (not
			// isLast), so genCaptureScript is written only then.
			if (!isLast) {
				genCaptureScript();
			}
			out.println("<script>");
			Iterator iter1 = outParams.iterator();
			while (iter1.hasNext()) {
				Parameter param = (Parameter) iter1.next();
				if (param.getMode() == 3 && param.isComplex()) {
					VariableName varName = new VariableName(param.getValue());
					IVariable var = mySession.getVariable(varName.getVarName());
					IComplexVariable cplxVar = var.getComplexVariable();
					String[] names = cplxVar.getFieldNames();
					// Each complex parameter gets a function get<param name>() that rebuilds the
					// object from its fields' string values as they stand at generation time. For
					// example parameter Cust gives getCust().
					out.println("function get" + param.getName() + "() {");
					out.println("    var temp = new Object();");
					for (int i = 0; i < names.length; i++) {
						IVariableField field = cplxVar.getField(names[i]);
						out.println("    temp." + names[i] + " = '"
								+ xmlEscapeString(field.getStringValue(), true, false) + "';");
					}
					out.println("return(temp);");
					out.println("}");
				}
			}
			out.println("</script>");
		}

		Iterator iter1 = outParams.iterator();
		while (iter1.hasNext()) {
			Parameter param = (Parameter) iter1.next();
			out.print("<var");
			genAttr("name", param.getName(), true);
			// Literal mode wraps the value in quotes before escaping it as a quoted expression.
			if (param.getMode() == 1) {
				genAttr("expr", xmlEscapeString("'" + param.getValue() + "'", true, true), true);
			} else if (param.getMode() == 3) {
				if (param.isComplex()) {
					if (!isLast) {
						genAttr("expr", "objectToString(get" + param.getName() + "())", true);
					} else {
						genAttr("expr", "get" + param.getName() + "()", true);
					}
				} else {
					// On the final exit the value is written as it is. For a return,
					// getVariableWithPrivacy is asked to encrypt it.
					IOutputGenerator.PrivacyKind kind = isLast ? IOutputGenerator.PrivacyKind.NONE
							: IOutputGenerator.PrivacyKind.ENCRYPT;
					genAttr("expr",
							xmlEscapeString("'" + getVariableWithPrivacy(param.getValue(), kind) + "'", true, true),
							true);
				}
			} else if (param.getMode() == 2) {
				genAttr("expr", xmlEscapeString(param.getValue(), true, true), true);
			}
			out.println("/>");
		}
	}

	@Override
	public void completeBegin(Return complete, boolean isLast, Collection outParams) {
		// A DefaultDisconnect servlet always ends the application, so its completion is treated as
		// the last one.
		if (mySession.getServlet() instanceof DefaultDisconnect) {
			isLast = true;
		}
		if (outParams != null) {
			genOutParmaVars(outParams, isLast);
		}

		ArrayList<String> additionalNames = new ArrayList<String>();
		// Only the final exit collects contributed names, through addToExitList, using the same
		// load-by-class-name pattern as submitBegin.
		if (isLast) {
			// add the names contributed by the pluggable connectors to the exit namelist
			@SuppressWarnings("unchecked")
			Collection<String> vxmlContribClassNames = (Collection<String>) mySession.getProperty("___sagertVXMLContrib");
			if (vxmlContribClassNames != null) {
				for (String className : vxmlContribClassNames) {
					try {
						IPluggableConnectorVXMLContribution pdcVXMLContrib =
								(IPluggableConnectorVXMLContribution) Class.forName(className).newInstance();
						out.println("<!-- BEGIN " + pdcVXMLContrib.getId() + " -->");
						Collection<String> names = pdcVXMLContrib.addToExitList(mySession, out);
						if (names != null) {
							additionalNames.addAll(names);
						}
						out.println("<!-- END " + pdcVXMLContrib.getId() + " -->");
					} catch (Exception e) {
						String message = "Error invoking PluggableConnectorInitialize class [" +
						className + "] for application started ";
						ReportInfo.alarm("Error", message, e, mySession);
						mySession.throwRTException(message, e);
					}
				}
			}

			out.print("<exit");
			if (outParams == null) {
				outParams = new ArrayList<Parameter>();
			}
			// Adds the seven exit variables that generateExitInfo declares. outParams is non-null
			// from this point, so the namelist loop below can iterate it whenever additionalNames
			// is non-empty. A collection passed in by the caller is changed by these adds.
			outParams.add(new Parameter("_jaltatiaExitReason", "", 1));
			outParams.add(new Parameter("_jaltatiaExitInfo1", "", 1));
			outParams.add(new Parameter("_jaltatiaExitInfo2", "", 1));
			outParams.add(new Parameter("_jaltatiaExitCustomerId", "", 1));
			outParams.add(new Parameter("_jaltatiaExitPreferredPath", "", 1));
			outParams.add(new Parameter("_jaltatiaExitTopic", "", 1));
			outParams.add(new Parameter("_jaltatiaExitParentId", "", 1));
		} else {
			out.print("<return");
		}

		StringBuffer sb = null;
		// Output parameters come first, then contributed names. A return with no parameters and no
		// names gets no namelist.
		if (outParams != null || !additionalNames.isEmpty()) {
			sb = new StringBuffer();
			Iterator iter = outParams.iterator();
			while (iter.hasNext()) {
				Parameter param = (Parameter) iter.next();
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(param.getName());
			}
			Iterator iter1 = additionalNames.iterator();
			while (iter1.hasNext()) {
				String name = (String) iter1.next();
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(name);
			}
			genAttr("namelist", sb.toString());
		}
		// Ends the enclosing block and opens a new one, so a block is still open for the caller's
		// closing tag.
		out.println("/>");
		out.println("</block>");

		if (isLast) {
			// If the caller hangs up, the same namelist is still posted through an exit.
			out.println("<catch event=\"connection.disconnect\">");
			out.print("    <exit");
			if (sb != null) {
				genAttr("namelist", sb.toString());
			}
			out.println("/>");
			out.println("</catch>");
		}
		out.println("<block>");
	}

	@Override
	public void completeEnd(Return complete, boolean isLast) {
	}

	@Override
	public void entryBegin(Entry entry, boolean isInitialApp) {
		if (isInitialApp) {
			runAsInitialAppBegin(entry);
		} else {
			runAsSubdialogBegin(entry);
		}
	}

	@Override
	public void entryEnd(Entry entry, boolean isInitialApp) {
		if (isInitialApp) {
			runAsInitialAppEnd(entry);
		} else {
			runAsSubdialogEnd(entry);
		}
	}

	@Override
	public void invocationBegin(Invoke invoke, Collection inParams, Collection outParams) {
		if (outParams != null) {
			Iterator iter = outParams.iterator();
			while (iter.hasNext()) {
				String param = (String) iter.next();
				out.print("<var");
				genAttr("name", invoke.getName() + "___" + param);
				out.println("/>");
			}
		}

		// split off the anchor so it ends up after the query string
		String entry = invoke.getWebAppEntryPoint(mySession);
		// The anchor is split off first and re-added at the end, so that the session id and call
		// parameters go before the '#'. For example "Sub/Start#f" gives
		// "/Sub/Start?___DDSESSIONID=<id>&amp;sagecall=<lang>#f".
		String anchor = "";
		int index = entry.indexOf('#');
		if (index != -1) {
			anchor = entry.substring(index);
			entry = entry.substring(0, index);
		}

		String queryStr = getNextUrl(entry);
		if (!queryStr.startsWith("http")) {
			queryStr = "/" + queryStr;
		}

		boolean isScanSoftOSDM = isScanSoftOSDM(invoke);
		String namelist = "";
		if (!isScanSoftOSDM) {
			queryStr = queryStr + "&amp;sagecall=" + mySession.getCurrentLanguage();
			DebugInfo info = (DebugInfo) mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");
			// When the debug info has a remote port other than -1, that port and the host are
			// passed to the subdialog.
			if (info != null && info.getRemotePort() != -1) {
				queryStr = queryStr + "&amp;sagecfhport=" + info.getRemotePort();
				queryStr = queryStr + "&amp;sagecfhhost=" + info.getRemoteHostName();
			}
		} else {
			// With a module ID, the raw entry point is used without the session id or call
			// parameters.
			queryStr = invoke.getWebAppEntryPoint(mySession);
			if (!queryStr.startsWith("http")) {
				queryStr = "/" + queryStr;
			}
		}

		// With a module ID or the namelist option, inputs are declared as vars and passed by name.
		// Otherwise they go as param children after the subdialog tag opens.
		if ((isScanSoftOSDM || invoke.passParamsAsNameList()) && inParams != null) {
			Iterator iter = inParams.iterator();
			while (iter.hasNext()) {
				Parameter param = (Parameter) iter.next();
				if (namelist.length() > 0) {
					namelist = namelist + " ";
				}
				namelist = namelist + param.getName();
				genVarForParam(param);
			}
		}

		if (anchor.length() != 0) {
			queryStr = queryStr + anchor;
		}

		out.print("<subdialog");
		genAttr("name", invoke.getName());
		genAttr("src", queryStr);
		genAttr("method", invoke.getSubmitMethod());
		if (isScanSoftOSDM || invoke.passParamsAsNameList()) {
			genAttr("namelist", namelist);
		}
		out.println(">");

		if (inParams != null && !isScanSoftOSDM && !invoke.passParamsAsNameList()) {
			Iterator iter = inParams.iterator();
			while (iter.hasNext()) {
				Parameter param = (Parameter) iter.next();
				genParamForParam(param);
			}
		}

		out.println("<filled>");
		if (outParams != null) {
			Iterator iter = outParams.iterator();
			while (iter.hasNext()) {
				String param = (String) iter.next();
				out.print("<assign");
				genAttr("name", invoke.getName() + "___" + param);
				String paramName = invoke.getName() + "." + param;
				genAttr("expr", "getValOrJson(" + paramName + ")");
				out.println("/>");
			}
		}
		out.println("</filled>");
	}

	@Override
	public void invocationEnd(Invoke invoke) {
		out.println("</subdialog>");
	}

	protected void generateTextContent(String txt) {
		// Prompt text is escaped for XML unless the noescapeprompt runtime property is on.
		if (mySession.getRuntimePropertyEnabled("noescapeprompt")) {
			out.println(txt);
		} else {
			out.println(xmlEscapeString(txt, false, false));
		}
	}

	protected void generateExpressionContent(String expr, String fmt) {
		// An "audio" format plays the expression's result as an audio expr, written without
		// escaping. Any other format, including an empty one, speaks it through a value element.
		if (fmt.equals("audio")) {
			out.println("<audio expr= \"" + expr + "\"/>");
		} else {
			out.println("<value expr= \"" + xmlEscapeString(expr, true, true) + "\"/>");
		}
	}

	// mark tags are only generated for VXML 2.1
	protected void generateXMLTagBegin(PromptElement element) {
		// Tag text beginning with "mark" is written only when the setting is exactly "2.1". Any
		// other tag is written with its formats as attributes. Neither the tag text nor the values
		// are escaped.
		if (element.getText().startsWith("mark")) {
			if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
				out.print("<" + element.getText() + getValues(element) + ">");
			}
		} else {
			out.print("<" + element.getText() + getValues(element) + ">");
		}
	}

	protected void generateXMLTagEnd(PromptElement element) {
		if (element.getText().startsWith("mark")) {
			if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
				out.print("</" + element.getText() + ">");
			}
		} else {
			out.print("</" + element.getText() + ">");
		}
	}

	protected void generateXMLTagFull(PromptElement element) {
		if (element.getText().startsWith("mark")) {
			if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
				out.print("<" + element.getText() + getValues(element) + "/>");
			}
		} else {
			out.print("<" + element.getText() + getValues(element) + "/>");
		}
	}

	protected String getValues(PromptElement element) {
		// Each format key becomes a space-prefixed attribute in iteration order, e.g. {name: m1}
		// gives name="m1". No formats gives an empty string.
		Format format = element.getFormats();
		String values = "";
		if (format != null) {
			Iterator iter = format.iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				values = values + " " + key + "=\"" + format.get(key) + "\"";
			}
		}
		return values;
	}

	protected boolean isScanSoftOSDM(Invoke invoke) {
		// An invoke counts as this kind of module whenever it has a module ID.
		return invoke.getOSDMModuleID() != null;
	}

	private void generateExitBlock(String formName) {
		// Writes a form that goes to the default exit handler page. Any event raised after that
		// exits and posts the six exit variables listed there.
		out.print("<form");
		genAttr("id", formName);
		out.println(">");
		out.println("<block>");
		out.print("    <goto ");
		genAttr("next", getNextUrl("JaltatiaDefaultExitHandler"));
		out.println("/>");
		out.println("</block>");
		out.println("<catch event=\".\">");
		out.println("    <exit namelist=\"_jaltatiaExitReason _jaltatiaExitInfo1 _jaltatiaExitInfo2 _jaltatiaExitCustomerId _jaltatiaExitPreferredPath _jaltatiaExitTopic\"/>");
		out.println("</catch> ");
		out.println("</form>");
	}

	@Override
	public void returnErrorBegin(ReturnError returnError, Throw throwItem, boolean isLast, boolean isPostGen) {
		// Before post-generation, a non-final return error posts _event and _message to the
		// return-error handler when the call is local. A throw item is kept in a session list with
		// the return error's event for that handler. For a call that is not local, the return
		// names the throw item's event, or re-raises the caught _event and _message.
		if (!isPostGen) {
			if (!isLast) {
				if (mySession.getTOSFrame().isLocalCall()) {
					Submit submit = new Submit("JaltatiaReturnErrorHandler");
					submit.setEncodingType("application/x-www-form-urlencoded");
					submit.setPost(true);
					if (throwItem != null) {
						// save the throw item for the return error handler
						@SuppressWarnings("unchecked")
						ArrayList<Throw> items = (ArrayList<Throw>) mySession.getProperty("___sagereturnerrorsavethrowitem");
						if (items == null) {
							items = new ArrayList<Throw>();
							mySession.setProperty("___sagereturnerrorsavethrowitem", items);
						}
						throwItem.setEvent(returnError.getEvent());
						items.add(throwItem);
					}
					submit.addToSubmitList("_event");
					submit.addToSubmitList("_message");
					submit.generate(this);
				} else if (throwItem != null) {
					out.print("<return");
					genAttr("event", throwItem.getName());
					genAttr("messageexpr", throwItem.getMessageValue(getMySession()));
					out.println("/>");
				} else {
					out.println("<if cond=\"_message == undefined\">");
					out.println("    <return eventexpr=\"_event\"/>");
					out.println("<else/>");
					out.println("    <return eventexpr=\"_event\" messageexpr=\"_message\"/>");
					out.println("</if>");
				}
			} else {
				// In the main application a return error cannot return anywhere, so an alarm is
				// raised and control goes to the exit form written during post-generation.
				StringBuffer info = new StringBuffer();
				info.append("Generated a ReturnError from main application, application will exit when executed. ");
				if (throwItem != null) {
					info.append("Returning event " + throwItem.getName() + " with message "
							+ throwItem.getMessageValue(getMySession()));
				} else {
					info.append("Returning caughtEvent");
				}
				ReportInfo.alarm("Warning", info.toString(), mySession);
				out.print("<goto ");
				genAttr("next", "#" + returnError.getFormName());
				out.println("/>");
			}
		} else if (isLast) {
			generateExitBlock(returnError.getFormName());
		}
	}

	@Override
	public void returnErrorEnd(ReturnError returnError, Throw throwItem, boolean isLast, boolean isPostGen) {
	}

	@Override
	public void exitActionBegin(ExitAction exitAction, boolean isPostGen) {
		// The goto is written in place and the target form later, during post-generation, so that
		// the form ends up outside the current one.
		if (!isPostGen) {
			out.print("<goto ");
			genAttr("next", "#" + exitAction.getFormName());
			out.println("/>");
		} else {
			generateExitBlock(exitAction.getFormName());
		}
	}

	@Override
	public void exitActionEnd(ExitAction exitAction, boolean isPostGen) {
	}

	@Override
	public void captureExpressionBegin(CaptureExpression captureExpression) {
		// The captured value is stored either as JSON or flattened through objectToString. Either
		// way, a failure gives 'undefined'.
		if (captureExpression.isGetJsonStr()) {
			out.println("<var name=\"" + captureExpression.getSubmitName() + "\" expr=\"try {JSON.stringify("
					+ captureExpression.getExpression() + ")} catch (errMsg) {'undefined'}\"/>");
		} else {
			out.println("<var name=\"" + captureExpression.getSubmitName() + "\" expr=\"try {objectToString("
					+ captureExpression.getExpression() + ")} catch (errMsg) {'undefined'}\"/>");
		}
	}

	@Override
	public void captureExpressionEnd(CaptureExpression captureExpression) {
	}

	@Override
	public void transferOnErrorBegin(TransferOnError transferOE, Collection prompts, boolean isPostGen) {
		// Like exitActionBegin, the jump is written in place and the blind-transfer form during
		// post-generation.
		if (!isPostGen) {
			out.print("<goto ");
			genAttr("next", "#" + transferOE.getFormName());
			out.println("/>");
		} else {
			out.print("<form");
			genAttr("id", transferOE.getFormName());
			out.println(">");
			promptPreGen(prompts);
			out.print("<transfer");
			genAttr("name", transferOE.getName());

			String destNumber = null;
			if (transferOE.getDestType() == 1) {
				// Unlike transferBegin, "tel:" is always prepended, whatever scheme the number
				// already has.
				destNumber = "tel:" + transferOE.getDestNumber();
			} else if (transferOE.getDestType() == 2) {
				destNumber = "tel:" + getVariable(transferOE.getDestNumber());
			} else {
				mySession.throwRTException("Invalid transfer phone number type");
			}
			genAttr("dest", destNumber);

			if (mySession.getPlatformSettings().getVxml().equals("2.0")) {
				genAttr("bridge", "false");
			} else {
				genAttr("type", "blind");
			}

			if (transferOE.getAaiType() == 1) {
				genAttr("aai", transferOE.getAai());
			} else if (transferOE.getAaiType() == 2) {
				genAttr("aai", getVariable(transferOE.getAai()));
			} else {
				mySession.throwRTException("Invalid transfer aai type");
			}
			out.println(">");
		}
	}

	@Override
	public void transferOnErrorEnd(TransferOnError transferOE, boolean isPostGen) {
		if (isPostGen) {
			// any event or the end of the transfer goes to the exit form
			String formName = "Exit" + System.currentTimeMillis();
			out.println("<catch event=\".\">");
			out.print("<goto ");
			genAttr("next", "#" + formName);
			out.println("/>");
			out.println("</catch> ");
			out.println("</transfer>");
			out.println("<block> ");
			out.print("<goto ");
			genAttr("next", "#" + formName);
			out.println("/>");
			out.println("</block> ");
			out.println("</form>");
			generateExitBlock(formName);
		}
	}

	//the next few methods are use for Media section
	@Override
	public void mediaParBegin(MediaPar mediaPar) {
		// Attributes are written only when non-empty. The fixed tabs indent the SMIL that
		// mediaPageBegin wraps in CDATA.
		out.print("\t\t\t<par");
		if(mediaPar.getEndSync().length()>0)
			out.print(" endsync=\"" + mediaPar.getEndSync() + "\"");
		if(mediaPar.getFill().length()>0)
			out.print(" fill=\"" + mediaPar.getFill() + "\"");
		out.print(">\n");
	}

	@Override
	public void mediaSeqBegin(MediaSeq mediaSeq) {
		out.print("\t\t\t<seq");
		if(mediaSeq.getFill().length()>0)
			out.print(" fill=\"" + mediaSeq.getFill() + "\"");
		out.print(">\n");
	}

	@Override
	public void mediaParEnd(MediaPar mediaPar) {
		out.print("\t\t\t</par>\n");
	}

	@Override
	public void mediaSeqEnd(MediaSeq mediaSeq) {
		out.print("\t\t\t</seq>\n");
	}

	@Override
	public void mediaRegionBegin(MediaRegion mediaRegion) {
		// Numeric edges and sizes are written only when positive, followed by their unit. Colors
		// get a '#' prefix, so "ff0000" becomes "#ff0000".
		out.print("\t\t\t\t<region");
		out.print(" xml:id=\"" + mediaRegion.getName() + "\"");
		if(mediaRegion.getBkgnColor().length()>0)
			out.print(" backgroundColor=\"#" + mediaRegion.getBkgnColor() + "\"");
		if(mediaRegion.getTop()>0)
			out.print(" top=\"" + mediaRegion.getTop() + mediaRegion.getUnit_tblr() + "\"");
		if(mediaRegion.getBottom()>0)
			out.print(" bottom=\"" + mediaRegion.getBottom() +  mediaRegion.getUnit_tblr() + "\"");
		if(mediaRegion.getLeft()>0)
			out.print(" left=\"" + mediaRegion.getLeft() +  mediaRegion.getUnit_tblr() + "\"");
		if(mediaRegion.getRight()>0)
			out.print(" right=\"" + mediaRegion.getRight() +  mediaRegion.getUnit_tblr() + "\"");
		if(mediaRegion.getWidth()>0)
			out.print(" width=\"" + mediaRegion.getWidth() + mediaRegion.getUnit_hw() + "\"");
		if(mediaRegion.getHeight()>0)
			out.print(" height=\"" + mediaRegion.getHeight() + mediaRegion.getUnit_hw() + "\"");
		if(mediaRegion.getFit().length()>0)
			out.print(" fit=\"" + mediaRegion.getFit() + "\"");
		if(mediaRegion.getShowBkgn().length()>0)
			out.print(" showBackground=\"" + mediaRegion.getShowBkgn() + "\"");
		if(mediaRegion.getzIndex()>0)
			out.print(" z-index=\"" + mediaRegion.getzIndex() + "\"");
		//text properties
		if(mediaRegion.getFontFamily().length()>0)
			out.print(" textFontFamily=\"" + mediaRegion.getFontFamily() + "\"");
		if(mediaRegion.getFontSize().length()>0)
			out.print(" textFontSize=\"" + mediaRegion.getFontSize() + "\"");
		if(mediaRegion.getFontColor().length()>0)
			out.print(" textColor=\"#" + mediaRegion.getFontColor() + "\"");
		if(mediaRegion.getFontBkgnColor().length()>0)
			out.print(" textBackgroundColor=\"#" + mediaRegion.getFontBkgnColor() + "\"");
		out.print("/>\n");
	}


	// external url, local url or the value of a variable field
	@Override
	public void SMILLinkBegin(SMILLink smilLink) {
		// The external URL takes priority, then the local URL, then the value of a variable field.
		// The trailing "/" and ">" together close the element.
		out.print("<media");
		if(smilLink.getExternal().length() > 0)
			out.print(" src=\"" + smilLink.getExternal() + "\"/");
		else if(smilLink.getLocal().length() > 0 )
			out.print(" src=\"" + smilLink.getLocalURL() + "\"/");
		else
			out.print(" src=\"" + smilLink.resolveVarField() + "\"/");
		out.print(">\n");
	}

	// generates the beginning of a SMIL page inside a <media> tag
	@Override
	public void mediaPageBegin(MediaPage mediaPage) {
		// Both 2.0 and 2.1 are rejected, so only other settings such as "2.1 + IVVR" get the SMIL
		// page. Its head and layout are written only when there are regions or a root layout to
		// describe. mediaPageEnd closes the CDATA and the media element under the same check.
		if(mySession.getPlatformSettings().getVxml().equals("2.0") 
				|| mySession.getPlatformSettings().getVxml().equals("2.1")) {
			mySession.throwRTException("<media> tag requires project to be VXML 2.1 + IVVR compatible or higher");
		}
		else {
			out.print("<media type=\"" + mediaPage.getSMILType() +"\">\n");
			out.print("\t<![CDATA[");
			out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			out.print("\t" + mediaPage.getDoctype() + "\n");
			out.print("\t<smil xmlns=\"" + mediaPage.getNamespace() + "\">\n");

			if(mediaPage.getRegions().size() > 0 || 
					mediaPage.getBkgnColor().length() > 0 ||
					mediaPage.getWidth() > 0 ||
					mediaPage.getHeight()> 0){
				out.print("\t\t<head>\n");
				out.print("\t\t\t<layout>\n");

				//output the page root layout info when needed
				if(mediaPage.getBkgnColor().length() > 0 || mediaPage.getWidth() > 0 ||
						mediaPage.getHeight()> 0)
				{
					out.print("\t\t\t\t<root-layout");
					if(mediaPage.getBkgnColor().length()>0)
						out.print(" backgroundColor=\"#" + mediaPage.getBkgnColor() + "\"");
					if(mediaPage.getWidth()>0)
						out.print(" width=\"" + mediaPage.getWidth() + mediaPage.getUnit() + "\"");
					if(mediaPage.getHeight()>0)
						out.print(" height=\"" + mediaPage.getHeight() + mediaPage.getUnit() + "\"");
					out.print("/>\n");
				}

				//go through the regions
				for(Iterator<MediaRegion> i=mediaPage.getRegions().iterator(); i.hasNext(); ) {
					MediaRegion region = i.next();
					region.generate(this);
				}

				out.print("\t\t\t</layout>\n");
				out.print("\t\t</head>\n");
			}

			out.print("\t\t<body>\n");
		}
	}

	@Override
	public void mediaPageEnd(MediaPage transfer) {
		if(mySession.getPlatformSettings().getVxml().equals("2.0") 
				|| mySession.getPlatformSettings().getVxml().equals("2.1")) {
			mySession.throwRTException("<media> tag requires project to be VXML 2.1 + IVVR compatible or higher");
		}
		else {
			out.print("\t\t</body>\n");
			out.print("\t</smil>\n");
			out.print("\t]]>\n");
			out.print("</media>\n");
		}
	}

	/**
	 * Generates a media track of a seq/par block: an audio, video, img or text
	 * element, or a media element for any other type.
	 */
	@Override
	public void mediaBegin(MediaInfo mediaInfo) {
		// The URL and type pass through hooks that may replace them. Type codes 1 to 4 map to
		// audio, video, img and text, and any other code gives a generic media element. Timing
		// attributes appear only when positive.
		String mediaOutputType="media";

		//check for media-begin hook
		String srcURL = mediaInfo.getMediaURL();
		srcURL = mediaInfo.hookGetMediaURL(srcURL);

		//check for media-type hook
		int mediaType = mediaInfo.getMediaType();
		mediaType = mediaInfo.hookGetMediaType(mediaType, srcURL);
		switch(mediaType){
		case 1:
			mediaOutputType="audio";
			break;
		case 2:
			mediaOutputType="video";
			break;
		case 3:
			mediaOutputType="img";
			break;
		case 4:
			mediaOutputType="text";
			break;
		default:
			break;
		}

		out.print("\t\t\t\t<" + mediaOutputType + " ");

		out.print("src=\"" + srcURL + "\"");
		if(mediaInfo.getRegion().length()>0)		out.print(" region=\"" + mediaInfo.getRegion() + "\"");
		if(mediaInfo.getBegin()>0)					out.print(" begin=\"" + mediaInfo.getBegin() + "\"");
		if(mediaInfo.getEnd()>0)					out.print(" end=\"" + mediaInfo.getEnd() + "\"");
		if(mediaInfo.getDuration()>0)				out.print(" dur=\"" + mediaInfo.getDuration() + "\"");
		if(mediaInfo.getRepeatDuration()>0)			out.print(" repeatDur=\"" + mediaInfo.getRepeatDuration() + "\"");
		if(mediaInfo.getRepeatCount()>0)			out.print(" repeatCount=\"" + mediaInfo.getRepeatCount() + "\"");
		if(mediaInfo.getClipBegin()>0)				out.print(" clipBegin=\"" + mediaInfo.getClipBegin() + "\"");
		if(mediaInfo.getClipEnd()>0)				out.print(" clipEnd=\"" + mediaInfo.getClipEnd() + "\"");
		if(mediaInfo.getFill().length()>0)			out.print(" fill=\"" + mediaInfo.getFill() + "\"");

		out.print("/>\n");
	}
	
	/**
	 * open the smilText element with the attributes that are set
 	 */
	@Override
	public void mediaTextBlockBegin(MediaTextBlock mediaTextBlock) {
		out.print("\t\t\t\t<smilText");
		if(mediaTextBlock.getRegion().length()>0)				out.print(" region=\"" + mediaTextBlock.getRegion() + "\"");
		if(mediaTextBlock.getBegin()>0)							out.print(" begin=\"" + mediaTextBlock.getBegin() + "\"");
		if(mediaTextBlock.getEnd()>0)							out.print(" end=\"" + mediaTextBlock.getEnd() + "\"");
		// The duration is cut to whole seconds with an "s" suffix, so 2.7 becomes "2s". The other
		// timing values are written as they are.
		if(mediaTextBlock.getDuration()>0)						out.print(" dur=\"" + (int) mediaTextBlock.getDuration() + "s\"");
		if(mediaTextBlock.getRepeatDuration()>0)				out.print(" repeatDur=\"" + mediaTextBlock.getRepeatDuration() + "\"");
		if(mediaTextBlock.getRepeatCount()>0)					out.print(" repeatCount=\"" + mediaTextBlock.getRepeatCount() + "\"");
		if(mediaTextBlock.getClipBegin()>0)						out.print(" clipBegin=\"" + mediaTextBlock.getClipBegin() + "\"");
		if(mediaTextBlock.getClipEnd()>0)						out.print(" clipEnd=\"" + mediaTextBlock.getClipEnd() + "\"");
		if(mediaTextBlock.getFontFamily().length()>0)			out.print(" textFontFamily=\"" + mediaTextBlock.getFontFamily() + "\"");
		if(mediaTextBlock.getFontSize().length()>0)				out.print(" textFontSize=\"" + mediaTextBlock.getFontSize() + "\"");
		if(mediaTextBlock.getFontColor().length()>0)			out.print(" textColor=\"#" + mediaTextBlock.getFontColor() + "\"");
		if(mediaTextBlock.getFontBkgnColor().length()>0)		out.print(" textBackgroundColor=\"#" + mediaTextBlock.getFontBkgnColor() + "\"");
		if(mediaTextBlock.getTextMode().length()>0)				out.print(" textMode=\"" + mediaTextBlock.getTextMode() + "\"");
		if(mediaTextBlock.getTextWritingMode().length()>0)		out.print(" textWritingMode=\"" + mediaTextBlock.getTextWritingMode() + "\"");
		out.print(">\n\t\t\t\t\t");
	}

	/**
	 * close the smilText element
	 */
	@Override
	public void mediaTextBlockEnd(MediaTextBlock mediaTextBlock) {
		out.print("\n");
		out.print("\t\t\t\t</smilText>\n");
	}
	/**
	 * output the text for the smilText
	 */
	@Override
	public void mediaTextBegin(MediaText mediaText) {
		// The text is escaped for XML because it sits inside smilText.
		String text = mediaText.getMediaText();
		out.print(xmlEscapeString(text,false,false));
	}

	@Override
	public void coordinationParBegin(CoordinationPar coordinationPar) {
		// Coordination par and seq are refused for 2.0 and 2.1, through throwRTException, both
		// when opening and when closing.
		if(mySession.getPlatformSettings().getVxml().equals("2.0") 
				|| mySession.getPlatformSettings().getVxml().equals("2.1")){
			mySession.throwRTException("<par> tag requires project to be VXML 2.1 + IVVR compatible or higher");
		}
		else{
			out.print("<par");
			if(coordinationPar.getEndSync().length()>0)
				out.print(" endsync=\"" + coordinationPar.getEndSync() + "\"");
			out.print(">\n");
		}
	}

	@Override
	public void coordinationParEnd(CoordinationPar coordinationPar) {
		if(mySession.getPlatformSettings().getVxml().equals("2.0") 
				|| mySession.getPlatformSettings().getVxml().equals("2.1"))
			mySession.throwRTException("<par> tag requires project to be VXML 2.1 + IVVR compatible or higher");
		else
			out.print("</par>\n");
	}

	@Override
	public void coordinationSeqBegin(CoordinationSeq coordinationSeq) {
		if(mySession.getPlatformSettings().getVxml().equals("2.0") 
				|| mySession.getPlatformSettings().getVxml().equals("2.1"))
			mySession.throwRTException("<seq> tag requires project to be VXML 2.1 + IVVR compatible or higher");
		else
			out.print("\t\t\t<seq>\n");
	}

	@Override
	public void coordinationSeqEnd(CoordinationSeq coordinationSeq) {
		if(mySession.getPlatformSettings().getVxml().equals("2.0") 
				|| mySession.getPlatformSettings().getVxml().equals("2.1"))
			mySession.throwRTException("<seq> tag requires project to be VXML 2.1 + IVVR compatible or higher");
		else
			out.print("\t\t\t</seq>\n");
	}
	
	@Override 
	public void emailBegin(EmailInfo emailInfo) {
		//Do nothing in base output generator for VXML
	}
	
	@Override 
	public void smsBegin(SMSInfo smsInfo) {
		//Do nothing in base output generator for VXML
	}
	
  /**
   * Declares intent with no value, so the cond intent==undefined keeps the initial element
   * eligible until something sets intent.
   */
  @Override
  public void initialBegin (Initial initial) {
    //Setup the cond if no prompts
    out.println("<var name=\"intent\"/>");

    out.print("<initial");
    genAttr("name", initial.getName());
    genAttr("cond", "intent==undefined");
    out.println(">");

  }
	
	@Override
	public void initialEnd (Initial initial) {
	    out.println("</initial>");
	}
}
