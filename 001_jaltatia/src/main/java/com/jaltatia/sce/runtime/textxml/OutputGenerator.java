package com.jaltatia.sce.runtime.textxml;

import com.jaltatia.ade.common.utils.io.IO;
import com.jaltatia.ade.common.utils.xml.XML;
import com.jaltatia.runtime.platforms.Toolkit;
import com.jaltatia.sce.runtime.AppDocument;
import com.jaltatia.sce.runtime.CaptureExpression;
import com.jaltatia.sce.runtime.Choice;
import com.jaltatia.sce.runtime.CoordinationPar;
import com.jaltatia.sce.runtime.CoordinationSeq;
import com.jaltatia.sce.runtime.Disconnect;
import com.jaltatia.sce.runtime.DynamicGrammar;
import com.jaltatia.sce.runtime.Email;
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
import com.jaltatia.sce.runtime.IRuntimeGrammar;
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
import com.jaltatia.sce.runtime.SMS;
import com.jaltatia.sce.runtime.SMSInfo;
import com.jaltatia.sce.runtime.Submit;
import com.jaltatia.sce.runtime.Throw;
import com.jaltatia.sce.runtime.Transfer;
import com.jaltatia.sce.runtime.TransferOnError;
import com.jaltatia.sce.runtime.internal.FlowFinder;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.RuntimeCommonVersion;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Interface class for TextXML.  Generates TextXML to send to the browser.
 *
 */
public class OutputGenerator extends com.jaltatia.sce.runtime.OutputGenerator {

    /**
     * Records that a prompt pregen ran on this generator; promptRandomize checks it so the
     * selector variables are not declared twice. Never cleared in this class.
     */
    private boolean didPromptPregen = false;

    /**
     * Constructor
     * @param mySession     currently running session
     */
    public OutputGenerator(SCESession mySession) {
        super(mySession);
    }

    /**
     * Gets the proper next url
     * @param next next url
     * @return correct URL
     */
    private String getNextUrl(String next) {
        //does it already have a ?
        if (next.indexOf('?') == -1) {
            // Without a query the session id becomes the first parameter: "Next" with id "abc"
            // becomes "Next?___DDSESSIONID=abc".
            return next + "?" + "___DDSESSIONID" + "=" + mySession.getEncodedSessionId();
        } else {
            // A URL that already has a query gets the id after an ampersand written as the entity
            // &amp;, because the result is written into XML markup and the parser turns it back
            // into a plain & before the URL is used. For example "Next?a=1" becomes
            // "Next?a=1&amp;___DDSESSIONID=abc".
            return next + "&amp;" + "___DDSESSIONID" + "=" + mySession.getEncodedSessionId();
        }
    }

    /*
     * URLEncode a query string (get data) in an XML safe manner
     */
    private static String encodeQueryString( String query ) throws UnsupportedEncodingException
    {
        // Capacity is twice the query length to leave room for percent escapes; the builder still
        // grows if more is needed.
        StringBuilder sb = new StringBuilder(query.length() << 1);
        // Splits on the raw ampersand only; pairs are rejoined below with &amp; so the encoded
        // query can sit inside XML. For example "a=b c&d" becomes "a=b+c&amp;d".
        String[] params = query.split("&");
        for (int i = 0; i < params.length; i++) {
            if ( i > 0 ) sb.append("&amp;");
            int index = params[i].indexOf('=');
            // Only the value after the first '=' is URL-encoded as UTF-8; the name is copied as
            // is. A pair starting with '=' (index 0) or without any '=' is encoded whole, so its
            // '=' becomes %3D. Later '=' signs inside a value are encoded too: "a=b=c" becomes
            // "a=b%3Dc".
            if ( index > 0 )
            { // found name=value set
                sb.append(params[i].substring(0, index));
                sb.append("=");
                sb.append(URLEncoder.encode(params[i].substring(++index), "UTF-8"));
             }
            else
            {
                // could not find the value
                sb.append(URLEncoder.encode(params[i], "UTF-8"));
            }
        }
        // An empty query yields an empty string, since splitting "" gives one empty element that
        // encodes to nothing.
        return sb.toString();
    }

    /**
     * Generate output for prompt pregen
     * @param prompts a collection of prompts
     */
    private void promptPreGen(Collection prompts) {
        // Set even when no prompt in the collection is randomized, so a later promptRandomize call
        // on this generator skips its own pregen.
        didPromptPregen = true;
        Iterator iter = prompts.iterator();
        while (iter.hasNext()) {
            Prompt prompt = (Prompt) iter.next();
            // randomized prompt order
            if (prompt.getOrder() == 2) {
                // Picks a level from 1 to getNumLevels(): with 3 levels, a random whole number
                // from 0 to 99 modulo 3 gives 0 to 2, plus one gives 1 to 3. These values line up
                // with the 1-based iteration numbers that promptRandomize puts into each prompt's
                // cond.
                out.println("<var name=\"" + prompt.getName() + "\" expr=\"((Math.floor(Math.random()*100))%" + prompt.getNumLevels() + ")+1\"/>");
            }
        }
    }

    /**
     * Generates exit handler
     */
    protected void generateExitInfo() {
        // Any exit field may be absent from the session; a missing one is written as an empty
        // string rather than failing.
        IVariableField reasonField = mySession.getVariableField(new VariableName("session:exitReason"));
        IVariableField info1Field = mySession.getVariableField(new VariableName("session:exitInfo1"));
        IVariableField info2Field = mySession.getVariableField(new VariableName("session:exitInfo2"));
        IVariableField custidField = mySession.getVariableField(new VariableName("session:exitCustomerId"));
        IVariableField prefpathField = mySession.getVariableField(new VariableName("session:exitPreferredPath"));
        IVariableField topicField = mySession.getVariableField(new VariableName("session:exitTopic"));
        IVariableField parentIdField = mySession.getVariableField(new VariableName("session:exitParentId"));

        String reason = reasonField != null ? reasonField.getStringValue() : "";
        String info1 = info1Field != null ? info1Field.getStringValue() : "";
        String info2 = info2Field != null ? info2Field.getStringValue() : "";
        String custId = custidField != null ? custidField.getStringValue() : "";
        String prefPath = prefpathField != null ? prefpathField.getStringValue() : "";
        String topic = topicField != null ? topicField.getStringValue() : "";
        String parentId = parentIdField != null ? parentIdField.getStringValue() : "";

        // Values are XML-escaped because each one ends up inside an attribute value below.
        reason = XML.xmlEscapeString(reason);
        info1 = XML.xmlEscapeString(info1);
        info2 = XML.xmlEscapeString(info2);
        custId = XML.xmlEscapeString(custId);
        prefPath = XML.xmlEscapeString(prefPath);
        topic = XML.xmlEscapeString(topic);
        parentId = XML.xmlEscapeString(parentId);
        // These seven variable names are also listed in the exit namelist of generateExitBlock and
        // appended as parameters in completeBegin; renaming one means changing all three places.
        out.println("<var name=\"_jaltatiaExitReason\" " + "expr=\"'" + reason + "'\"/>");
        out.println("<var name=\"_jaltatiaExitInfo1\" " + "expr=\"'" + info1 + "'\"/>");
        out.println("<var name=\"_jaltatiaExitInfo2\" " + "expr=\"'" + info2 + "'\"/>");
        out.println("<var name=\"_jaltatiaExitCustomerId\" " + "expr=\"'" + custId + "'\"/>");
        out.println("<var name=\"_jaltatiaExitPreferredPath\" " + "expr=\"'" + prefPath + "'\"/>");
        out.println("<var name=\"_jaltatiaExitTopic\" " + "expr=\"'" + topic + "'\"/>");
        out.println("<var name=\"_jaltatiaExitParentId\" " + "expr=\"'" + parentId + "'\"/>");
    }

