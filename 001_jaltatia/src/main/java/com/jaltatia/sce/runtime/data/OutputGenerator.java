/*
 * Turns a flow's callbacks into an XML data response rather than a spoken dialog, writing through
 * the inherited `out` stream and reading state from the inherited `mySession`. `begin` opens the
 * `<xml>` root element and writes its meta tags. It then adds root-document content or exit
 * variables, depending on the kind of document. `completeBegin` writes the output parameters and
 * `completeEnd` closes the root element, so a response is only well-formed when `begin` runs first
 * and `completeEnd` runs last. Callbacks for prompts, grammars, fields, menus, transfers, media
 * and similar interactive elements throw `SCERuntimeException`, which rejects such elements in
 * this kind of flow. Most other callbacks write nothing.
 */
package com.jaltatia.sce.runtime.data;

import com.jaltatia.runtimecommon.platforms.Toolkit;
import com.jaltatia.sce.runtime.AppDocument;
import com.jaltatia.sce.runtime.CaptureExpression;
import com.jaltatia.sce.runtime.Choice;
import com.jaltatia.sce.runtime.CoordinationPar;
import com.jaltatia.sce.runtime.CoordinationSeq;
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
import com.jaltatia.sce.runtime.IOutputGenerator;
import com.jaltatia.sce.runtime.IRuntimePrompt;
import com.jaltatia.sce.runtime.Initial;
import com.jaltatia.sce.runtime.Invoke;
import com.jaltatia.sce.runtime.Link;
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
import com.jaltatia.sce.runtime.Submit;
import com.jaltatia.sce.runtime.Throw;
import com.jaltatia.sce.runtime.Transfer;
import com.jaltatia.sce.runtime.TransferOnError;
import com.jaltatia.sce.runtime.internal.FlowFinder;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.RuntimeCommonVersion;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;
import com.jaltatia.sce.runtimecommon.config.IApplicationConfiguration;
import com.jaltatia.sce.runtimecommon.config.IProxySettings;
import com.jaltatia.sce.runtimecommon.debug.DebugInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

/**
 * Overrides the base generator's callbacks and relies on its `out`, `mySession`, `isSecureFetch`,
 * `genAttr`, `generateRoot` and `getVariableWithPrivacy` members.
 */
public class OutputGenerator extends com.jaltatia.sce.runtime.OutputGenerator {

    public OutputGenerator(SCESession mySession) {
        super(mySession);
    }
   
    /**
     * Appends each character's code as unpadded lowercase hex with no separator. For example, "AB"
     * gives 65 and 66, which become "41" and "42", so the result is "4142".
     */
    public final String stringToHex(String data) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            int x = data.charAt(i);
            result.append(Integer.toString(x, 16));
        }
        return result.toString();
    }

    private String getNextUrl(String next) {
        // With secure fetch on, a relative `next` is rewritten to an absolute https URL based on
        // the current request; otherwise `next` passes through unchanged apart from the session
        // parameter.
        if (isSecureFetch) {
            try {
                String requestUrlStr = mySession.getRequestCopyURL();
                if (requestUrlStr.startsWith("http://")) {
                    requestUrlStr = "https://" + requestUrlStr.substring(7);
                }
                URL reqURL = new URL(requestUrlStr);
    
                IApplicationConfiguration config = Toolkit.getConfig();
                IProxySettings settings = config.getProxySettings();
    
                // Port 8443 is used unless the proxy settings give a non-empty secure fetch port,
                // and a trace line records when the default is taken.
                int port = 8443;
                if (settings.getSecureFetchPort().length() > 0) {
                    // A non-numeric setting makes `parseInt` throw `NumberFormatException`, which
                    // the `MalformedURLException` catch below does not handle.
                    port = Integer.parseInt(settings.getSecureFetchPort());
                } else {
                    if (mySession.isDDTraceEnabled()) {
                        mySession.getTraceOutput().writeln(3,
                                "Secure Fetch enabled, using default port 8443");
                    }
                }
    
                reqURL = new URL(reqURL.getProtocol(), reqURL.getHost(), port, reqURL.getFile());
                URL nextURL = new URL(reqURL, next);
                next = nextURL.toString();
            } catch (MalformedURLException e) {
                mySession.throwRTException("MalformedURL generating secure fetch", e);
            }
        }
        // The session id is appended as the first query parameter when `next` has no '?'. For
        // example, "B.jsp" becomes "B.jsp?___DDSESSIONID=<encoded id>".
        if (next.indexOf('?') == -1)
            return next + "?" + "___DDSESSIONID" + "="
                + mySession.getEncodedSessionId();
        // When a query already exists the separator is written as "&amp;", because the result is
        // placed inside XML attribute values.
        return next + "&amp;" + "___DDSESSIONID" + "="
            + mySession.getEncodedSessionId();
    }
    

    /**
     * Writes the session's exit reason, two info values, customer id, preferred path, topic and
     * parent id as an `exitoutput` block. `begin` calls it for a `Return` in the root application,
     * and `rootBegin` calls it for every root document.
     */
    protected void generateExitInfo() {
        IVariableField reasonField = mySession.getVariableField(new VariableName("session:exitReason"));
        IVariableField info1Field = mySession.getVariableField(new VariableName("session:exitInfo1"));
        IVariableField info2Field = mySession.getVariableField(new VariableName("session:exitInfo2"));
        IVariableField custidField = mySession.getVariableField(new VariableName("session:exitCustomerId"));
        IVariableField prefpathField = mySession.getVariableField(new VariableName("session:exitPreferredPath"));
        IVariableField topicField = mySession.getVariableField(new VariableName("session:exitTopic"));
        IVariableField parentIdField = mySession.getVariableField(new VariableName("session:exitParentId"));
        // A missing session field becomes an empty string, so each `exitvar` line is written
        // whether or not the variable exists.
        String reason = (reasonField != null) ? reasonField.getStringValue() : "";
        String info1 = (info1Field != null) ? info1Field.getStringValue() : "";
        String info2 = (info2Field != null) ? info2Field.getStringValue() : "";
        String custId = (custidField != null) ? custidField.getStringValue() : "";
        String prefPath = (prefpathField != null) ? prefpathField.getStringValue() : "";
        String topic = (topicField != null) ? topicField.getStringValue() : "";
        String parentId = (parentIdField != null) ? parentIdField.getStringValue() : "";
        
        // Values are escaped as plain text (the expression flag is false), so quotes and angle
        // brackets become entities and stay inside the double-quoted attributes.
        reason = xmlEscapeString(reason, true, false);
        info1 = xmlEscapeString(info1, true, false);
        info2 = xmlEscapeString(info2, true, false);
        custId = xmlEscapeString(custId, true, false);
        prefPath = xmlEscapeString(prefPath, true, false);
        topic = xmlEscapeString(topic, true, false);
        parentId = xmlEscapeString(parentId, true, false);
        
        out.println("<exitoutput>");
        out.println("<exitvar name=\"_jaltatiaExitReason\" value=\"" + reason + "\"/>");
        out.println("<exitvar name=\"_jaltatiaExitInfo1\" value=\"" + info1 + "\"/>");
        out.println("<exitvar name=\"_jaltatiaExitInfo2\" value=\"" + info2 + "\"/>");
        out.println("<exitvar name=\"_jaltatiaExitCustomerId\" value=\"" + custId + "\"/>");
        out.println("<exitvar name=\"_jaltatiaExitPreferredPath\" value=\"" + prefPath + "\"/>"); 
        out.println("<exitvar name=\"_jaltatiaExitTopic\" value=\"" + topic + "\"/>"); 
        // The parent id is the only value written as an `expr` attribute wrapped in single quotes;
        // the other values use `value`.
        out.println("<exitvar name=\"_jaltatiaExitParentId\" expr=\"'" + parentId + "'\"/>"); 
        out.println("</exitoutput>");
    }

    /**
     * Opens the response with the XML declaration and an unclosed `<xml` tag, decides which extra
     * content to write, and then writes the meta tags. `completeEnd` later supplies the closing
     * `</xml>`.
     */
    public void begin(AppDocument document) {
        boolean genExitInfo = false;
        boolean genRoot = false;
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.print("<xml");
        // Three cases get a root reference: a null document, any document that is neither `Root`
        // nor `Return`, and a `Return` outside the root application. A `Root` document gets
        // nothing here, and a `Return` in the root application gets exit info instead.
        if (document != null) {
            if (!(document instanceof Root)) {
                if (!(document instanceof Return)) {
                    String rootDoc = mySession.getCurrentRootDoc();
                    if (rootDoc != null) {
                        // With the `xmlrootinline` runtime property off, the root document is
                        // referenced by URL in the `application` attribute; with it on,
                        // `generateRoot` writes the root inline after the meta tags.
                        if (!mySession.getRuntimePropertyEnabled("xmlrootinline")) {
                            genAttr("application", getNextUrl(rootDoc));
                        } else {
                            genRoot = true;
                        }
                    }
                }  else { // Return object
                    // A `Return` from the root application has no parent to return to, so the exit
                    // variables are written instead of a root reference.
                    if (!mySession.isRootApplicaiton()) {
                        String rootDoc = mySession.getCurrentRootDoc();
                        if (rootDoc != null) {
                            if (!mySession.getRuntimePropertyEnabled("xmlrootinline")) {
                                genAttr("application", getNextUrl(rootDoc));
                            } else {
                                genRoot = true;
                            }
                        }
                    } else {
                        genExitInfo = true;
                    }             
                }
            }
        } else {
            // A null document is handled like an ordinary non-root page.
            String rootDoc = mySession.getCurrentRootDoc();
            if (rootDoc != null) {
                if (!mySession.getRuntimePropertyEnabled("xmlrootinline")) {
                    genAttr("application", getNextUrl(rootDoc));
                } else {
                    genRoot = true;
                }
            }
        }           
        // Closes the start tag only after all attributes have been written by `genAttr`, which
        // prints into the open tag.
        out.println(">");
        out.println("<meta name=\"author\" content=\"Jaltatia Aura Orchestration Designer\"/>");
        out.println("<meta name=\"runtime-version\" content=\"" + RuntimeVersion.getVersion() + "\"/>");
        out.println("<meta name=\"runtimecommon-version\" content=\"" + RuntimeCommonVersion.getVersion() + "\"/>");
        
        // Both patch lists are joined into one comma-separated `content` value. For example, {"A"}
        // and {"B","C"} give "A, B, C"; if both lists are empty, no hotfix meta tag is written.
        if (RuntimeVersion.getPatchInfo().length > 0 || RuntimeCommonVersion.getPatchInfo().length > 0) {
            String [][] patches = new String [][] {RuntimeVersion.getPatchInfo(), RuntimeCommonVersion.getPatchInfo()};
            boolean addComma = false;
            out.print("<meta name=\"runtime-hotfixes\" content=\"");
            for (String [] mrs : patches) {
                for (String s : mrs) {
                    if (addComma) out.print(", ");
                    out.print(s);
                    addComma = true;
                }
            }
            out.println("\"/>");
        }
        
        out.println("<meta name=\"copyright\" content=\"Copyright (c) 2002-2019, Jaltatia\"/>");
        // Root content and exit info come after the meta tags and never both, because the branches
        // above set at most one of the two flags.
        if (genRoot) {
            generateRoot();
        }
        if (genExitInfo) {
            generateExitInfo();
        }
    }

    /**
     * Writes nothing; the root element is closed by `completeEnd`.
     */
    public void end(AppDocument document) {
    
    }

    /**
     * A request parameter set to "true" (any case) switches the content type to HTML so the markup
     * can be shown as a page; otherwise the VoiceXML media type is used. Both use UTF-8 to match
     * the declaration written by `begin`.
     */
    public void setContentType(HttpServletResponse response) {
        String showVXML = mySession.getRequest().getParameter("__Dialog__Designer__VXMLINHTML");
        if (showVXML != null && showVXML.equalsIgnoreCase("true")) {
            response.setContentType("text/html; charset=UTF-8");
            return;
        }
        response.setContentType("application/voicexml+xml; charset=UTF-8");
    }
    
    public void formBegin(Form form) {
    
    }

    public void formEnd(Form form) {
    
    }

    /**
     * The menu, link, choice, grammar, audio, phrase and goto callbacks from here through
     * `gotoEnd` all throw, so a flow using any of these elements fails as soon as its callback
     * runs.
     */
    public void menuBegin(Menu menu, Collection prompts, Collection choices) {
        throw new SCERuntimeException("menu - is not valid for data only flows");
    }

    public void menuEnd(Menu menu, Collection choices, PropertiesGen pg) {
        throw new SCERuntimeException("menu - is not valid for data only flows");
    }

    public void linkBegin(Link link) {
        throw new SCERuntimeException("link - is not valid for data only flows");
    }
    
    public void linkEnd(Link link) {
        throw new SCERuntimeException("link - is not valid for data only flows");
    }
    
    public void linkPostBegin(Link link) {
        throw new SCERuntimeException("link - is not valid for data only flows");
    }
    
    public void linkPostEnd(Link link) {
        throw new SCERuntimeException("link - is not valid for data only flows");
    }
    
    public void choiceBegin(Choice choice) {
        throw new SCERuntimeException("choice - is not valid for data only flows");
    }

    public void choiceEnd(Choice choice) {
        throw new SCERuntimeException("choice - is not valid for data only flows");
    }

    /**
     * Static grammars and dynamic grammars are rejected with the same message.
     */
    public void grammarBegin(Grammar grammar) {
        throw new SCERuntimeException("grammar - is not valid for data only flows");
    }

    public void grammarEnd(Grammar grammar) {
        throw new SCERuntimeException("grammar - is not valid for data only flows");
    }

    public void dynamicGrammarBegin(DynamicGrammar grammar) {
        throw new SCERuntimeException("grammar - is not valid for data only flows");
    }
    
    public void dynamicGrammarEnd(DynamicGrammar grammar) {
        throw new SCERuntimeException("grammar - is not valid for data only flows");
    }
    
    public void audioMediaPhraseBegin(Phrase phrase) {
        throw new SCERuntimeException("audio - is not valid for data only flows");
    }
    
    public void audioMediaPhraseEnd(Phrase phrase) {
        throw new SCERuntimeException("audio - is not valid for data only flows");
    }
    
    public void phraseBegin(Phrase phrase) {
        throw new SCERuntimeException("phrase - is not valid for data only flows");
    }

    public void phraseEnd(Phrase phrase) {
        throw new SCERuntimeException("phrase - is not valid for data only flows");
    }

    public void gotoBegin(Goto goTo) {
        throw new SCERuntimeException("goto - is not valid for data only flows");
    }

    public void gotoEnd(Goto goTo) {
        throw new SCERuntimeException("goto - is not valid for data only flows");
    }

    
    /**
     * Every prompt callback variant, including the randomize callback, throws, so no prompt
     * content can reach this output.
     */
    public void promptBeginStd(Prompt prompt, int count, boolean isRandomized, int iteration, boolean isSingle) {
        throw new SCERuntimeException("prompt - is not valid for data only flows");
    }

    public void promptBegin(IRuntimePrompt prompt, int count, boolean isRandomized, int iteration, boolean isSingle) {
        throw new SCERuntimeException("prompt - is not valid for data only flows");
    }
    
    public void promptBegin(IRuntimePrompt prompt, int count, boolean isSingle) {
        throw new SCERuntimeException("prompt - is not valid for data only flows");
    }
    
    public void promptMiddle(IRuntimePrompt promptIn, int count, boolean isSingle, boolean forceTag) {
        throw new SCERuntimeException("prompt - is not valid for data only flows");
    }
    
    public void promptEnd(IRuntimePrompt prompt, int count, boolean isSingle) {
        throw new SCERuntimeException("prompt - is not valid for data only flows");
    }
    
    public void promptRandomize(IRuntimePrompt prompt) {
        throw new SCERuntimeException("prompt - is not valid for data only flows");
    }
    
    /**
     * Ensures the handler has a `Submit` object: when none exists, a new one is created that
     * targets the handler's next document, named "avayadonotsave", and the handler is marked as
     * submitting.
     */
    public void handlerBegin(Handler handler) {
        boolean skipRootAssigns = false;
        // Handlers that already carry a `Submit` keep it unchanged.
        if (handler.getSubmitObject() == null) {
            Submit submit = new Submit(handler.getNext());
            handler.setSubmitObject(submit);
            handler.setSubmit(true);
            String name = "avayadonotsave";
            submit.setSubmitName(name);
            if (handler.isSubmit()) {
             
            }
        } else {
            Submit submit = handler.getSubmitObject();
            String name = submit.getSubmitName();
            if (name != null && !skipRootAssigns && handler.isSubmit()) {
          
            }
        }   
    }
    
    public void handlerEnd(Handler handler) {
    
    }
    
    /**
     * Escapes `source` for an XML attribute. When `valueIsExpression` is set and the value is
     * wrapped in single quotes, the quotes are removed, the inside is escaped and the quotes are
     * put back. In that case `source` must be non-empty, or `charAt` throws.
     */
    private String xmlEscapeString(String source, boolean forVXMLExpression, boolean valueIsExpression) {
        boolean removedSingleQuotes = false;

        // If this value is an expression enable we must pull off single quotes and escape the final quoted expression
        if (valueIsExpression && source.charAt(0) == '\'' && source.charAt(source.length() - 1) == '\'') {
            source = source.substring(1, source.length() - 1);
            removedSingleQuotes = true;
        }
        
        // `&` is replaced first so that the ampersands of the entities added below are not escaped
        // a second time.
        source = source.replaceAll("&", "&amp;");
        if (forVXMLExpression && removedSingleQuotes) {
            // Inside an unwrapped quoted expression, quotes are also backslash-escaped before the
            // entity step. For example, a"b becomes a\"b and then a\&quot;b, which is finally
            // wrapped as 'a\&quot;b'.
            source = source.replaceAll("'", "\\\\'");
            source = source.replaceAll("\"", "\\\\\"");
        } 
        // This runs for every value, so a literal "it's" becomes "it&apos;s".
        source = source.replaceAll("'", "&apos;");
        source = source.replaceAll("\"", "&quot;");
        source = source.replaceAll("<", "&lt;");
        source = source.replaceAll(">", "&gt;");

        // Only values whose quotes were removed above get them back, so the expression stays a
        // quoted string.
        if (removedSingleQuotes) {
            source = "'" + source + "'";
        }
        return source;
    }
    
    /**
     * A `Root` document is the one case in which `begin` writes no exit info, so the exit
     * variables are written here.
     */
    public void rootBegin(Root root) {
        generateExitInfo();
    }
    
    public void rootEnd(Root root) {
    
    }
    
    public void propertyBegin(Property property) {
    
    }

    public void propertyEnd(Property property) {
    
    }

    public void blockBegin() {
    
    }
    
    public void blockEnd() {
    
    }
    
    /**
     * Disconnect callbacks throw; this output has no call to end.
     */
    public void disconnectBegin(Disconnect disconnect, Collection outParams) {   
        throw new SCERuntimeException("disconnect - is not valid for data only flows");
    }

    public void disconnectEnd(Disconnect disconnect) {
        throw new SCERuntimeException("disconnect - is not valid for data only flows");
    }
    
    /**
     * Field callbacks throw, since this output collects no input.
     */
    public void fieldBegin(Field field, Collection prompts) {
        throw new SCERuntimeException("field - is not valid for data only flows");
    }
    
    public void fieldEnd(Field field) {
        throw new SCERuntimeException("field - is not valid for data only flows");    
    }
    
    public void submitBegin(Submit submit, Collection submitList) {
    
    }

    public void submitEnd(Submit submit) {
    
    }

    public void platformObjectBegin(PlatformObject platformObject,
        Collection prompts) {
    
    }

    public void platformObjectEnd(PlatformObject platformObject) {
    
    }

    /**
     * Record callbacks throw.
     */
    public void recordBegin(Record record, Collection prompts) {
        throw new SCERuntimeException("record - is not valid for data only flows"); 
    }

    public void recordEnd(Record record) {
        throw new SCERuntimeException("record - is not valid for data only flows");
    }

    /**
     * Transfer callbacks throw, while `transferOnErrorBegin` below writes nothing and does not
     * throw.
     */
    public void transferBegin(Transfer transfer, Collection prompts) {
        throw new SCERuntimeException("transfer - is not valid for data only flows"); 
    }
    
    public void transferEnd(Transfer transfer) {
        throw new SCERuntimeException("transfer - is not valid for data only flows");
    }


    /**
     * Event begin, middle and end callbacks all throw.
     */
    public void eventBegin(Event event, int count, boolean isSingle) {
        throw new SCERuntimeException("event - is not valid for data only flows");
    }

    public void eventMiddle(Event event) {
        throw new SCERuntimeException("event - is not valid for data only flows");
    }

    public void eventEnd(Event event) {
        throw new SCERuntimeException("event - is not valid for data only flows");
    }

    public void mixedInitiativeFormBegin(MixedInitiativeForm form) {
        throw new SCERuntimeException("miform - is not valid for data only flows");    
    }
    
    public void mixedInitiativeFormEnd(MixedInitiativeForm form) {
        throw new SCERuntimeException("miform - is not valid for data only flows");
    
    }
    
    public void programmErrorBegin(String message, Throwable e) {
    
    }
    
    /**
     * After a program error, the session is scheduled to end unless the current root document
     * declares a catch-all or error event handler.
     */
    public void programmErrorEnd(String message, Throwable e) {
        // without an error handler in the root document, end the session
        try { 
            boolean foundHandler = false;
            // Loads the root flow for the session's current language and root document and scans
            // its events. Any exception here, including a failed cast or lookup, is caught below,
            // and the session is left as it is.
            Root root = (Root)FlowFinder.getFlowFinder(mySession.getCurrentLanguage()).getInstance(mySession.getCurrentRootDoc());
            Collection events = root.getEvents(mySession);
            Iterator iter = events.iterator();
            while (iter.hasNext()) {
                Event event = (Event)iter.next();
                // Matching is case-insensitive. For example, "ERROR" and "error.runtime.x" count
                // as handlers, "." counts as a catch-all, and "error.badfetch" does not count.
                if (event.getType().equalsIgnoreCase("error") || event.getType().toLowerCase().startsWith("error.runtime") || event.getType().equalsIgnoreCase(".")) {
                    foundHandler = true; 
                }
            }
            if (!foundHandler) {
                boolean rootInline = mySession.getRuntimePropertyEnabled("xmlrootinline");
                // When a termination URL is enabled, nothing is scheduled here. Otherwise an
                // inline root sets the exit timer, and a referenced root marks the session for
                // removal.
                if (!mySession.isTerminationURLEnabled()) {
                    if (rootInline) {
                        mySession.setExitTimer();
                    } else {
                        mySession.setRemoveSessionPending();
                    }
                }
                
            } 
        } catch (Exception ex) {
            // The failure is only printed, so a lookup error never stops the response from being
            // generated.
            ex.printStackTrace();
        }
        
    }
    


    public void throwBegin(Throw event) {
    
    }
    
    public void throwEnd(Throw event) {
    
    }

    /**
     * Writes one `<var>` element per parameter. The mode decides how the value is found: mode 1
     * uses the parameter's own value, mode 3 reads the session variable named by the value, and
     * mode 2 escapes the value as a quoted expression.
     */
    private void genOutParmaVars(Collection outParams, boolean isLast) {
        Iterator iter = outParams.iterator();
        while (iter.hasNext()) {
            Parameter param = (Parameter)iter.next(); 
            out.print("<var");
            genAttr("name", param.getName(), true);
            // The parameter's value is escaped as plain text and written as a self-closing `var`.
            if (param.getMode() == 1) {
                genAttr("value", "" + xmlEscapeString(param.getValue(), true, false) + "", true);
                out.print("/>");
            } else if (param.getMode() == 3) {
                // The value is parsed as a variable reference that may name a field; the base
                // variable is looked up by name alone.
                VariableName varName = new VariableName(param.getValue());
                IVariable var = mySession.getVariable(varName.getVarName());
                // A complex variable referenced without a field is expanded into a `<fields>`
                // list, with each field name written next to its value.
                if (var.isComplexVariable() && varName.getFieldName() == null) {
                    out.println(">");
                    out.println("<fields>");
                    IVariableField[] fields = ((IComplexVariable)var).getFields(); 
                    String[] fieldNames = ((IComplexVariable)var).getFieldNames();
                    for (int dx = 0; dx < fields.length; dx++) {
                        out.print("<field");
                        genAttr("name", fieldNames[dx], true);
                        // For collection variables, each field gets a `<values>` list with one
                        // `<value>` per collection position, starting after `coll.reset()` and
                        // stepping with `coll.next()`.
                        if (var.isCollection()) {
                            out.println(">");
                            out.println("<values>");
                            ICollection coll = var.getCollection();
                            coll.reset();
                            while (coll.hasMore()) {
                                out.print("<value>");
                                out.print(xmlEscapeString(fields[dx].getStringValue(), true, false));
                                out.println("</value>");
                                coll.next();
                            }
                            out.println("</values>");
                            out.println("</field>");
                        } else {
                            genAttr("value", xmlEscapeString(fields[dx].getStringValue(), true, false), true);
                            out.println("/>");
                        }
                    }
                    out.println("</fields>");
                    out.println("</var>");
                } else {
                    // Only the last application in the call chain gets the plain value; earlier
                    // ones receive it encrypted through `getVariableWithPrivacy`.
                    IOutputGenerator.PrivacyKind kind = isLast ? IOutputGenerator.PrivacyKind.NONE : IOutputGenerator.PrivacyKind.ENCRYPT; 
                    // A collection that names a simple variable or a single field is written as a
                    // `<values>` list. The list is read through the variable's own field
                    // accessors, and no privacy transform is applied to it.
                    if (var.isCollection()) {
                        out.println(">");
                        out.println("<values>");
                        ICollection coll = var.getCollection();
                        coll.reset();
                        while (coll.hasMore()) {
                            out.print("<value>");
                            if (var.isSimpleVariable()) {
                                out.print(xmlEscapeString(var.getSimpleVariable().getStringValue(), true, false));
                            } else {
                                IVariableField tfield = var.getComplexVariable().getField(varName.getFieldName());
                                out.print(xmlEscapeString(tfield.getStringValue(), true, false));
                            }
                            out.println("</value>");
                            coll.next();
                        }
                        out.println("</values>");
                        out.println("</var>");
                    } else {
                        // A non-collection reference is resolved with the privacy kind chosen
                        // above and then escaped into the `value` attribute.
                        genAttr("value", "" + xmlEscapeString(getVariableWithPrivacy(param.getValue(), kind), true, false) + "", true);
                        out.println("/>");
                    }
                }
            } else if (param.getMode() == 2) {
                // The value is escaped with `valueIsExpression` set, so a single-quoted string
                // keeps its quotes and has its inner quotes backslash-escaped.
                genAttr("value", xmlEscapeString(param.getValue(), true, true), true);
                out.print("/>");
            }
        }
    }
    
    /**
     * Writes an `<output>` block only when parameters are supplied; a null collection leaves the
     * document with no output section.
     */
    public void completeBegin(Return complete, boolean isLast, Collection outParams) {
        if (outParams != null) {
            out.println("<output>");
            genOutParmaVars(outParams, isLast);
            out.println("</output>");
        }
    }
    
    /**
     * Closes the root element opened by `begin`, so this must be the last callback to write
     * output.
     */
    public void completeEnd(Return complete, boolean isLast) {
        out.println("</xml>");
    }

    public void entryBegin(Entry entry, boolean isInitialApp) {
    
    }
    
    public void entryEnd(Entry entry, boolean isInitialApp) {
    
    }

    public void invocationBegin(Invoke invoke, Collection inParams, Collection outParams) {
        String entry = invoke.getWebAppEntryPoint(mySession);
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

        queryStr += "&amp;sagecall=" + mySession.getCurrentLanguage();
        DebugInfo info = (DebugInfo) mySession.getProperty("com.jaltatia.sce.runtime.debuginfo");
        if (info != null && info.getRemotePort() != -1) {
            queryStr += "&amp;sagecfhport=" + info.getRemotePort();
            queryStr += "&amp;sagecfhhost=" + info.getRemoteHostName();
        }
        if (anchor.length() != 0) {
            queryStr += anchor;
        }
    }
    
    public void invocationEnd(Invoke invoke) {
    
    }

    protected void generateTextContent(String txt) {
    
    }

    protected void generateExpressionContent(String expr, String fmt) {
    
    }

    protected void generateXMLTagBegin(PromptElement element) {
    
    }

    protected void generateXMLTagEnd(PromptElement element) {
    
    }

    protected void generateXMLTagFull(PromptElement element) {
    
    }
    
           
    /**
     * Builds an attribute string from the element's format entries. For example, a key "rate" with
     * the value "fast" gives ` rate="fast"`, and a null format gives "".
     */
    protected String getValues(PromptElement element) {
        Format format = element.getFormats();
        String values = "";
        if (format != null) {
            Iterator iter = format.iterator();
            while (iter.hasNext()) {
               String key = (String)iter.next();
               values += " " + key + "=\"" + format.get(key) + "\""; 
            }
        }
        return values;
    }
    
    /**
     * Does nothing during post-generation. For a nested local call, it writes a POST submit
     * carrying the event and message. For the last application, it writes no markup and only
     * raises a warning alarm.
     */
    public void returnErrorBegin(ReturnError returnError, Throw throwItem, boolean isLast, boolean isPostGen) {
        if (!isPostGen) {
            if (!isLast) {
                // The submit targets the fixed name "JaltatiaReturnErrorHandler" and is
                // form-encoded so that `_event` and `_message` arrive as request parameters.
                if (mySession.getTOSFrame().isLocalCall()) {
                    Submit submit;
                    submit = new Submit("JaltatiaReturnErrorHandler");
                    submit.setEncodingType("application/x-www-form-urlencoded");
                    submit.setPost(true);
    
                    if (throwItem != null) {
                        // Throw items are kept in a list stored as a session property, which is
                        // created on first use. Each item is added to the end, so repeated return
                        // errors pile up in order.
                        ArrayList<Throw> items = (ArrayList<Throw>)mySession.getProperty("___sagereturnerrorsavethrowitem");
                        if (items == null) {
                            items = new ArrayList<Throw>();
                            mySession.setProperty("___sagereturnerrorsavethrowitem", items);                      
                        } 
                        // The throw item takes the return error's event before it is stored, so
                        // the saved item carries that event.
                        throwItem.setEvent(returnError.getEvent());
                        items.add(throwItem);
                    }
                    submit.addToSubmitList("_event");
                    submit.addToSubmitList("_message");
                    // The submit writes its own markup through this generator, using the
                    // `submitBegin` and `submitEnd` callbacks.
                    submit.generate(this);
                }
            } else {
                // main app
                StringBuffer info = new StringBuffer();
                // The alarm text names the thrown event and its message when a throw item exists;
                // otherwise it reports a caught event.
                info.append("Generated a ReturnError from main application, application will exit when executed. ");      
                if (throwItem != null) {
                    info.append("Returning event " + throwItem.getName() + " with message " + throwItem.getMessageValue(getMySession()));
                } else {
                    info.append("Returning caughtEvent");
                }
                ReportInfo.alarm("Warning", info.toString(), mySession);
            }
        }
    }
    
    public void returnErrorEnd(ReturnError returnError, Throw throwItem, boolean isLast, boolean isPostGen) {
    
    }
    
    
    public void exitActionBegin(ExitAction exitAction, boolean isPostGen) {

    }
    
    public void exitActionEnd(ExitAction exitAction, boolean isPostGen) {

    }
    
    public void captureExpressionBegin(CaptureExpression captureExpression) {

    }
    
    public void captureExpressionEnd(CaptureExpression captureExpression) {       
        
    }
    
    public void transferOnErrorBegin(TransferOnError transferOE, Collection prompts, boolean isPostGen) {
    
    }
    
    public void transferOnErrorEnd(TransferOnError transferOE, boolean isPostGen) {
    
    }

    /**
     * The media, region, link, page and text callbacks from here through `mediaTextBegin` all
     * throw.
     */
    public void mediaParBegin(MediaPar mediaPar) {
        throw new SCERuntimeException("media - is not valid for data only flows");
    }

    public void mediaSeqBegin(MediaSeq mediaSeq) {
        throw new SCERuntimeException("media - is not valid for data only flows");
    }

    public void mediaParEnd(MediaPar mediaPar) {
        throw new SCERuntimeException("media - is not valid for data only flows");
    }

    public void mediaSeqEnd(MediaSeq mediaSeq) {
        throw new SCERuntimeException("media - is not valid for data only flows");
    }

    public void mediaRegionBegin(MediaRegion mediaRegion) {
        throw new SCERuntimeException("media - is not valid for data only flows");    
    }

    public void SMILLinkBegin(SMILLink smilLink) {
        throw new SCERuntimeException("media - is not valid for data only flows");    
    }

    public void mediaPageBegin(MediaPage mediaPage) {
        throw new SCERuntimeException("media - is not valid for data only flows");    
    }

    public void mediaPageEnd(MediaPage mediaPage) {
        throw new SCERuntimeException("media - is not valid for data only flows");    
    }

    public void mediaBegin(MediaInfo mediaInfo) {
        throw new SCERuntimeException("media - is not valid for data only flows");    
    }

    public void mediaTextBlockBegin(MediaTextBlock mediaTextBlock) {
        throw new SCERuntimeException("media - is not valid for data only flows");
    }

    public void mediaTextBlockEnd(MediaTextBlock mediaTextBlock) {
        throw new SCERuntimeException("media - is not valid for data only flows");
    }

    public void mediaTextBegin(MediaText mediaText) {
        throw new SCERuntimeException("media - is not valid for data only flows");
    }

    /**
     * The coordination callbacks throw with the media message as well.
     */
    public void coordinationParBegin(CoordinationPar coordinationPar) {
        throw new SCERuntimeException("media - is not valid for data only flows");    
    }

    public void coordinationParEnd(CoordinationPar coordinationPar) {
        throw new SCERuntimeException("media - is not valid for data only flows");    
    }

    public void coordinationSeqBegin(CoordinationSeq coordinationSeq) {
        throw new SCERuntimeException("media - is not valid for data only flows");    
    }

    public void coordinationSeqEnd(CoordinationSeq coordinationSeq) {
        throw new SCERuntimeException("media - is not valid for data only flows");    
    }



    /**
     * Email and SMS callbacks write nothing and do not throw, so flows containing them still
     * produce output.
     */
    public void emailBegin(EmailInfo emailInfo) {
        
    }


    public void smsBegin(SMSInfo smsInfo) {
        
    }

    /**
     * Initial callbacks write nothing.
     */
    public void initialBegin(Initial initial) {
    
    }

    public void initialEnd(Initial initial) {
    
    }


}