    /**
     * Generates beginning of document
     * @param document current app doc
     */
    @Override
    public void begin(AppDocument document) {
        // Decides what follows the meta elements: root content or exit information, never both.
        boolean genExitInfo = false;
        boolean genRoot = false;

        // output XML declaration line
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        out.print("<textxml");
        genAttr("version", "1.0");
        genAttr("xmlns", "http://www.jaltatia.com/2011/textxml");
        genAttr("xml:lang", Toolkit.getCurrentLanguageTTS(mySession));
        if (document != null) {
            // A root document gets neither. A Return in the root application gets the exit
            // variables its final exit needs; every other document, including a null one, gets
            // root content only when the session has a current root document.
            if (!(document instanceof Root)) {
                if (!(document instanceof Return)) {
                    String rootDoc = mySession.getCurrentRootDoc();
                    if (rootDoc != null) {
                        genRoot = true;
                    }
                } else if (!mySession.isRootApplicaiton()) {
                    String rootDoc = mySession.getCurrentRootDoc();
                    if (rootDoc != null) {
                        genRoot = true;
                    }
                } else {
                    genExitInfo = true;
                }
            }
        } else {
            String rootDoc = mySession.getCurrentRootDoc();
            if (rootDoc != null) {
                genRoot = true;
            }
        }

        // Closes the start tag; end writes the matching closing tag.
        out.println(">");
        // everything after the text xml element here
        out.println("<meta name=\"author\" content=\"Jaltatia Aura Orchestration Designer\"/>");
        out.println("<meta name=\"runtime-version\" content=\"" + RuntimeVersion.getVersion() + "\"/>");
        out.println("<meta name=\"runtimecommon-version\" content=\"" + RuntimeCommonVersion.getVersion() + "\"/>");

        // The hotfix meta element appears only when at least one of the two patch lists is
        // non-empty.
        if ((RuntimeVersion.getPatchInfo().length > 0) || (RuntimeCommonVersion.getPatchInfo().length > 0)) {
            String[][] patches = {RuntimeVersion.getPatchInfo(), RuntimeCommonVersion.getPatchInfo()};
            // One flag spans both lists so separators also fall between them: {"A"} and {"B","C"}
            // give "A, B, C".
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
        out.println("<meta name=\"copyright\" content=\"Copyright (c) 2002-2019, Jaltatia" + "\"/>");

        // Root content and exit information come after all meta elements and before any form.
        if (genRoot) {
            generateRoot();
        }
        if (genExitInfo) {
            generateExitInfo();
        }

    }

    /**
     * Generates end of document
     * @param document document
     */
    @Override
    public void end(AppDocument document) {
        out.println("</textxml>");
    }

    /**
     * Set content type
     * @param response HTTP Response
     */
    @Override
    public void setContentType(HttpServletResponse response) {
        // The parameter value "true", in any case, makes the response text/html; any other value
        // or none gives the VoiceXML media type. Both declare UTF-8 to match the XML declaration
        // written in begin.
        String showVXML = mySession.getRequest().getParameter("__Dialog__Designer__VXMLINHTML");
        if (showVXML != null && showVXML.equalsIgnoreCase("true")) {
            response.setContentType("text/html; charset=UTF-8");
        } else {
            response.setContentType("application/voicexml+xml; charset=UTF-8");
        }
    }

    /**
     * Generates beginning of a form
     * @param form form
     */
    @Override
    public void formBegin(Form form) {
        out.print("<form");
        genAttr("id", form.getName());
        out.println(">");
    }

    /**
     * Generates end of form
     * @param form form
     */
    @Override
    public void formEnd(Form form) {
        // Clears the markers that fieldBegin and menuBegin set, so gotos generated after this form
        // no longer turn into submits carrying the counters.
        mySession.removeProperty("___sagerecordutterancenameinfo");
        mySession.removeProperty("___sagenomatchnoinputnameinfo");
        out.println("</form>");
    }

    /**
     * Generates beginning of menu
     * @param menu menu
     * @param prompts collection of prompts
     * @param choices collection of choices
     */
    @Override
    public void menuBegin(Menu menu, Collection prompts, Collection choices) {
        // Both markers must be set before any goto inside the menu is generated, since gotoBegin
        // reads them.
        if (menu.isRecordUtterance()) {
            mySession.setProperty("___sagerecordutterancenameinfo", menu.getName());
        }
        
        mySession.setProperty("___sagenomatchnoinputnameinfo", menu.getName());

        // Random selectors and the menu's result variables are declared before the menu element
        // opens; the menu always uses an n-best of 1.
        promptPreGen(prompts);
        genVars(menu.getName(), 1, menu.getColumns(choices), menu.getGrammars(choices),
                menu.isCollectMark(), menu.isRecordUtterance());

        // Holds the URL of the chosen option; each choice form assigns it and the ddfinish form
        // submits to it.
        out.println("<var name=\"ddmenuchoice\"/>");

        if (menu.isRecordUtterance()) {
            out.print("<property");
            genAttr("name", "recordutterance");
            genAttr("value", "true");
            out.println(" />");
        }

        out.print("<menu");
        genAttr("id", menu.getName());
        genAttr("target", menu.getRecognitionTarget());
        out.println(">");
    }

    /**
     * Generates end of menu
     * @param menu menu
     * @param choices collection of choices
     * @param pg property table
     */
    @Override
    public void menuEnd(Menu menu, Collection choices, PropertiesGen pg) {
        mySession.removeProperty("___sagerecordutterancenameinfo");
        mySession.removeProperty("___sagenomatchnoinputnameinfo");
        out.println("</menu>");

        // Generate choices
        Iterator iter = choices.iterator();
        while (iter.hasNext()) {
            Choice choice = (Choice) iter.next();
            if (choice.isEnabled()) {
                out.print("<form id=\"");
                out.print("choice" + choice.getId());
                out.println("\">");
                out.println("<block>");
                // The URL goes into a single-quoted literal; the &amp; from getNextUrl reaches the
                // script as a plain &.
                out.println("<assign name=\"ddmenuchoice\" expr=\"'" + getNextUrl(choice.getNext()) + "'\"/>");
                out.println("<goto next=\"#ddfinish\"/>");
                out.println("</block>");

                // generate the completed connection events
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

        // Shared landing form: copies the result from application.lastresult$ into the menu
        // variables and posts them to the chosen URL.
        out.println("<form id=\"ddfinish\">");
        out.println("<block>");

        ArrayList<String> cols = menu.getColumns(choices);
        genAssignsVars(menu.getName(), "application.lastresult$", cols,
                menu.getGrammars(choices),
                menu.isCollectMark(), menu.isRecordUtterance());

        // Seven fixed fields come first, then one per slot column, each followed by a single
        // space, so a trailing space is left before the closing quote.
        out.print("<submit expr=\"ddmenuchoice\" namelist=\"");
        out.print(menu.getName() + "___value" + " ");
        out.print(menu.getName() + "___confidence" + " ");
        out.print(menu.getName() + "___utterance" + " ");
        out.print(menu.getName() + "___inputmode" + " ");
        out.print(menu.getName() + "___interpretation" + " ");
        out.print(menu.getName() + "___noinputcount" + " ");
        out.print(menu.getName() + "___nomatchcount" + " ");

        iter = cols.iterator();
        while (iter.hasNext()) {
            String slot = (String) iter.next();
            out.print(menu.getName() + "___" + slot + " ");
        }
        out.print("\" "); // close namelist
        out.print(" method=\"post\"");
        // Multipart encoding is requested only when an utterance recording is posted with the
        // result.
        if (menu.isRecordUtterance()) {
            out.print(" enctype=\"multipart/form-data\"");
        }

        out.print("/>");
        out.println("");

        out.println("</block>");
        out.println("</form>");
    }

    /**
     * Generates beginning of link
     * @param link link
     */
    @Override
    public void linkBegin(Link link) {
        // Links, like the other elements that throw below, cannot be expressed in this output;
        // generation stops with a runtime exception at this element.
        throw new SCERuntimeException("Link - is not valid ");
    }

    /**
     * Generates End of link
     * @param link link
     */
    @Override
    public void linkEnd(Link link) {
        throw new SCERuntimeException("Link - is not valid ");
    }

    /**
     * Generates beginning of link post
     * @param link link
     */
    @Override
    public void linkPostBegin(Link link) {
        throw new SCERuntimeException("Link - is not valid ");
    }

    /**
     * Generates end of link post
     * @param link link
     */
    @Override
    public void linkPostEnd(Link link) {
        throw new SCERuntimeException("Link - is not valid ");
    }

    /**
     * Generates beginning of choice
     * @param choice choice
     */
    @Override
    public void choiceBegin(Choice choice) {
        out.print("<choice ");
        // The target must match the form id "choice" plus id written by menuEnd.
        genAttr("next", "#choice" + choice.getId());
        out.println(">");
    }

    /**
     * Generates end of choice
     * @param choice choice
     */
    @Override
    public void choiceEnd(Choice choice) {
        out.println("</choice>");
    }

    /**
     * Generates beginning of grammar
     * @param grammar grammar
     */
    @Override
    public void grammarBegin(Grammar grammar) {
        ServletContext context = mySession.getServlet().getServletContext();
        String cacheValue = context.getInitParameter("grammar-caching");
        if (cacheValue == null) {
            cacheValue = "none";
        }

        if (grammar.isBuiltin()) {
            out.print("<grammar ");
            genAttr("mode", "text");
            genAttr("version", "1.0");
            genAttr("xml:lang", grammar.getRootLanguage());
            String value = "builtin:" + grammar.getBuiltinMode() + "/" + grammar.getType();
            value += "?" + grammar.getOptions();
            genAttr("src", value);

            out.println("/>");
        } else {
            // If getURL fails, urlStr stays null and writeGrammar reports the read error; if only
            // the encoding fails, the raw URL is kept and fetched.
            String urlStr = null;
            try {
                urlStr = grammar.getURL();

                // check the query string for any values
                int index = urlStr.indexOf('?');
                if (index != -1 && !grammar.doNotEncodeQueryString())
                { // found grammar URL and Query String
                    // The pre-increment keeps the '?' in the base part: "g.grxml?x=a b" becomes
                    // "g.grxml?" followed by "x=a+b".
                    String query = urlStr.substring( ++index );
                    urlStr = urlStr.substring(0, index) + encodeQueryString(query);
                }
            } catch (Exception e) {
            }
            // External grammars are inlined: their content is fetched now and copied into the page
            // rather than referenced by URL.
            writeGrammar(urlStr);
        }
    }

    /**
     * Helper method for grammarBegin
     * @param urlStr url
     * @throws java.lang.Exception
     * @return stream
     */
    private InputStream getInputStreamFromURL(String urlStr) throws Exception {
        final String AUTHORIZATION = "Authorization";
        final String BASIC = "Basic";

        // A null or empty URL yields a null stream; the reader built from it in writeGrammar then
        // fails, and that is reported as a grammar read error.
        if (urlStr != null && urlStr.length() > 0) {
            try {
                URL url = new URL(urlStr);

                URLConnection urlConnection = url.openConnection();
            
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
            
                // HTTP Authentication (basic)
                String credentials = (String) mySession.getProperty("___sagemessagebasicauthcredentials");
                if (credentials != null && credentials.length() > 0) {
                    urlConnection.setRequestProperty(AUTHORIZATION, BASIC + " " + credentials);
                }
                // Reads give up after 30000 ms (30 s) without data; no connect timeout is set
                // here.
                urlConnection.setReadTimeout(30000);
                urlConnection.connect();
                return urlConnection.getInputStream();
            } catch (Exception e) {
                // Rethrown unchanged; writeGrammar turns it into a runtime error that names the
                // URL.
                throw e;
            }
        }
        return null;
    }

    /**
     * Helper method for grammarBegin
     * @param urlStr url
     */
    private void writeGrammar(String urlStr) {
        InputStream stream = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            stream = getInputStreamFromURL(urlStr);
            // The grammar is always decoded as UTF-8, whatever encoding the server or its own XML
            // declaration states.
            isr = new InputStreamReader(stream, "UTF-8");
            br = new BufferedReader( isr );
            String line = null;
            do {
                line = br.readLine();

                if (line != null) {
                    // Drops the grammar's XML declaration, since a second declaration inside the
                    // textxml document would not be well-formed. Only a declaration at the very
                    // start of a line is recognised.
                    if (!line.startsWith("<?xm")) {
                        // drop the SRGS namespace and force text mode for voice or DTMF grammars
                        if (line.indexOf("<grammar") != -1) {
                            line = line.replaceFirst("xmlns=\"http://www.w3.org/2001/06/grammar\"", "");
                            line = line.replaceFirst("mode=\"voice\"", "mode=\"text\"");
                            line = line.replaceFirst("mode=\"dtmf\"", "mode=\"text\"");
                        }
                        out.println(line);
                    }
                }
            } while (line != null);
        } catch (Exception e) {
            // Any failure, including a missing stream or a read timeout, is reported with the URL;
            // lines already copied stay in the output.
            mySession.throwRTException("Error Reading Grammar at :" + urlStr, e);
        } finally {
            // Close errors are ignored so they cannot replace the read result; the reader, its
            // wrapper and the stream are closed innermost first.
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Generates end of grammar
     * @param grammar grammar
     */
    @Override
    public void grammarEnd(Grammar grammar) {
    }

    /**
     * Generates beginning of dynamic grammar
     * @param grammar grammar
     */
    @Override
    public void dynamicGrammarBegin(DynamicGrammar grammar) {
        // The dynamic grammar's string form is written as-is, without escaping.
        out.println(grammar.toString());
    }

    /**
     * Generates end of dynamic grammar
     * @param grammar grammar
     */
    @Override
    public void dynamicGrammarEnd(DynamicGrammar grammar) {
    }

    /**
     * Generates beginning of media phrase
     * @param phrase phrase
     */
    @Override
    public void audioMediaPhraseBegin(Phrase phrase) {
        out.print(phrase.getText());
    }

    /**
     * Generates end of media phrase
     * @param phrase phrase
     */
    @Override
    public void audioMediaPhraseEnd(Phrase phrase) {
    }

    /**
     * Generates beginning of phrase
     * @param phrase phrase
     */
    @Override
    public void phraseBegin(Phrase phrase) {
        out.print(phrase.getText());
    }

    /**
     * Generates end of phrase
     * @param phrase phrase
     */
    @Override
    public void phraseEnd(Phrase phrase) {
        // A space separates consecutive phrases.
        out.print(" ");
    }

    /**
     * Generates begin of goto
     * @param goTo goto
     */
    @Override
    public void gotoBegin(Goto goTo) {
        // These markers are set while a field or menu is open and cleared by formEnd and menuEnd;
        // whether either is set decides between a plain goto and a submit.
        String nmniVarName = (String) mySession.getProperty("___sagenomatchnoinputnameinfo");
        String recordUttervarName = (String) mySession.getProperty("___sagerecordutterancenameinfo");
        // first check to see if they expect to send variables with this goto
        if (goTo.getExpressionList() == null && recordUttervarName == null && nmniVarName == null) {
            // if not just generate a regular goto
            out.print("<goto ");
            genAttr("next", getNextUrl(goTo.getNext()));
            out.println("/>");
        } else {
            // Generate a submit
            Submit submit = new Submit(goTo.getNext());
            // The submit is always a multipart POST. A set recording marker only forces this
            // branch; it adds no variable of its own to the list.
            submit.setEncodingType("multipart/form-data");
            submit.setPost(true);

            if (goTo.getExpressionList() != null) {
                for (CaptureExpression expression : goTo.getExpressionList()) {
                    submit.addToSubmitList(expression.getSubmitName());
                }
            }

            if(nmniVarName != null){
                // Counters are copied into the variables declared by genVars just before posting,
                // so the server sees the counts at the time of the goto.
                out.println("<assign name=\"" + (nmniVarName + "___noinputcount") + "\" " + "expr=\"" + "_jaltatiaNoinputCounter" + "\"/>");
                out.println("<assign name=\"" + (nmniVarName + "___nomatchcount") + "\" " + "expr=\"" + "_jaltatiaNomatchCounter" + "\"/>");
                
                submit.addToSubmitList(nmniVarName + "___noinputcount");
                submit.addToSubmitList(nmniVarName + "___nomatchcount");
            }
            
            submit.generate(this);
        }
    }

    /**
     * Generates end of goto
     * @param goTo goto
     */
    @Override
    public void gotoEnd(Goto goTo) {
    }

    /**
     * Common code for begin of prompt
     * @param prompt prompt
     * @param count count of prompt
     * @param isRandomized is random
     * @param iteration current iteration
     * @param isSingle is this a single prompt
     */
    public void promptBeginStd(Prompt prompt, int count, boolean isRandomized, int iteration, boolean isSingle) {
        // Randomized prompts get a cond against their selector variable, other multi-level prompts
        // a count, and a single prompt neither. A null prompt is accepted by promptBegin but only
        // works when not randomized, since the cond needs its name.
        out.print("<prompt");
        if (isRandomized) {
            // With name "p" and iteration 2 this writes cond="p == 2".
            genAttr("cond", "" + prompt.getName() + " == " + iteration);
        } else if (!isSingle) {
            genAttr("count", Integer.toString(count));
        }
        out.println(">");
    }

    /**
     * Generates begin of prompt
     * @param prompt prompt
     * @param count count of prompt
     * @param isRandomized is random
     * @param iteration current iteration
     * @param isSingle is single
     */
    @Override
    public void promptBegin(IRuntimePrompt prompt, int count, boolean isRandomized, int iteration, boolean isSingle) {
        // Only Prompt or null is handled; any other prompt type is reported as not implemented.
        if ((prompt instanceof Prompt) || (prompt == null)) {
            promptBeginStd((Prompt) prompt, count, isRandomized, iteration, isSingle);
        } else {

            mySession.throwRTException("Prompt type not implemented");
        }
    }

    /**
     * Generates begin of prompt
     * @param prompt prompt
     * @param count count of prompt
     * @param isSingle is single
     */
    @Override
    public void promptBegin(IRuntimePrompt prompt, int count, boolean isSingle) {
        if ((prompt instanceof Prompt) || (prompt == null)) {
            promptBeginStd((Prompt) prompt, count, false, -1, isSingle);
        } else {
            mySession.throwRTException("Prompt type not implemented");
        }
    }

    /**
     * Generates the prompt elements
     * @param promptIn prompt
     * @param count count
     * @param isSingle is single
     * @param forceTag force use of the <prompt> tags
     */
    @Override
    public void promptMiddle(IRuntimePrompt promptIn, int count, boolean isSingle, boolean forceTag) {
        // A null prompt writes nothing, not even the forced tags.
        if (promptIn != null) {
            Prompt prompt = (Prompt) promptIn;
            if (forceTag) {
                out.print("<prompt");
                out.println(">");
            }

            ArrayList list = null;
            // Elements for the given count level, in order; disabled ones are skipped.
            list = prompt.getElements(count);
            for (int i = 0; i < list.size(); i++) {
                PromptElement element = (PromptElement) list.get(i);
                if (element.isEnabled() == false) {
                    continue;
                }
                // Type codes: 1 text, 3 variable, 13 email, 14 SMS, and 15 and 16 written from
                // their text like type 1; the listed others are reported as not implemented, and
                // codes not listed are skipped.
                switch (element.getType()) {
                    case 2:
                    case 9:
                        // phrase or phrase set
                        mySession.throwRTException("Prompt element phrase/phraseset not implemented");
                        break;
                    case 3:
                        // variable
                        out.print("<![CDATA[");
                        Format format = element.getFormats();
                        if (format != null) {
                            // With formats the text goes through generateTextContent, which adds
                            // no line break; without, println ends the CDATA content with one.
                            generateTextContent(element.getFormattedVariableText());
                        } else {
                            out.println(element.getFormattedVariableText());
                        }
                        out.print("]]>");
                        break;
                    case 1:
                        // text
                        out.print("<![CDATA[");
                        generateTextContent(element.getText());
                        out.print("]]>");
                        break;
                    case 4:
                    case 12:
                        mySession.throwRTException("Prompt element audio not implemented");
                        break;
                    case 5:
                        mySession.throwRTException("Prompt element ssml not implemented");
                        break;
                    case 6:
                        mySession.throwRTException("Prompt element ssml not implemented");
                        break;
                    case 7:
                        mySession.throwRTException("Prompt element ssml not implemented");
                        break;
                    case 8:
                        mySession.throwRTException("Prompt element expression not implemented");
                        break;
                    case 10:
                        mySession.throwRTException("Prompt element phrase variable not implemented");
                        break;
                    case 11:
                        mySession.throwRTException("Prompt element media not implemented");
                        break;
                    case 13:
                        ((EmailInfo) element).generate(this);
                        break;
                    case 14:
                        ((SMSInfo) element).generate(this);
                        break;
                    case 15:
                        out.print("<![CDATA[");
                        generateTextContent( element.getText() );
                        out.print("]]>");
                        break;
                    case 16:
                        out.print("<![CDATA[");
                        generateTextContent( element.getText() );
                        out.print("]]>");
                        break;
                }
            }
            // getTreatAsReply must not return null; when it is "true" in any case, the original
            // message is quoted after the prompt text.
            if (prompt.getTreatAsReply().equalsIgnoreCase("true")) {
                out.print("<![CDATA[");
                out.print(addOriginalMessagetoReply());
                out.print("]]>");
            }
            if (forceTag) {
                out.println("");
                out.println("</prompt>");
            }
        }
    }
    
    private String addOriginalMessagetoReply() {
        StringBuilder sb = new StringBuilder(new StringBuilder());
        
        // All five message fields must exist in the session, since each lookup result is used
        // directly.
        String originalSubject = mySession.getVariableField("message", "subject").getStringValue();
        String originalFrom = mySession.getVariableField("message", "from").getStringValue();
        String originalTo = mySession.getVariableField("message", "to").getStringValue();
        String originalDate = mySession.getVariableField("message", "arrivaltime").getStringValue();
        String originalContent = mySession.getVariableField("message", "bodycontenttext").getStringValue();
        // Builds lines such as ">From: a" under an ">-----Original Message-----" header; only the
        // first line of the body gets the "> " prefix.
        sb.append('\n');
        sb.append(">-----Original Message-----");
        sb.append('\n');
        sb.append(">From: " + originalFrom);
        sb.append('\n');
        sb.append(">Sent: " + originalDate);
        sb.append('\n');
        sb.append(">To: " + originalTo);
        sb.append('\n');
        sb.append(">Subject: " + originalSubject);
        sb.append('\n');
        sb.append(">");
        sb.append('\n');
        sb.append("> " + originalContent);
        
        return sb.toString();
    }

    /**
     * Generates end of prompt
     * @param prompt prompt
     * @param count count
     * @param isSingle is single
     */
    @Override
    public void promptEnd(IRuntimePrompt prompt, int count, boolean isSingle) {
        // Pairs with promptBegin; the line break ends the inline CDATA content.
        out.println("");
        out.println("</prompt>");
    }

    /**
     * Randomizes prompts
     * @param prompt prompt
     */
    @Override
    public void promptRandomize(IRuntimePrompt prompt) {
        // The selector is declared here only when no menu or field has already run a pregen on
        // this generator.
        if (!didPromptPregen) {
            ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
            prompts.add(prompt);
            promptPreGen(prompts);
        }
        // Each level gets its own prompt guarded by its 1-based position: levels {1, 3, 5} give
        // prompts with counts 1, 3 and 5 and conditions == 1, == 2 and == 3.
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
     * Declares, rather than assigns, copies of the global counters under the given name and adds
     * them to the submit, so the handler posts the counts current when it fired.
     */
    private void genRootAssigns(Submit submit, String name) {
        out.println("<var name=\"" + 
            (name + "___noinputcount") + 
                "\"" + " expr=\"" + "_jaltatiaNoinputCounter" + "\"/>");
        out.println("<var name=\"" + 
            (name + "___nomatchcount") + 
                "\"" + " expr=\"" + "_jaltatiaNomatchCounter" + "\"/>");

        submit.addToSubmitList(name + "___noinputcount");
        submit.addToSubmitList(name + "___nomatchcount");
    }

    /**
     * Generates begin of handler
     * @param handler handler
     */
    @Override
    public void handlerBegin(Handler handler) {
        out.println("<catch" + " " + "event=\"" + handler.getType() + "\">");

        // Only a handler without its own submit gets one to its next target, with counter copies
        // under the fixed prefix below; a preset submit is left unchanged.
        if (handler.getSubmitObject() == null) {
            Submit submit = new Submit(handler.getNext());
            handler.setSubmitObject(submit);
            handler.setSubmit(true);

            genRootAssigns(submit, "avayadonotsave");
        }
    }

    /**
     * Generates end of handler
     * @param handler handler
     */
    @Override
    public void handlerEnd(Handler handler) {
        out.println("</catch>");
    }

    /**
     * Generates begin of a root
     * @param root root
     */
    @Override
    public void rootBegin(Root root) {
        // Exit variables are declared here as well; both counters start at 0 and are raised only
        // by the assigns that eventBegin writes.
        generateExitInfo();
        
        // no match and no input counters, so the counts match those of submit based systems
        out.println("<var name=\"" + "_jaltatiaNoinputCounter" + "\" " + "expr=\"" + 0 + "\"/>");
        out.println("<var name=\"" + "_jaltatiaNomatchCounter" + "\" " + "expr=\"" + 0 + "\"/>");
    }

    /**
     * Generates end of a root
     * @param root root
     */
    @Override
    public void rootEnd(Root root) {
        out.println("<meta name=\"marker\" content=\"Jaltatia Aura Orchestration Designer Root End\"/>");
    }

    /**
     * Generates begin of a property
     * @param property property
     */
    @Override
    public void propertyBegin(Property property) {
        String value;

        // fetchtimeout is never resolved as a variable; its configured value is used outside
        // debug.
        if (property.getName().equals("fetchtimeout")) {
            // when running in debug use a fetch timeout of one hour
            if (mySession.isRunInDebug()) {
                value = "3600s";
            } else {
                value = property.getValue();
            }
        } else {
            value = property.getValue();

            // For other properties the variable flag means the value names a session variable,
            // whose current value is written instead.
            if (property.isVariable()) {
                value = getVariable(value);
            }
        }
        out.print("<property");
        genAttr("name", property.getName());
        genAttr("value", value);
        out.println(" />");
    }

    /**
     * Generates end of a property
     * @param property property
     */
    @Override
    public void propertyEnd(Property property) {
    }

    /**
     * Generates the begin for a block
     */
    @Override
    public void blockBegin()  {
        out.println("<block>");
    }

    /**
     * Generates the end for a block
     */
    @Override
    public void blockEnd() {
        out.println("</block>");
    }

    /**
     * Generates begin of a disconnect
     * @param disconnect disconnect
     * @param outParams out parameters
     */
    @Override
    public void disconnectBegin(Disconnect disconnect, Collection outParams) {
        throw new SCERuntimeException("Disconnect - is not valid ");
    }

    /**
     * Generates end of a disconnect
     * @param disconnect disconnect
     */
    @Override
    public void disconnectEnd(Disconnect disconnect) {
        throw new SCERuntimeException("Disconnect - is not valid ");
    }

    /**
     * Declares the per-item result variables: seven fixed ones, one per slot column, and one per
     * enabled grammar. The counters start as the string '0', not the number 0.
     */
    private void genVars(String name, int nBest, Collection<String> colNames, Collection<IRuntimeGrammar> grammars, boolean isMark, boolean isRecording) {
        out.println("<var" + " " + "name=\"" + (name + "___value") + "\"/>");
        out.println("<var" + " " + "name=\"" + (name + "___confidence") + "\"/>");
        out.println("<var" + " " + "name=\"" + (name + "___utterance") + "\"/>");
        out.println("<var" + " " + "name=\"" + (name + "___inputmode") + "\"/>");
        out.println("<var" + " " + "name=\"" + (name + "___interpretation") + "\" expr=\"'undefined'\"/>");
        out.println("<var" + " " + "name=\"" + (name + "___noinputcount") + "\" expr=\"'" + "0\'\"/>");
        out.println("<var" + " " + "name=\"" + (name + "___nomatchcount") + "\" expr=\"'" + "0\'\"/>");

        Iterator iter = colNames.iterator();
        while (iter.hasNext()) {
            String slot = (String) iter.next();
            out.println("<var" + " " + "name=\"" + name + "___" + slot + "\"/>");
        }

        iter = grammars.iterator();
        
        while (iter.hasNext()) {
            IRuntimeGrammar gram = (IRuntimeGrammar) iter.next();
            if (gram.isEnabled()) {
                // The name comes from the grammar's class simple name, so two enabled grammars of
                // the same class produce the same variable name.
                out.println("<var name=\"" + "graminterp___" + gram.getClass().getSimpleName() + "\" " + "expr=\"'undefined'\"/>");
            }
        }
    }

    /**
     * Generates begin of a field
     * @param field field
     * @param prompts prompts
     */
    @Override
    public void fieldBegin(Field field, Collection prompts) {
        if (field.isRecordUtterance()) {
            mySession.setProperty("___sagerecordutterancenameinfo", field.getName());
        }

        mySession.setProperty("___sagenomatchnoinputnameinfo", field.getName());

        promptPreGen(prompts);
        genVars(field.getName(), field.getNBest(), field.getUniqueColNames(),
                field.getGrammars(), field.isCaptureMark(), field.isRecordUtterance());

        out.print("<field");
        genAttr("name", field.getName());
        genAttr("target", field.getRecognitionTarget());
        out.println(">");
    }

    private void genAssignsVars(String name, String varName, Collection<String> uniqueColNames, Collection<IRuntimeGrammar> grammars, boolean isMarking, boolean isRecordUtterance) {
        // getInterp joins the interpretation with nextword and remainder using the platform's
        // collection separator, only when nextword is non-empty. With separator "," it gives
        // "pizza,large,now" for interpretation "pizza", nextword "large" and remainder "now"; with
        // an empty nextword just "pizza".
        out.println("<script>");
        out.println("    function getInterp() {");
        out.println("        var result = " + varName + ".interpretation;");
        out.println("        if ( " + varName + ".nextword != '') {");
        out.println("            result += '" + mySession.getPlatformSettings().getCollectionSeparator() + "' +  " + varName + ".nextword;");
        out.println("            result += '" + mySession.getPlatformSettings().getCollectionSeparator() + "' +  " + varName + ".remainder;");
        out.println("        }");
        out.println("        return result;");
        out.println("    }");
        out.println("</script>");

        // With slot columns the shadow fields and each slot are read from varName
        // (application.lastresult$ for menus); without them, from the item named by name itself.
        if (uniqueColNames != null && uniqueColNames.size() > 0) {
            out.println("<assign" + " " + "name=\"" + name + "___confidence" + "\" " + "expr=\"" + varName + "." + "confidence" + "\"/>");
            out.println("<assign" + " " + "name=\"" + name + "___utterance" + "\" " + "expr=\"" + varName + "." + "utterance" + "\"/>");
            out.println("<assign" + " " + "name=\"" + name + "___inputmode" + "\" " + "expr=\"" + varName + "." + "inputmode" + "\"/>");
            out.println("<assign" + " " + "name=\"" + name + "___interpretation" + "\" " + "expr=\"getInterp()\"/>");
            Iterator iter = uniqueColNames.iterator();
            while (iter.hasNext()) {
                String slot = (String) iter.next();
                out.println("<assign" + " " + "name=\"" + name + "___" + slot + "\" " + "expr=\"" + varName + "." + "interpretation" + "." + slot + "\"/>");
            }
        } else {
            out.println("<assign" + " " + "name=\"" + name + "___confidence" + "\" " + "expr=\"" + name + "." + "confidence" + "\"/>");
            out.println("<assign" + " " + "name=\"" + name + "___utterance" + "\" " + "expr=\"" + name + "." + "utterance" + "\"/>");
            out.println("<assign" + " " + "name=\"" + name + "___inputmode" + "\" " + "expr=\"" + name + "." + "inputmode" + "\"/>");
            out.println("<assign" + " " + "name=\"" + name + "___interpretation" + "\"  " + "expr=\"getInterp()\"/>");
        }

        // Must follow the interpretation assignment, since value copies it.
        out.println("<assign" + " " + "name=\"" + name + "___value" + "\"" + " " + "expr=\"" + name + "___interpretation" + "\"/>");
        // The posted counts are the global ones kept by eventBegin, not per-item counts.
        out.println("<assign" + " " + "name=\"" + name + "___noinputcount" + "\"" + " " + "expr=\"" + "_jaltatiaNoinputCounter" + "\"/>");
        out.println("<assign" + " " + "name=\"" + name + "___nomatchcount" + "\"" + " " + "expr=\"" + "_jaltatiaNomatchCounter" + "\"/>");
    }

    /**
     * Generates end of a field
     * @param field field
     */
    @Override
    public void fieldEnd(Field field) {
        // Result copying runs inside filled, so the variables are set only after a recognition
        // fills the field.
        out.println("<filled>");

        genAssignsVars(field.getName(), field.getName(), field.getUniqueColNames(), field.getGrammars(), field.isCaptureMark(), field.isRecordUtterance());

        out.print("</filled>");
        out.println("");
        out.println("</field>");
    }

    /**
     * Generates begin of a submit
     * @param submit submit
     * @param submitList list of variables to submit
     */
    @Override
    public void submitBegin(Submit submit, Collection submitList) {
        out.print("<submit");
        genAttr("next", getNextUrl(submit.getNext()));

        // namelist, method and enctype are written only for a non-empty list; an empty list gives
        // a submit with just next.
        if (!submitList.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            Iterator iter = submitList.iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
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

    /**
     * Generates end of a submit
     * @param submit submit
     */
    @Override
    public void submitEnd(Submit submit) {
    }

    /**
     * Generates beginning of a platform object
     * @param platformObject platform object
     * @param prompts prompts
     */
    @Override
    public void platformObjectBegin(PlatformObject platformObject, Collection prompts) {
        throw new SCERuntimeException("Platform Object - is not valid ");
    }

    /**
     * Generates end of a platform object
     * @param platformObject platform object
     */
    @Override
    public void platformObjectEnd(PlatformObject platformObject) {
        throw new SCERuntimeException("Platform Object - is not valid ");
    }

    /**
     * Generates beginning of a record
     * @param record record
     * @param prompts prompts
     */
    @Override
    public void recordBegin(Record record, Collection prompts) {
        throw new SCERuntimeException("Record - is not valid ");
    }

    /**
     * Generates end of a record
     * @param record record
     */
    @Override
    public void recordEnd(Record record) {
        throw new SCERuntimeException("Record - is not valid ");
    }

    /**
     * Generates beginning of a transfer
     * @param transfer transfer
     * @param prompts prompts
     */
    @Override
    public void transferBegin(Transfer transfer, Collection prompts) {
        throw new SCERuntimeException("Transfer - is not valid ");
    }

    /**
     * Generates end of a transfer
     * @param transfer transfer
     */
    @Override
    public void transferEnd(Transfer transfer) {
        throw new SCERuntimeException("Transfer - is not valid ");
    }

    /**
     * Generates beginning of an event
     * @param event event
     * @param count count
     * @param isSingle is single
     */
    @Override
    public void eventBegin(Event event, int count, boolean isSingle) {
        out.print("<catch");
        String eventType = event.getType();

        genAttr("event", eventType);
        // The count attribute is left out when this is the only handler for the event.
        if (!isSingle) {
            genAttr("count", Integer.toString(count));
        }
        out.println(">");
        
        // count no matches, so the counter matches the value of submit based systems
        if (eventType.indexOf("nomatch") != -1) {
            out.println("<assign name=\"" + "_jaltatiaNomatchCounter" + "\" " +
                    "expr=\"" + "_jaltatiaNomatchCounter" + " + 1\"/>");
        }

        // count no inputs, so the counter matches the value of submit based systems
        if (eventType.indexOf("noinput") != -1) {
            out.println("<assign name=\"" + "_jaltatiaNoinputCounter" + "\" " +
                    "expr=\"" + "_jaltatiaNoinputCounter" + " + 1\"/>");
        }
    }

    /**
     * Generates middle of an event
     * @param event event
     */
    @Override
    public void eventMiddle(Event event) {
    }

    /**
     * Generates end of an event
     * @param event event
     */
    @Override
    public void eventEnd(Event event) {
        out.println("</catch>");
    }

    /**
     * Generates beginning of a mixed initiative form
     * @param form form
     */
    @Override
    public void mixedInitiativeFormBegin(MixedInitiativeForm form) {
        throw new SCERuntimeException("Mixed Initiative Form - is not valid ");
    }

    /**
     * Generates end of a mixed initiative form
     * @param Form form
     */
    @Override
    public void mixedInitiativeFormEnd(MixedInitiativeForm Form) {
        throw new SCERuntimeException("Mixex Initiative Form - is not valid ");
    }

    /**
     * Generates the message for a programm error
     * @param message message
     * @param e throwable
     */
    @Override
    public void programmErrorBegin(String message, Throwable e) {
        StringBuffer buf = new StringBuffer();
        buf.append(message);
        buf.append(", ");
        String exceptionStr = e.toString();
        // Everything from the "**** Root Cause" marker on is dropped from the message.
        int index = exceptionStr.indexOf("**** Root Cause");
        if (index != -1) {
            buf.append(exceptionStr.substring(0, index));
        } else {
            buf.append(exceptionStr);
        }

        out.println("<form>");
        out.println("<block>");
        out.println("<throw ");
        // The event name is error.runtime. followed by the exception's canonical class name, e.g.
        // error.runtime.java.lang.NullPointerException; a class without a canonical name gives
        // error.runtime.null.
        genAttr("event", "error.runtime." + e.getClass().getCanonicalName());
        genAttr("message", IO.sanitizeString(buf.toString(), "./:?,"));
        out.println("/>");
        out.println("</block>");
        out.println("</form>");
    }

    /**
     * Generates the end of a programm error
     * @param message message
     * @param e throwable
     */
    @Override
    public void programmErrorEnd(String message, Throwable e) {
        try {
            boolean foundHandler = false;
            Root root = (Root) FlowFinder.getFlowFinder(mySession.getCurrentLanguage()).getInstance(mySession.getCurrentRootDoc());
            Collection events = root.getEvents(mySession);
            Iterator iter = events.iterator();
            while (iter.hasNext()) {
                Event handler = (Event) iter.next();
                // A handler counts if its type is "error" or "." in any case, or starts with
                // "error.runtime"; the loop keeps going after a match.
                if (handler.getType().equalsIgnoreCase("error") || handler.getType().toLowerCase().startsWith("error.runtime") ||
                        handler.getType().equalsIgnoreCase(".")) {
                    foundHandler = true;
                }
            }

            // check if the error was uncaught
            if (!foundHandler) {
                boolean rootInline = mySession.getRuntimePropertyEnabled("xmlrootinline");
                // Only without a termination URL: an inline root starts the exit timer, otherwise
                // the session is marked for removal.
                if (!mySession.isTerminationURLEnabled()) {
                    if (rootInline) {
                        mySession.setExitTimer();
                    } else {
                        mySession.setRemoveSessionPending();
                    }
                }
            }
        } catch (Exception ex) {
            // Failures while checking are printed and not rethrown, so this step never raises a
            // second error during error output.
            ex.printStackTrace();
        }
    }

    /**
     * Generates beginning of a throw
     * @param event throw
     */
    @Override
    public void throwBegin(Throw event) {
        out.print("    <throw");
        genAttr("event", event.getName());
        genAttr("message", event.getMessageValue(getMySession()));
        out.println("/>");
    }

    /**
     * Generates end of a throw
     * @param event throw
     */
    @Override
    public void throwEnd(Throw event) {
    }

    /**
     * Two passes: the first marks whole complex variables (mode 3 with no field name), so the
     * second writes a call to get plus the parameter name instead of a quoted value.
     */
    private void genOutParmaVars(Collection outParams, boolean isLast) {
        Iterator iter = outParams.iterator();
        while (iter.hasNext()) {
            Parameter param = (Parameter) iter.next();
            // variable parameter
            if (param.getMode() == 3) {
                VariableName varName = new VariableName(param.getValue());
                IVariable var = mySession.getVariable(varName.getVarName());
                if (var.isComplexVariable() && varName.getFieldName() == null) {
                    param.setComplex(true);
                }
            }
        }

        Iterator paramIter = outParams.iterator();
        while (paramIter.hasNext()) {
            Parameter param = (Parameter) paramIter.next();
            out.print("<var");
            genAttr("name", param.getName(), true);

            // Mode 1 text and resolved mode 3 variables are written as escaped single-quoted
            // literals, mode 2 expressions raw; any other mode gives a var without expr.
            if (param.getMode() == 1) { // text
                genAttr("expr", "'" + XML.xmlEscapeString(param.getValue()) + "'", true);
            } else if (param.getMode() == 3) { // variable
                if (param.isComplex()) {
                    genAttr("expr", "get" + param.getName() + "()", true);
                } else {
                    genAttr("expr", "'" + XML.xmlEscapeString(getVariable(param.getValue())) + "'", true);
                }
            } else if (param.getMode() == 2) { // expression
                genAttr("expr", param.getValue(), true);
            }
            out.println("/>");
        }
    }

    /**
     * Generates the beginning of a return
     * @param complete return
     * @param isLast is this the last return
     * @param outParams out parameters
     */
    @Override
    public void completeBegin(Return complete, boolean isLast, Collection outParams) {
        // generate the parameters for this return
        if (outParams != null) {
            // Out parameters are declared before the exit parameters are appended below, so the
            // seven exit variables, which begin declares through generateExitInfo, are not
            // declared a second time.
            genOutParmaVars(outParams, isLast);
        }

        if (isLast) {
            out.print("<exit");
            if (outParams == null) {
                outParams = new ArrayList();
            }
            // These are added to the caller's collection itself, so the caller sees seven more
            // entries after this call. Their empty values are never written, since the out
            // parameter vars were already generated above.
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
        // Names are joined with single spaces; an empty non-null collection on a return writes an
        // empty namelist.
        if (outParams != null) {
            StringBuffer sb = new StringBuffer();
            Iterator iter = outParams.iterator();
            while (iter.hasNext()) {
                Parameter param = (Parameter) iter.next();
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(param.getName());
            }
            genAttr("namelist", sb.toString());
        }
        out.println("/>");
    }

    /**
     * Generates the end of a return
     * @param complete return
     * @param isLast is this the last return
     */
    @Override
    public void completeEnd(Return complete, boolean isLast) {
    }

    /**
     * Generates the beginning of a entry
     * @param entry entry
     * @param isInitialApp is this the intitial app
     */
    @Override
    public void entryBegin(Entry entry, boolean isInitialApp) {
    }

    /**
     * Generates the ending of a entry
     * @param entry entry
     * @param isInitialApp is this the intitial app
     */
    @Override
    public void entryEnd(Entry entry, boolean isInitialApp) {
    }

    /**
     * Generates the beginning of a invocation
     * @param invoke invoke
     * @param inParams input parameters
     * @param outParams output parameters
     */
    @Override
    public void invocationBegin(Invoke invoke, Collection inParams, Collection outParams) {
    }

    /**
     * Generates the end of a invocation
     * @param invoke invoke
     */
    @Override
    public void invocationEnd(Invoke invoke) {
    }

    /**
     * Appends the passed text to the textxml output
     * @param txt text
     */
    protected void generateTextContent(String txt) {
        out.print(txt);
    }

    /**
     * Appends the passed expr to the textxml output
     * @param expr expression
     * @param fmt format
     */
    protected void generateExpressionContent(String expr, String fmt) {
        // Only the format "audio" gives an audio element; any other or null format gives a value
        // element.
        if (fmt != null && fmt.equals("audio")) {
            out.println("<audio expr= \"" + expr + "\"/>");
        } else {
            out.println("<value expr= \"" + expr + "\"/>");
        }
    }

    /**
     * Appends the text inside the PromptElement to the textxml output enclosed in <>s
     * @param element prompt element
     */
    protected void generateXMLTagBegin(PromptElement element) {
        // Tags whose text starts with "mark" are written only when the platform's VXML setting is
        // exactly "2.1"; begin, end and full tags use the same test so they stay balanced.
        if (element.getText().startsWith("mark")) {
            if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
                out.print("<" + element.getText() + getValues(element) + ">");
            }
        } else {
            out.print("<" + element.getText() + getValues(element) + ">");
        }
    }

    /**
     * Appends the text inside the PromptElement to the textxml output enclosed in <>s
     * @param element prompt element
     */
    protected void generateXMLTagEnd(PromptElement element) {
        if (element.getText().startsWith("mark")) {
            if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
                out.print("</" + element.getText() + ">");
            }
        } else {
            out.print("</" + element.getText() + ">");
        }
    }

    /**
     * Appends the text inside the PromptElement to the textxml output enclosed in <>s
     * @param element prompt element
     */
    protected void generateXMLTagFull(PromptElement element) {
        if (element.getText().startsWith("mark")) {
            if (mySession.getPlatformSettings().getVxml().equals("2.1")) {
                out.print("<" + element.getText() + getValues(element) + "/>");
            }
        } else {
            out.print("<" + element.getText() + getValues(element) + "/>");
        }
    }

    /**
     * Returns values for a prompt element formats
     * @param element prompt element
     * @return values
     */
    protected String getValues(PromptElement element) {
        Format format = element.getFormats();
        String values = "";
        if (format != null) {
            Iterator iter = format.iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                // Attribute values are written unescaped: key "rate" with value "slow" adds '
                // rate="slow"'.
                values += " " + key + "=\"" + format.get(key) + "\"";
            }
        }
        return values;
    }

    private void generateExitBlock(String formName) {
        out.print("<form");
        genAttr("id", formName);
        out.println(">");
        out.println("<block>");

        out.print("    <goto ");
        // Jumps to the default exit handler page with the session id; if any event is raised on
        // the way, the catch-all below exits with the seven exit variables instead.
        genAttr("next", getNextUrl("JaltatiaDefaultExitHandler"));
        out.println("/>");

        out.println("</block>");
        out.println("<catch event=\".\">");
        out.println("    <exit namelist=\"_jaltatiaExitReason _jaltatiaExitInfo1 _jaltatiaExitInfo2 _jaltatiaExitCustomerId _jaltatiaExitPreferredPath _jaltatiaExitTopic _jaltatiaExitParentId\"/>");
        out.println("</catch> ");
        out.println("</form>");
    }

    /**
     * Generates the begin of a return error
     * @param returnError return error
     * @param throwItem throw item
     * @param isLast is this the last item
     * @param isPostGen is this a postgen
     */
    @Override
    public void returnErrorBegin(ReturnError returnError, Throw throwItem, boolean isLast, boolean isPostGen) {
        throw new SCERuntimeException("Return Error - is not valid ");
    }

    /**
     * Generates the end of a return error
     * @param returnError return error
     * @param throwItem throw item
     * @param isLast is this the last item
     * @param isPostGen is this a postgen
     */
    @Override
    public void returnErrorEnd(ReturnError returnError, Throw throwItem, boolean isLast, boolean isPostGen) {
        throw new SCERuntimeException("Return Error - is not valid ");
    }

    /**
     * Generates the begin of a exit action
     * @param exitAction exit action
     * @param isPostGen is this a postgen
     */
    @Override
    public void exitActionBegin(ExitAction exitAction, boolean isPostGen) {
        // Outside postgen only a jump to the exit form is written; with postgen the form itself is
        // written, so both rely on the same form name.
        if (!isPostGen) {
            out.print("<goto ");
            genAttr("next", "#" + exitAction.getFormName());
            out.println("/>");
        } else {
            generateExitBlock(exitAction.getFormName());
        }
    }

    /**
     * Generates the end of a exit action
     * @param exitAction exit action
     * @param isPostGen is this a postgen
     */
    @Override
    public void exitActionEnd(ExitAction exitAction, boolean isPostGen) {
    }

    /**
     * Generates the begin of a capture expression
     * @param captureExpression capture expression
     */
    @Override
    public void captureExpressionBegin(CaptureExpression captureExpression) {
        // Declares the captured value under its submit name, the same name gotoBegin adds to the
        // submit list.
        out.println("<var name=\"" + captureExpression.getSubmitName() + "\" " + "expr=\"" + captureExpression.getExpression() + "\"/>");
    }

    /**
     * Generates the end of a capture expression
     * @param captureExpression capture expression
     */
    @Override
    public void captureExpressionEnd(CaptureExpression captureExpression) {
    }

    /**
     * Generates the begin of a transfer on error
     * @param transferOE transfer on error
     * @param prompts prompts
     * @param isPostGen is this a postgen
     */
    @Override
    public void transferOnErrorBegin(TransferOnError transferOE, Collection prompts, boolean isPostGen) {
        throw new SCERuntimeException("Transfer On Error - is not valid ");
    }

    /**
     * Generates the end of a transfer on error
     * @param transferOE transfer on error
     * @param isPostGen is this a postgen
     */
    @Override
    public void transferOnErrorEnd(TransferOnError transferOE, boolean isPostGen) {
        throw new SCERuntimeException("Transfer On Error - is not valid ");
    }

    /**
     * Generates the begin for a media paragraph
     * @param mediaPar media paragraph
     */
    @Override
    public void mediaParBegin(MediaPar mediaPar) {
        throw new SCERuntimeException("Media Parasgraph - is not valid ");
    }

    /**
     * Generates the begin for a media sequence
     * @param mediaSeq media sequence
     */
    @Override
    public void mediaSeqBegin(MediaSeq mediaSeq) {
        throw new SCERuntimeException("Media Sequence - is not valid ");
    }

    /**
     * Generates the End for a media paragraph
     * @param mediaPar media paragraph
     */
    @Override
    public void mediaParEnd(MediaPar mediaPar) {
        throw new SCERuntimeException("Media Paragraph - is not valid ");
    }

    /**
     * Generates the end for a media sequence
     * @param mediaSeq media sequence
     */
    @Override
    public void mediaSeqEnd(MediaSeq mediaSeq) {
        throw new SCERuntimeException("Media Sequence - is not valid ");
    }

    /**
     * Generates the begin for a media region
     * @param mediaRegion media region
     */
    @Override
    public void mediaRegionBegin(MediaRegion mediaRegion) {
        throw new SCERuntimeException("Media Region - is not valid ");
    }

    /**
     * Generates the begin for a SMILFile
     * @param smilLink SMIL Link
     */
    @Override
    public void SMILLinkBegin(SMILLink smilLink) {
        throw new SCERuntimeException("SMIL Link - is not valid ");
    }

    /**
     * Generates the begin for a media page
     * @param mediaPage media page
     */
    @Override
    public void mediaPageBegin(MediaPage mediaPage) {
        throw new SCERuntimeException("Media Page - is not valid ");
    }

    /**
     * Generates the ending for a media page
     * @param transfer media page
     */
    @Override
    public void mediaPageEnd(MediaPage transfer) {
        throw new SCERuntimeException("Media Page - is not valid ");
    }

    /**
     * Generates the begin for a media
     * @param mediaInfo media
     */
    @Override
    public void mediaBegin(MediaInfo mediaInfo) {
        throw new SCERuntimeException("Media - is not valid ");
    }

    /**
     * Generates the begin for a media textblock
     * @param mediaTextBlock media textblock
     */
    @Override
    public void mediaTextBlockBegin(MediaTextBlock mediaTextBlock) {
        throw new SCERuntimeException("Media Text Block - is not valid ");
    }

    /**
     * Generates the ending for a media textblock
     * @param mediaTextBlock media textblock
     */
    @Override
    public void mediaTextBlockEnd(MediaTextBlock mediaTextBlock) {
        throw new SCERuntimeException("Media Text Block - is not valid ");
    }

    /**
     * Generates the begin for a media text
     * @param mediaText media text
     */
    @Override
    public void mediaTextBegin(MediaText mediaText) {
        throw new SCERuntimeException("Media Text - is not valid ");
    }

    /**
     * Generates the begin for a coordinate paragraph
     * @param coordinationPar coordinate paragraph
     */
    @Override
    public void coordinationParBegin(CoordinationPar coordinationPar) {
        throw new SCERuntimeException("Coordinate Paragraph - is not valid ");
    }

    /**
     * Generates the ending for a coordinate paragraph
     * @param coordinationPar coordinate paragraph
     */
    @Override
    public void coordinationParEnd(CoordinationPar coordinationPar) {
        throw new SCERuntimeException("Coordinate Paragraph - is not valid ");
    }

    /**
     * Generates the begin for a coordinate sequence
     * @param coordinationSeq coordinate sequence
     */
    @Override
    public void coordinationSeqBegin(CoordinationSeq coordinationSeq) {
        throw new SCERuntimeException("Coordinate Sequence - is not valid ");
    }

    /**
     * Generates the ending for a coordinate sequence
     * @param coordinationSeq coordinate sequence
     */
    @Override
    public void coordinationSeqEnd(CoordinationSeq coordinationSeq) {
        throw new SCERuntimeException("Coordinate Sequence - is not valid ");
    }

    /**
     * Generates the begin for an email object
     * @param emailInfo email
     */
    @Override
    public void emailBegin(EmailInfo emailInfo) {
        Email email = emailInfo.getEmailObject();

        // Body and attachment URLs are written as-is; each attachment starts on its own line.
        out.print("<![CDATA[" + email.getEmailBody() + "]]>");
        for (Email.EmailAttachment attachment : email.getEmailAttachments()) {
            out.println();
            out.print("<attach" + " " + "src" + "=\"");
            out.print(attachment.getURL(mySession));
            out.print("\"/>");
        }
    }

    /**
     * Generates the begin for an sms object
     * @param smsInfo sms
     */
    @Override
    public void smsBegin(SMSInfo smsInfo) {
        SMS sms = smsInfo.getSMSObject();

        out.print("<![CDATA[" + sms.getSMSMessage() + "]]>");
    }

    /**
     * Generates the begin of initial
     * @param initial initial
     */
    @Override
    public void initialBegin(Initial initial) {
    }

    /**
     * Generates the end of initial
     * @param initial initial
     */
    @Override
    public void initialEnd(Initial initial) {
    }
}
