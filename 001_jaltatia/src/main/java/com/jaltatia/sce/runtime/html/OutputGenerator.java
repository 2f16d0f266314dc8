/*
 * Renders the runtime's dialog elements as an HTML page that a person can step through in a web
 * browser in place of a voice browser. Each Begin/End callback prints the markup for one element
 * to the inherited out writer, and nested pieces such as phrases, prompt audio and media regions
 * are rendered by calling their generate(this) back into this generator. Forms, menus, fields and
 * transfers become POST forms whose target URLs carry the session id through getNextUrl. SRGS
 * grammars are parsed into select lists, and generated JavaScript (setAction, assignMenuFields,
 * assignFields, changeFormAction) copies the chosen utterance, interpretation and input mode into
 * hidden fields named after the field or menu before submit. begin opens the page and end closes
 * it, with each element's Begin printing its opening markup before its End.
 */
package com.jaltatia.sce.runtime.html;

import com.jaltatia.ade.common.utils.xml.XML;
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
import com.jaltatia.sce.runtime.IOutputGenerator;
import com.jaltatia.sce.runtime.IRuntimeGrammar;
import com.jaltatia.sce.runtime.IRuntimePrompt;
import com.jaltatia.sce.runtime.Initial;
import com.jaltatia.sce.runtime.Invoke;
import com.jaltatia.sce.runtime.Link;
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
import com.jaltatia.sce.runtime.SMS;
import com.jaltatia.sce.runtime.SMSInfo;
import com.jaltatia.sce.runtime.SessionVarField;
import com.jaltatia.sce.runtime.Submit;
import com.jaltatia.sce.runtime.Throw;
import com.jaltatia.sce.runtime.Transfer;
import com.jaltatia.sce.runtime.TransferOnError;
import com.jaltatia.sce.runtime.internal.IconFinder;
import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * HTML flavour of the runtime output generator: it overrides each element callback of the base
 * generator to print browser markup, and it shares the session (mySession) and writer (out) that
 * the base class holds.
 */
public class OutputGenerator extends com.jaltatia.sce.runtime.OutputGenerator
{

    /**
     * The session supplies the request, variables, temp paths and URLs used by every callback
     * below.
     */
    public OutputGenerator(SCESession mySession)
    {
        super(mySession);
    }

    /**
     * Picks the separator for appending a parameter to next: "&" when next already holds a '?',
     * otherwise "?". For example "Form2?a=1" gets "&" and "Form2" gets "?".
     */
    private String getQSConnector(String next)
    {
        String qsconnector = "?";
        if (next.indexOf('?') != -1) {
            qsconnector = "&";
        }
        return qsconnector;
    }

    /**
     * Builds the URL that a link or form posts to so the session id travels along. With no query
     * string the result is next + "?" or "&" + "___DDSESSIONID=" + the encoded id. With a query
     * string, any "sagecall" part is cut off first. The session parameter is added only if the
     * remaining query lacks it, and the rest of the query is then appended. Example: next "Form2",
     * query "a=1&sagecall=x" becomes "Form2?___DDSESSIONID=<id>&a=1".
     */
    private String getNextUrl(String next)
    {
        StringBuilder builder = new StringBuilder();
        String qs = getMySession().getRequest().getQueryString();
        String sessionName = "___DDSESSIONID";
        if (qs != null) {
            int index = qs.indexOf("sagecall");
            // Cutting at index - 1 also drops the separator just before "sagecall", so a
            // module-call marker from the incoming request is not copied into ordinary next URLs;
            // invocationBegin adds its own.
            if (index != -1) {
                qs = qs.substring(0, index - 1);
            }
            // When the incoming query already carries the session parameter it is passed on as is,
            // so the id is not added twice.
            if (qs.indexOf(sessionName) == -1) {
                builder.append(next);
                builder.append(getQSConnector(next));
                builder.append(sessionName);
                builder.append("=");
                builder.append(mySession.getEncodedSessionId());
                // Avoids a doubled "&" when the trimmed query already starts with one.
                if (qs.startsWith("&")) {
                    builder.append(qs);
                }
                else {
                    builder.append("&");
                    builder.append(qs);
                }
            }
            else {
                builder.append(next);
                builder.append(getQSConnector(next));
                builder.append(qs);
            }
        }
        else {
            builder.append(next);
            builder.append(getQSConnector(next));
            builder.append(sessionName);
            builder.append("=");
            builder.append(mySession.getEncodedSessionId());
        }
        return builder.toString();
    }

    @Override
    public void begin(AppDocument document)
    {
        out.println("<html>");
        out.println("<meta name=\"author\" content=\"Jaltatia Aura Orchestration Designer\"/>");
        out.println("<meta name=\"runtime-version\" content=\"" + RuntimeVersion.getVersion() + "\"/>");
        out.println("<meta name=\"copyright\" content=\"Copyright (c) 2002-2019 Jaltatia\"/>");
        // With auto flush on, the page lists the fetchaudio property as the absolute URL of the
        // session's ddfetchAudio.wav data file, mirroring the property a voice page would set.
        if ((document != null) && (document.getAutoFlush() == true)) {
            URL url = mySession.getFileURL("/data/ddfetchAudio.wav");
            out.println("<b>Property :</b> fetchaudio = " + url.toString());
        }
    }

    /**
     * Closes the element opened by begin, so every page callback must run between the two.
     */
    @Override
    public void end(AppDocument document)
    {
        out.println("</html>");
    }

    @Override
    public void setContentType(HttpServletResponse response)
    {
        // The page is declared as UTF-8 HTML so that non-ASCII prompt text and grammar utterances
        // display correctly.
        response.setContentType("text/html; charset=UTF-8");
    }

    /**
     * Prints a right-aligned header image followed by a rule; formBegin and menuBegin call it
     * right after opening the body.
     */
    public void generateHeader()
    {
        String header = "header.gif";
        // Resolve the header image for the current language
        IconFinder finder = IconFinder.getIconFinder(mySession.getCurrentLanguage());
        String name = finder.resolveName(header);
        URL url = mySession.getFileURL(name);
        out.println("<p align=\"right\">");
        out.print("<img src=\"");
        out.print(url.toString());
        out.print("\">&nbsp;&nbsp;");
        out.println("</p><hr>");
    }

    /**
     * Opens the head, body and header for a form, then opens an HTML form only when the form has a
     * submit. formEnd closes the form under the same test, so the two must stay in step. An Invoke
     * form gets its real target at click time from changeFormAction, which invocationBegin writes.
     * Other forms post straight to the submit's next URL.
     */
    @Override
    public void formBegin(Form form)
    {
        String name = form.getName();
        out.print("<head><title>");
        out.print("Form ");
        if (name != null) {
            out.print(name);
        }
        out.println("</title></head>");
        out.println("<body>");
        generateHeader();
        generateRoot();
        Submit submit = form.getSubmit(mySession);
        if (submit != null) {
            if (form instanceof Invoke) {
                out.print("<form method=\"POST\"");
                // For an Invoke the onSubmit attribute is printed empty; the fields are only
                // counted, not assigned.
                Collection fields = form.getFields(mySession);
                out.print(" onClick=\"return changeFormAction();\"");
                if ((fields != null) && (fields.size() > 0)) {
                    out.print(" onSubmit=\"\"");
                }
                out.print(" action=\"\"");
                out.print(getNextUrl(submit.getNext()));
                out.println("\">");
            }
            else {
                out.print("<form method=\"POST\"");
                Collection fields = form.getFields(mySession);
                Transfer xfer = form.getTransfer(mySession);
                // assignFields is only hooked in when something defines it: generateGrammarJSHTML
                // writes one for fields and bridged or consultation transfers, and transferEnd
                // writes a stub for blind transfers.
                if (((fields != null) && (fields.size() > 0)) || (xfer != null)) {
                    out.print(" onSubmit=\"return assignFields();\"");
                }
                out.print(" action=\"");
                out.print(getNextUrl(submit.getNext()));
                out.println("\">");
            }

        }
    }

    /**
     * Writes two buttons that open the current document URI and a sibling "AppRoot" URI in new
     * windows, each with the __Dialog__Designer__VXMLINHTML=true flag appended. The root URI
     * replaces everything after the last '/': "/app/Form1" gives "/app/AppRoot". With no '/' at
     * all, the literal "BAD URI" is used.
     */
    private void genVXMLShow()
    {
        String msg = "__Dialog__Designer__VXMLINHTML=true";
        String docURI = mySession.getRequestCopyURI();
        int index = docURI.lastIndexOf('/');
        String rootURI = "BAD URI";
        if (index != -1) {
            rootURI = docURI.substring(0, index + 1) + "AppRoot";
        }
        out.println("<Script language=\"JavaScript\">");
        out.println("    function displayDocVXML() {");
        out.println("        var mywin;");
        out.println("        mywin = window.open(\"" + docURI + "?" + msg + "\");");
        out.println("        mywin.focus();");
        out.println("        return true;");
        out.println("    }");
        out.println("    function displayRootVXML() {");
        out.println("        var mywin;");
        out.println("        mywin = window.open(\"" + rootURI + "?" + msg + "\");");
        out.println("        mywin.focus();");
        out.println("        return true;");
        out.println("    }");
        out.println("</Script>");
        out.print("<input type=\"button\" onClick=\"return displayDocVXML();\" value=\"Show Doc VXML\" /input>&nbsp;&nbsp;");
        out.print("<input type=\"button\" onClick=\"return displayRootVXML();\" value=\"Show Root VXML\" /input>");
        out.println("<br>");
    }

    /**
     * Mirrors formBegin: the buttons and closing form tag appear only when a submit exists, while
     * the body is closed in every case.
     */
    @Override
    public void formEnd(Form form)
    {
        Submit submit = form.getSubmit(mySession);
        if (submit != null) {
            genVXMLShow();
            out.println("</form>");
        }
        out.println("</body>");
    }

    /**
     * Opens the menu page and writes setAction(index), which has one branch per choice. The
     * matching branch points the form action at that choice's next URL, stores the id in the
     * hidden selchoice field and returns true. An unknown index clears the action and returns
     * false. The form starts with an empty action, and onSubmit calls assignMenuFields, which
     * menuEnd writes later in the page.
     */
    @Override
    public void menuBegin(Menu menu, Collection prompts, Collection choices)
    {
        String name = menu.getName();
        out.print("<head><title>");
        out.print("Menu ");
        if (name != null) {
            out.print(name);
        }
        out.println("</title></head>");
        out.println("<body>");
        generateHeader();
        generateRoot();
        out.print("<br>");
        out.println("<Script language=\"JavaScript\">");
        out.println("    function setAction( index) {");
        Iterator iter = choices.iterator();
        while (iter.hasNext()) {
            Choice choice = (Choice) iter.next();
            out.println("    if ( index == " + choice.getId() + " ) {");
            out.println("        document.forms[0].action = \"" + getNextUrl(choice.getNext()) + "\";");
            out.println("        document.forms[0].selchoice.value = \"" + choice.getId() + "\";");
            out.println("        return  true ;");
            out.println("    }");
        }
        out.println("    document.forms[0].action = \"" + "\";");
        out.println("    return false;");
        out.println("    }");
        out.println("</Script>");
        out.println("<form method=\"POST\" onSubmit=\"return assignMenuFields();\" action=\"" + "\">");
        // selchoice tells assignMenuFields which choice's select lists to read.
        out.println("<input type=\"hidden\" name=\"selchoice\" value=\"" + "\"/>");
    }

    /**
     * generateMenuJS must run before the submit button so that assignMenuFields and the hidden
     * result fields exist inside the form when it is posted.
     */
    @Override
    public void menuEnd(Menu menu, Collection choices, PropertiesGen pg)
    {
        generateMenuJS(menu, choices);
        out.println("<br><input name=\"submit\" type=\"submit\" value=\"Continue\">");
        out.println("</form>");
        genVXMLShow();
        out.println("</body>");
    }

    /**
     * Shows a link as an anchor to its next URL, but only when next is set. An empty name is shown
     * as "unnamed link". A non-empty DTMF value is appended, resolved through getVariable unless
     * the link marks it as a constant.
     */
    @Override
    public void linkBegin(Link link)
    {
        if (link.getNext() != null) {
            out.print("<a href=\"");
            out.print(getNextUrl(link.getNext()));
            out.print("\">");
            if (link.getName().length() == 0) {
                out.print("unnamed link");
            }
            else {
                out.print(link.getName());
            }
            out.print("</a>");
        }
        String dtmf = link.getDtmf();
        if (dtmf != null) {
            boolean result = ((link.getDtmf().length() > 0) ? true : false);
            if (result == true) {
                if (link.isDtmfConstant() != true) {
                    dtmf = getVariable(dtmf);
                }
                out.print(" <b>DTMF :</b> " + dtmf);
            }
        }
        out.println();
    }

    @Override
    public void linkPostBegin(Link link)
    {

    }

    @Override
    public void linkPostEnd(Link link)
    {

    }

    @Override
    public void linkEnd(Link link)
    {
        out.println("<br>");
    }

    /**
     * Every choice's radio button shares one name, so only one can be selected. Changing it calls
     * setAction with the choice id, which retargets the form to that choice.
     */
    @Override
    public void choiceBegin(Choice choice)
    {
        out.print("<input name=\"choiceSelect " + "input for grammar opt\" type=\"radio\"" + " value=\"" + choice.getId() + "\"" + " onChange=\"setAction(" + choice.getId()
                + ");\"/>\n");
        out.print(choice.getName());
        if (choice.getDtmf() != null) {
            // A constant DTMF is printed as is; otherwise the DTMF string names a session variable
            // whose value is shown.
            if (choice.isDtmfConstant() == true) {
                out.print(choice.getDtmf());
            }
            else {
                out.print(getVariable(choice.getDtmf()));
            }
        }
        out.print("&nbsp;");
        out.print("&nbsp;");
        out.print("&nbsp;");
        out.println("&nbsp;");
    }

    @Override
    public void choiceEnd(Choice choice)
    {
        // The choice's select lists follow its radio button and label on the same line.
        generateChoiceGrammar(choice);
        out.println("<br>");
    }

    /**
     * A builtin grammar is shown as text in the form "builtin:" + builtin mode + "/" + type, with
     * "?" + options added when options are non-empty. For example mode "dtmf", type "digits" and
     * options "length=4" give "builtin:dtmf/digits?length=4". Any other grammar gets a button that
     * opens its URL in a new window.
     */
    @Override
    public void grammarBegin(Grammar grammar)
    {
        if (grammar.isBuiltin() == true) {
            out.print("<b>Builtin grammar</b> ");
            out.print("[mode:" + grammar.getMode() + "] : ");
            String value = "builtin:" + grammar.getBuiltinMode() + "/" + grammar.getType();
            if ((grammar.getOptions() != null) && (grammar.getOptions().length() > 0)) {
                value += "?" + grammar.getOptions();
            }
            out.println(value);
        }
        else {
            // The JavaScript function is named after the grammar's simple class name, so
            // "a.b.MyGram" yields displayGrammarMyGram.
            String name = grammar.getClass().getName();
            int index = name.lastIndexOf(".");
            if (index != -1) {
                name = name.substring(index + 1);
            }

            out.println("<Script language=\"JavaScript\">");
            out.println("    function displayGrammar" + name + "() {");
            out.println("        var mywin;");
            out.println("        mywin = window.open(\"" + grammar.getURL() + "\");");
            out.println("        mywin.focus();");
            out.println("        return true;");
            out.println("    }");
            out.println("</Script>");
            out.print("<b>Display grammar</b> ");
            out.print("[mode:" + grammar.getMode() + "] : ");
            out.print("<input type=\"button\" onClick=\"return displayGrammar" + name + "();\" value=\"");
            // An internal grammar shows its file name on the button. An external one shows the
            // servlet context init parameter keyed by the grammar's full class name.
            if (grammar.isExternal() == false) {
                out.print(grammar.getFileName());
            }
            else {
                ServletContext context = mySession.getServlet().getServletContext();
                String className = grammar.getClass().getName();
                String uri = context.getInitParameter(className);
                out.print(uri);
            }
            out.println("\" /input>");
            out.println("<br>");
        }
    }

    /**
     * Turns a menu choice's grammars into select lists named "choice<id>___select<slot>". External
     * grammars that are not application/srgs+xml are only reported. SRGS URLs and dynamic grammars
     * are parsed into slots, and the choice's DTMF becomes one more slot. A builtin grammar
     * instead gets a free-text "ddbigram" input; when there are several, the last one seen is
     * used. assignMenuFields reads all of these names back.
     */
    private void generateChoiceGrammar(Choice choice)
    {
        // First collect all the utterances from every grammar element.
        // An utterance list is composed of slot name, slot items tuple
        ArrayList<Slot> utteranceList = new ArrayList<Slot>();
        Grammar builtinGrammar = null;
        Collection grammars = choice.getGrammars();
        Iterator iter = grammars.iterator();

        while (iter.hasNext()) {
            IRuntimeGrammar grammar = (IRuntimeGrammar) iter.next();
            if (grammar instanceof Grammar) {
                Grammar gram = (Grammar) grammar;
                if ((gram.getFileName() != null) && (gram.isExternal() == true) && !gram.getMediaType().equals("application/srgs+xml")) {
                    out.println("<b>External Grammar :</b>" + gram.getFileName() + ":" + gram.getMediaType() + "is not yet supported in html mode<br>");
                }
                else if (gram.isBuiltin() == true) {
                    // defer processing the builtin grammar until the selects are written
                    builtinGrammar = gram;
                } else {
                    utteranceList.addAll(getUtterancesFromUrl(gram.getURL(), gram.getMode()));
                }
            }
            else if (grammar instanceof DynamicGrammar) {
                DynamicGrammar gram = (DynamicGrammar) grammar;
                utteranceList.addAll(getUtterancesFromString(gram.toString(), gram.getMode()));
            }
            else {
                out.print("<b>Unknown grammar :</b>" + grammar.getClass().getName());
            }
        }

        // Add DTMF grammar
        if (choice.getDtmf() != null) {
            // The DTMF slot uses the DTMF string as both utterance and tag, with mode "dtmf". Its
            // name "ddbuiltindtmf<id>" is what assignMenuFields skips when filling columns.
            UtterInfo ui = new UtterInfo();
            ui.utterance = choice.getDtmf();
            ui.mode = "dtmf";
            ui.tag = choice.getDtmf();
            Slot slot = new Slot();
            slot.name = "ddbuiltindtmf" + choice.getId();
            slot.utternaces.add(ui);
            utteranceList.add(slot);
        }
        out.println("<b>&nbsp;&nbsp;&nbsp;&nbsp;Select input for grammar :</b>&nbsp;");
        // Each list starts with an empty option, so nothing is chosen by default. An empty value
        // splits to a single item, and checkValue then turns the missing tag and mode into
        // defaults.
        for (Slot slot : utteranceList) {
            ArrayList<UtterInfo> utterances = slot.utternaces;
            out.print("<select name=\"");
            out.print("choice" + choice.getId() + "___select" + slot.name);
            out.println("\" >");
            out.print("<option value=\"");
            out.println("\">");
            for (UtterInfo info : utterances) {
                out.print("<option value=\"");
                // Option values pack "utterance~tag~mode". The tag is stripped of one pair of
                // double quotes and then single quotes by cleanTag, so a tag such as out="L" is
                // sent as L.
                out.print(info.utterance + "~" + cleanTag('\'', cleanTag('"', info.tag)) + "~" + info.mode);
                out.print("\">");
                out.println(info.utterance);
            }
            out.println("</select>");
        }

        // Add bigram grammar
        if(builtinGrammar != null){
            // The hidden confidence, typed utterance and input mode under the "ddbigram" names are
            // looked up by the generated menu script; confidence is fixed at .90.
            out.print("<input type=\"hidden\" name=\"");
            out.print("choice" + choice.getId() + "___select" + "ddbigram" + "___confidence");
            out.println("\" value=\".90\"/>");

            out.println("<b>type \"" + builtinGrammar.getType() + "\":</b>&nbsp;");
            out.print("<input type=\"text\" name=\"");
            out.print("choice" + choice.getId() + "___select" + "ddbigram" + "___utterance");
            out.println("\" value=\"" + "\"/>");

            out.print("<input type=\"hidden\" name=\"");
            out.print("choice" + choice.getId() + "___select" + "ddbigram" + "___inputmode");
            out.println("\" value=\"" + builtinGrammar.getMode()  + "\"/>");
        }
    }

    //
    // This generates the menu java script that will
    // populate the the fields.
    //
    private void generateMenuJS(Menu menu, Collection choices)
    {
        // Every column name from the menu becomes a hidden field menuName___column, filled from
        // the selected slot interpretations.
        ArrayList<String> columns = menu.getColumns(choices);
        out.println("<Script language=\"JavaScript\">");
        // Generated trimString removes leading spaces only; trailing spaces stay. If value is not
        // a string, charAt throws and the original value is returned.
        out.println("    function trimString( value ) {");
        out.println("        var origvalue = value;");
        out.println("        try {");
        out.println("            while ( value.charAt(0) == ' ' ) {");
        out.println("                value = value.slice(1);");
        out.println("            }");
        out.println("            return(value);");
        out.println("        } catch (errMsg) {");
        out.println("            return(origvalue);");
        out.println("        }");
        out.println("    }");
        // Generated checkValue returns defvalue whenever the string form of value contains
        // "undefined", which is how a missing split item (for example the tag of the empty option)
        // is replaced.
        out.println("    function checkValue( value, defvalue ) {");
        out.println("        try {");
        out.println("            var str = new String(value);");
        out.println("            var index = str.indexOf( \"undefined\" );");
        out.println("            if (index == -1 ) {");
        out.println("                return( value );");
        out.println("            } else {");
        out.println("                return( defvalue );");
        out.println("            }");
        out.println("        } catch (errMsg) {");
        out.println("            return(value);");
        out.println("        }");
        out.println("    }");
        // Generated assignMenuFields reads the selected choice id and collects that choice's slot
        // names plus its DTMF slot. A non-empty typed builtin entry wins outright: it fills
        // utterance, interpretation, value and input mode, sets confidence .90 and submits at
        // once.
        out.println("    function assignMenuFields() {");
        out.println("        var inputmode = \"\";");
        out.println("        var utterance = \"\";");
        out.println("        var interpretation = \"\";");
        out.println("        var names = new Array();");
        out.println("        var choice =  document.forms[0].selchoice.value;");
        out.println("        ");
        Iterator iter = choices.iterator();
        while (iter.hasNext()) {
            Choice choice = (Choice) iter.next();
            out.println("        if (choice == " + choice.getId() + ") {");
            Collection<String> names = choice.getUniqueColNames();
            for (String name : names) {
                out.println("            names.push('" + name + "');");
            }
            if(choice.getDtmf() != null) {
                out.println("            names.push('ddbuiltindtmf" + choice.getId() + "');");
            }

            // Add the bigram slot
            out.println("            try {");
            out.println("                if (document.forms[0].choice" + choice.getId() + "___select" + "ddbigram" + "___utterance" + ".value.length > 0 ) {");
            out.println("                    var utter = document.forms[0].choice" + choice.getId() + "___select" + "ddbigram" + "___utterance" + ".value;");
            out.println("                    var mode = document.forms[0].choice" + choice.getId() + "___select" + "ddbigram" + "___inputmode" + ".value;");
            out.println("                    document.forms[0]." + menu.getName() + "___utterance" + ".value = utter;");
            out.println("                    document.forms[0]." + menu.getName() + "___interpretation" + ".value = utter;");
            out.println("                    document.forms[0]." + menu.getName() + "___inputmode" + ".value = mode;");
            out.println("                    document.forms[0]." + menu.getName() + "___value" + ".value = utter;");
            out.println("                    document.forms[0]." + menu.getName() + "___confidence" + ".value = '.90';");
            out.println("                    return true;");
            out.println("                }");
            out.println("            } catch (bigmsg) {");
            out.println("            } ");

            out.println("        }");
        }
        out.println("        ");
        // Joins the selected slots in order. The first sets the input mode, defaulting to "voice".
        // Later ones keep the previous mode when theirs is missing. For example "large~L~voice"
        // and "cheese~C~voice" give utterance "large cheese" and interpretation "L C". A slot
        // whose select is absent makes eval throw, and that slot is skipped.
        out.println("        for ( var i = 0; i < names.length; i++ ) {");
        out.println("            try {");
        out.println("                var fieldname = \"document.forms[0].choice\" + choice +\"___select\" + names[i] + \".value\";");
        out.println("                var values = eval(fieldname);");
        out.println("                var items = values.split(\"~\");");
        out.println("            ");
        out.println("                if ( i == 0 ) {");
        out.println("                    utterance = checkValue(items[0], \"\");");
        out.println("                    interpretation = checkValue(items[1], \"\");");
        out.println("                    inputmode = checkValue(items[2], \"voice\");");
        out.println("                } else {");
        out.println("                    utterance += \" \" + checkValue(items[0], \"\");");
        out.println("                    interpretation += \" \" + checkValue(items[1], \"\");");
        out.println("                    inputmode = checkValue(items[2], inputmode);");
        out.println("                }");
        out.println("            } catch (errMsg) {");
        out.println("            } ");
        out.println("        }");
        out.println("        utterance = trimString( utterance );");
        out.println("        interpretation = trimString( interpretation );");
        out.println("        ");

        // The menu's value field receives the joined interpretation, the same text as its
        // interpretation field.
        out.println("        document.forms[0]." + menu.getName() + "___utterance" + ".value = utterance;");
        out.println("        document.forms[0]." + menu.getName() + "___interpretation" + ".value = interpretation;");
        out.println("        document.forms[0]." + menu.getName() + "___inputmode" + ".value = inputmode;");
        out.println("        document.forms[0]." + menu.getName() + "___value" + ".value = interpretation;");
        out.println("        var val, item, valname;");

        // Now add in the columns
        for (String name : columns) {
            out.println("        for ( var i = 0; i < names.length; i++ ) {");
            out.println("            try {");
            out.println("                if ( names[i].indexOf('ddbuiltindtmf') == -1 ) {");
            out.println("                    valname = \"document.forms[0].choice\" + choice +\"___select\" + names[i] + \".value\";");
            out.println("                    val = eval(valname);");
            out.println("                    item = val.split(\"~\");");
            out.println("                    document.forms[0]." + menu.getName() + "___" + name + ".value = " + "checkValue(item[1], \"undefined\");");
            out.println("                } ");
            out.println("            } catch (errMsg) {");
            out.println("            } ");
            out.println("        } ");
        }
        out.println("        return true;");
        out.println("    }");
        out.println("</Script>");

        // Create the required hidden fields
        out.print("<input type=\"hidden\" name=\"");
        out.print(menu.getName() + "___confidence");
        out.println("\" value=\".90\"/>");

        out.print("<input type=\"hidden\" name=\"");
        out.print(menu.getName() + "___value");
        out.println("\" value=\"" + "\"/>");

        out.print("<input type=\"hidden\" name=\"");
        out.print(menu.getName() + "___utterance");
        out.println("\" value=\"" + "\"/>");

        out.print("<input type=\"hidden\" name=\"");
        out.print(menu.getName() + "___inputmode");
        out.println("\" value=\"" + "\"/>");

        out.print("<input type=\"hidden\" name=\"");
        out.print(menu.getName() + "___interpretation");
        out.println("\" value=\"" + "\"/>");
        out.println("<br>");

        // One hidden field per column
        for (String name : columns) {
            out.print("<input type=\"hidden\" name=\"");
            out.print(menu.getName() + "___" + name);
            out.println("\" value=\"" + "\"/>");
            out.println("<br>");
        }
    }

    @Override
    public void grammarEnd(Grammar grammar)
    {
        out.println("<br>");
    }

    /**
     * Shows a phrase as a link to its audio URL, using a placeholder label when the phrase has no
     * text.
     */
    @Override
    public void phraseBegin(Phrase phrase)
    {
        out.print("<a href=\"");
        out.print(phrase.getURL());
        if ((phrase.getText() != null) && (phrase.getText().length() != 0)) {
            out.print("\">" + phrase.getText() + "</a>");
        }
        else {
            out.print("\">No text for this phrase</a>");
        }
    }

    @Override
    public void phraseEnd(Phrase phrase)
    {
        out.println("<br>");
    }

    /**
     * Audio media phrases are shown exactly like plain phrases.
     */
    @Override
    public void audioMediaPhraseBegin(Phrase phrase)
    {
        phraseBegin(phrase);
    }

    @Override
    public void audioMediaPhraseEnd(Phrase phrase)
    {
        phraseEnd(phrase);
    }

    /**
     * Shows a goto as a link to its next URL, labelled with its name or, when that is null or
     * empty, with the raw next value.
     */
    @Override
    public void gotoBegin(Goto goTo)
    {
        out.print("<a href=\"");
        out.print(getNextUrl(goTo.getNext()));
        out.print("\">");
        if ((goTo.getName() != null) && (goTo.getName().length() > 0)) {
            out.print(goTo.getName());
        }
        else {
            out.print(goTo.getNext());
        }
        out.print("</a>");
    }

    @Override
    public void gotoEnd(Goto goTo)
    {
        out.println("<br>");
    }

    /**
     * Prints nothing; the prompt body is written by promptMiddle.
     */
    public void promptBeginStd(Prompt prompt, int count, boolean isRandomized, int iteration, boolean isSingle)
    {
    }

    /**
     * Prints the elements of one prompt level (count), skipping disabled ones. Type 1 prints text,
     * 8 prints the expression, and 3 prints the formatted variable text, as a link when the format
     * is filename or fileurl and the element is a wave file. Types 2 and 9 render their phrase
     * through generate(this). Types 4 and 12 render each formatted audio phrase, 10 renders the
     * phrases of a PhraseVariableElement, and 11 renders the media element. A null prompt prints
     * only the label.
     */
    @Override
    public void promptMiddle(IRuntimePrompt promptIn, int count, boolean isSingle, boolean forceTag)
    {
        out.print("<b>Prompt :</b> ");
        if (promptIn != null) {
            Prompt prompt = (Prompt) promptIn;
            ArrayList list = null;
            list = prompt.getElements(count);
            for (int i = 0; i < list.size(); i++) {
                PromptElement element = (PromptElement) list.get(i);
                if (element.isEnabled()) {
                    if (element.getType() == 1) {
                        out.println(element.getText());
                    }
                    else if (element.getType() == 2) {
                        element.getPhrase().generate(this);
                    }
                    else if (element.getType() == 9) {
                        element.getPhrase().generate(this);
                    }
                    else if (element.getType() == 8) {
                        out.println("<i>Expression:</i>" + element.getValue());
                    }
                    else if (element.getType() == 3) {
                        Format format = element.getFormats();
                        if (format != null) {
                            String fmt = format.get("format");
                            // With a format other than filename, fileurl, digits or text, the
                            // element prints nothing.
                            if (fmt.equals("filename") || fmt.equals("fileurl")) {
                                String value = element.getFormattedVariableText();
                                if (element.isWaveFile()) {
                                    out.print("<a href=\"");
                                    out.print(value);
                                    out.print("\">" + value + "</a>");
                                }
                                else {
                                    out.println(value);
                                }
                            }
                            else if (fmt.equals("digits")) {
                                out.println(element.getFormattedVariableText());
                            }
                            else if (fmt.equals("text")) {
                                out.println(element.getFormattedVariableText());
                            }
                        }
                        else {
                            out.println(element.getFormattedVariableText());
                        }
                    }
                    else if (element.getType() == 4) {
                        Phrase[] values = element.getFormattedVariableAudio();
                        for (int ix = 0; ix < values.length; ix++) {
                            values[ix].generate(this);
                        }
                    }
                    else if (element.getType() == 12) {
                        Phrase[] values = element.getFormattedVariableAudio();
                        for (int ix = 0; ix < values.length; ix++) {
                            values[ix].generate(this);
                        }
                    }
                    else if (element.getType() == 10) {
                        // Type 10 relies on the PhraseVariableElement subclass for getPhrases, so
                        // any other element class is reported through the session before the cast.
                        if (!(element instanceof PhraseVariableElement)) {
                            mySession.throwRTException("Phrase Variable types must be instance of PhraseVariableElement");
                        }
                        Phrase[] values = ((PhraseVariableElement) element).getPhrases();
                        for (int ix = 0; ix < values.length; ix++) {
                            values[ix].generate(this);
                        }
                    }
                    else if (element.getType() == 11) {
                        ((MediaElement) element).generate(this);
                    }
                }
            }
        }
        out.println("<br>");
    }

    /**
     * Only Prompt instances or null are accepted; any other IRuntimePrompt is reported as not
     * implemented, which keeps promptBeginStd's cast valid.
     */
    @Override
    public void promptBegin(IRuntimePrompt prompt, int count, boolean isRandomized, int iteration, boolean isSingle)
    {
        if ((prompt instanceof Prompt) || (prompt == null)) {
            promptBeginStd((Prompt) prompt, count, isRandomized, iteration, isSingle);
        }
        else {
            mySession.throwRTException("Prompt type not implemented");
        }
    }

    /**
     * Same check as the randomized overload, passing isRandomized false and iteration -1.
     */
    @Override
    public void promptBegin(IRuntimePrompt prompt, int count, boolean isSingle)
    {
        if ((prompt instanceof Prompt) || (prompt == null)) {
            promptBeginStd((Prompt) prompt, count, false, -1, isSingle);
        }
        else {
            mySession.throwRTException("Prompt type not implemented");
        }
    }

    @Override
    public void promptEnd(IRuntimePrompt prompt, int count, boolean isSingle)
    {
        out.println("<br>");
    }

    /**
     * Renders every level from getLevelNumbers in the collection's order, with a 1-based iteration
     * number. Levels [1, 3] give iterations 1 and 2.
     */
    @Override
    public void promptRandomize(IRuntimePrompt prompt)
    {
        int index;
        Collection counts = prompt.getLevelNumbers();
        index = 0;
        Iterator iter = counts.iterator();
        while (iter.hasNext()) {
            Integer count = (Integer) iter.next();
            promptBegin(prompt, count.intValue(), true, index + 1, false);
            promptMiddle(prompt, count.intValue(), false, false);
            promptEnd(prompt, count.intValue(), false);
            ++index;
        }
    }

    @Override
    public void handlerBegin(Handler handler)
    {
        out.println("<b>Handler :</b> " + handler.getType());
    }

    @Override
    public void handlerEnd(Handler handler)
    {
        out.println("<br>");
    }

    @Override
    public void rootBegin(Root root)
    {
    }

    @Override
    public void rootEnd(Root root)
    {
        out.println("<hr><br>");
    }

    /**
     * A variable property shows the value of the session variable it names; otherwise its literal
     * value is shown.
     */
    @Override
    public void propertyBegin(Property property)
    {
        out.println("<b>Property :</b> " + property.getName() + " = " + (property.isVariable() ? getVariable(property.getValue()) : property.getValue()));
    }

    @Override
    public void propertyEnd(Property property)
    {
        out.println("<br>");
    }

    @Override
    public void blockBegin()
    {
    }

    @Override
    public void blockEnd()
    {
        out.println("<br>");
    }

    /**
     * Lists each output parameter as name = [value], the value being the session variable named by
     * the parameter value. A null or empty collection prints just the Disconnect label.
     */
    @Override
    public void disconnectBegin(Disconnect disconnect, Collection outParams)
    {
        out.println("<b>Disconnect</b>");
        if ((outParams != null) && (outParams.size() > 0)) {
            out.println("<b>Output Parameters :</b> <br>");
            Iterator iter = outParams.iterator();
            while (iter.hasNext()) {
                Parameter param = (Parameter) iter.next();
                out.print("&nbsp;&nbsp;");
                out.println(param.getName());
                out.println(" = [" + (getVariable(param.getValue())) + "]<br>");
            }
        }
    }

    @Override
    public void disconnectEnd(Disconnect disconnect)
    {
        out.println("<br>");
    }

    /**
     * Writes an XML declaration plus the grammar text, as UTF-8, to dyngram.txt in the session
     * temp directory, creating the directory first and replacing any earlier file. It then writes
     * a button that opens the file's temp URL. Each call reuses that name, so the file holds only
     * the latest dynamic grammar. A write failure is reported through throwRTException.
     */
    @Override
    public void dynamicGrammarBegin(DynamicGrammar grammar)
    {
        String str = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + grammar.toString();
        FileOutputStream os = null;
        try {
            String path = mySession.getAbsoluteTempDirPath();
            SCESession.createDirectoryStructure(new File(path));
            path += File.separator + "dyngram.txt";
            File f = new File(path);
            os = new FileOutputStream(f, false);
            os.write(str.getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e) {
            mySession.throwRTException("Error creating grammar temp file", e);
        }
        finally {
            // The stream is closed in finally so a failed write does not leave it open; errors
            // from close itself are ignored.
            if (os != null) {
                try {
                    os.close();
                }
                catch (Exception e) {
                }
            }
        }
        String url = mySession.getTempFileURL("dyngram.txt").toString();
        out.println("<Script language=\"JavaScript\">");
        out.println("    function displayDynamicGrammar() {");
        out.println("        var mywin;");
        out.println("        mywin = window.open(\"" + url + "\");");
        out.println("        mywin.focus();");
        out.println("        return true;");
        out.println("    }");
        out.println("</Script>");
        out.println("<input type=\"button\" onClick=\"return displayDynamicGrammar();\" value=\"Display dynamic grammar\" /input><br>");
    }

    @Override
    public void dynamicGrammarEnd(DynamicGrammar grammar)
    {
        out.println("<br>");
    }

    //
    // Concatenates the text children of an element and trims the result,
    // so values spread over several lines are collected.
    //
    private String getText(Element item)
    {
        NodeList textList = item.getChildNodes();
        String textValue = "";
        for (int k = 0; k < textList.getLength(); k++) {
            Node node = textList.item(k);
            if (node instanceof Text) {
                Text text = (Text) node;
                if (text.getData() != null) {
                    textValue += text.getData();
                }
            }
        }
        // Only direct Text children are joined; CDATA sections count because they are Text nodes,
        // but text inside child elements such as a tag is left out.
        return (textValue.trim());
    }

    /**
     * Builds one slot per one-of element, named after the id attribute of its parent element; a
     * parent without id gives an empty name. Each item yields an utterance from its own text, the
     * given mode and a tag. For example, a rule with id "size" holding an item "large" with tag
     * "L" gives slot "size" with utterance "large" and tag "L".
     */
    private Collection<Slot> parseGrammar(Document doc, String mode)
    {
        ArrayList<Slot> utteranceList = new ArrayList<Slot>();
        NodeList oneoflist = XML.getList(doc, "one-of");
        for (int i = 0; i < oneoflist.getLength(); i++) {
            Element oneOf = (Element) oneoflist.item(i);
            Element rule = (Element) oneOf.getParentNode();
            NodeList itemList = XML.getList(oneOf, "item");
            Slot slot = new Slot();
            slot.name = rule.getAttribute("id");
            utteranceList.add(slot);
            for (int j = 0; j < itemList.getLength(); j++) {
                UtterInfo info = new UtterInfo();
                info.mode = mode;
                Element item = (Element) itemList.item(j);
                info.utterance = getText(item);
                // When the item has no tag, item(0) is null and getText throws; the catch then
                // uses a copy of the utterance as the tag.
                try {
                    NodeList tagList = XML.getList(item, "tag");
                    // The text of the first <tag> child is the tag value;
                    // without one the utterance is used instead.
                    info.tag = getText((Element) tagList.item(0));
                }
                catch (Exception e) {
                    info.tag = new String(info.utterance);
                }
                slot.utternaces.add(info);
            }
        }
        return (utteranceList);
    }

    /**
     * Fetches and parses an SRGS grammar from its URL. On any failure, the error is written to the
     * trace at level 3 when tracing is on, the stack trace is printed into the page, and an empty
     * list is returned, so that grammar simply adds no select lists.
     */
    private Collection<Slot> getUtterancesFromUrl(String urlName, String mode)
    {
        try {
            URL url = new URL(urlName);
            InputStream stream = url.openStream();
            Document doc = XML.getDocument(stream);
            Collection<Slot> utterances = parseGrammar(doc, mode);
            stream.close();
            return (utterances);
        }
        catch (Exception e) {
            if (mySession.isDDTraceEnabled() == true) {
                StringBuffer sb = new StringBuffer();
                Trackable.formatException(e, sb);
                mySession.getTraceOutput().writeln(3, "Get Utterances From URL " + sb.toString());
            }
            e.printStackTrace(out);
            return (Collections.emptyList());
        }
    }

    /**
     * Same as getUtterancesFromUrl but parses grammar text already held in memory, as for dynamic
     * grammars.
     */
    private Collection<Slot> getUtterancesFromString(String data, String mode)
    {
        try {
            Document doc = XML.getDocumentFromXMLString(data);
            Collection<Slot> utterances = parseGrammar(doc, mode);
            return (utterances);
        }
        catch (Exception e) {
            if (mySession.isDDTraceEnabled() == true) {
                StringBuffer sb = new StringBuffer();
                Trackable.formatException(e, sb);
                mySession.getTraceOutput().writeln(3, "Get Utterances From String " + sb.toString());
            }
            e.printStackTrace(out);
            return (Collections.emptyList());
        }
    }

    // Clean a tag value to remove and additional single or double quotes
    private String cleanTag(char marker, String value)
    {
        String str;
        int index;
        try {
            str = new String(value);
            index = str.indexOf(marker);
            if (index == -1) {
                return (value);
            }
            str = str.substring(index + 1);
            index = str.indexOf(marker);
            if (index == -1) {
                return (str);
            }
            str = str.substring(0, index);
            return (str);
        }
        catch (Exception e) {
            return (value);
        }
    }

    // The html form makes each slot name unique
    // Make the utterance list unique as well
    private Collection<String> makeUtteranceListUnique(ArrayList<Slot> utteranceList)
    {
        // Renames each repeat of a slot name in place by appending "_DUPLICATE_" and a random
        // number below 10,000,000, so the select names in the page differ. It returns each
        // original name once, in HashMap order. [size, size] becomes [size, size_DUPLICATE_n] and
        // returns {size}.
        HashMap<String, String> unique = new HashMap<String, String>();
        for (Slot slot : utteranceList) {
            if (unique.get(slot.name) != null) {
                slot.name += "_DUPLICATE_" + (int) (Math.random() * 10000000);
            }
            else {
                unique.put(slot.name, slot.name);
            }
        }
        return (unique.values());
    }

    //
    // The JavaScript pattern a typed entry for a builtin grammar must match, as
    // the voice browser matches it: digits with their length options; null
    // (any entry) for the other builtin types.
    //
    private String getBuiltinPattern(Grammar gram)
    {
        // Options are parsed as ';'-separated name=value pairs, keeping only all-digit values.
        // length sets both bounds, and minlength or maxlength set one each.
        // "minlength=2;maxlength=5" gives ^[0-9]{2,5}$, "length=4" gives {4,4}, and no options
        // gives {1,} (one or more digits).
        if (!"digits".equals(gram.getType())) {
            return null;
        }
        String min = "1";
        String max = "";
        String options = gram.getOptions();
        if (options != null) {
            for (String option : options.split(";")) {
                String[] pair = option.split("=");
                if ((pair.length == 2) && pair[1].trim().matches("[0-9]+")) {
                    if (pair[0].trim().equals("length") || pair[0].trim().equals("minlength")) {
                        min = pair[1].trim();
                    }
                    if (pair[0].trim().equals("length") || pair[0].trim().equals("maxlength")) {
                        max = pair[1].trim();
                    }
                }
            }
        }
        return "^[0-9]{" + min + "," + max + "}$";
    }

    /**
     * Builds the input UI and assignFields script for a field or transfer from its enabled
     * grammars. SRGS and dynamic grammars become slots, renamed to be unique before any markup is
     * written. A builtin grammar makes the utterance and input mode visible text inputs and, for
     * digits, supplies the pattern of the last builtin seen. isField turns on the noinput and
     * nomatch checks, which transfers leave off by passing false.
     */
    private void generateGrammarJSHTML(Collection grammars, String fieldName, boolean isField)
    {
        ArrayList<Slot> utteranceList = new ArrayList<Slot>();
        boolean sawBuiltin = false;
        String builtinPattern = null;
        Iterator iter = grammars.iterator();
        while (iter.hasNext()) {
            IRuntimeGrammar grammar = (IRuntimeGrammar) iter.next();
            if (grammar.isEnabled() == true) {
                if (grammar instanceof Grammar) {
                    Grammar gram = (Grammar) grammar;
                    if ((gram.getFileName() != null) && (gram.isExternal() == true) && !gram.getMediaType().equals("application/srgs+xml")) {
                        out.println("<b>External Grammar :</b>" + gram.getFileName() + ":" + gram.getMediaType() + "is not yet supported in html mode<br>");
                    }
                    else if (gram.isBuiltin() == true) {
                        sawBuiltin = true;
                        builtinPattern = getBuiltinPattern(gram);
                    } else {
                        utteranceList.addAll(getUtterancesFromUrl(gram.getURL(), gram.getMode()));
                    }
                }
                else if (grammar instanceof DynamicGrammar) {
                    DynamicGrammar gram = (DynamicGrammar) grammar;
                    utteranceList.addAll(getUtterancesFromString(gram.toString(), gram.getMode()));
                }
                else {
                    out.print("<b>Unknown grammar :</b>" + grammar.getClass().getName());
                }
            }
        }
        Collection<String> uniqueSlotNames = makeUtteranceListUnique(utteranceList);
        out.println("<Script language=\"JavaScript\">");
        out.println("    function trimString( value ) {");
        out.println("        var origvalue = value;");
        out.println("        try {");
        out.println("            while ( value.charAt(0) == ' ' ) {");
        out.println("                value = value.slice(1);");
        out.println("            }");
        out.println("            return(value);");
        out.println("        } catch (errMsg) {");
        out.println("            return(origvalue);");
        out.println("        }");
        out.println("    }");
        out.println("    function checkValue( value, defvalue ) {");
        out.println("        try {");
        out.println("            var str = new String(value);");
        out.println("            var index = str.indexOf( \"undefined\" );");
        out.println("            if (index == -1 ) {");
        out.println("                return( value );");
        out.println("            } else {");
        out.println("                return( defvalue );");
        out.println("            }");
        out.println("        } catch (errMsg) {");
        out.println("            return(value);");
        out.println("        }");
        out.println("    }");
        out.println("    function assignFields() {");
        // Both utterance and interpretation start from the typed utterance field, since a typed
        // builtin entry has no separate interpretation.
        out.println("        var inputmode = document.forms[0]." + fieldName + "___inputmode" + ".value;");
        out.println("        var utterance = document.forms[0]." + fieldName + "___utterance" + ".value;");
        out.println("        var interpretation = document.forms[0]." + fieldName + "___utterance" + ".value;");
        out.println("        var names = new Array();");
        out.println("        ");
        for (Slot slot : utteranceList) {
            out.println("        names.push('" + slot.name + "');");
        }
        out.println("        ");
        // The slot count is fixed when the page is generated, so names[] and the loop bound always
        // match.
        out.println("        for ( var i = 0; i < " + utteranceList.size() + "; i++ ) {");
        out.println("            var fieldname = \"document.forms[0]." + fieldName + "___select\" + names[i] + \".value\";");
        out.println("            var values = eval(fieldname);");
        out.println("            var items = values.split(\"~\");");
        out.println("            ");
        // Each select adds a space plus its part. With nothing typed and "large~L~voice" chosen,
        // the utterance becomes " large" and trimString makes it "large".
        out.println("            utterance += \" \" + checkValue(items[0], \"\");");
        out.println("            interpretation += \" \" + checkValue(items[1], \"\");");
        out.println("            inputmode = checkValue(items[2], inputmode);");
        out.println("        }");
        out.println("        utterance = trimString( utterance );");
        out.println("        interpretation = trimString( interpretation );");
        if (isField && (sawBuiltin || (utteranceList.size() > 0))) {
            // like the voice browser: no entry is a noinput, an entry the builtin grammar
            // does not match a nomatch; both ask again instead of submitting
            out.println("        if ( utterance.length == 0 ) {");
            out.println("            alert(\"noinput: nothing was entered or selected, please try again\");");
            out.println("            return false;");
            out.println("        }");
            if (builtinPattern != null) {
                out.println("        var entry = trimString(document.forms[0]." + fieldName + "___utterance" + ".value);");
                // The pattern from getBuiltinPattern is embedded as a JavaScript regex literal and
                // tested only against the typed entry, so an answer made only from select lists
                // skips this check.
                out.println("        if ( entry.length > 0 && !/" + builtinPattern + "/.test(entry) ) {");
                out.println("            alert(\"nomatch: \" + entry + \" is not a valid entry, please try again\");");
                out.println("            return false;");
                out.println("        }");
            }
        }
        out.println("        ");
        out.println("        document.forms[0]." + fieldName + "___utterance" + ".value = utterance;");
        out.println("        document.forms[0]." + fieldName + "___interpretation" + ".value = interpretation;");
        out.println("        document.forms[0]." + fieldName + "___inputmode" + ".value = inputmode;");
        out.println("        document.forms[0]." + fieldName + "___value" + ".value = interpretation;");

        out.println("        var val, item;");
        // Append each slot's interpretation to the field of its real slot name
        for (Slot slot : utteranceList) {
            // A renamed duplicate is mapped back to its real slot name, so selects from repeated
            // rules append, space-separated, into one hidden field.
            int index = slot.name.indexOf("_DUPLICATE");
            String realName = slot.name;
            String uniqueName = slot.name;
            if (index != -1) {
                realName = realName.substring(0, index);
            }
            out.println("        val = document.forms[0]." + fieldName + "___select" + uniqueName + ".value;");
            out.println("        item = val.split(\"~\");");
            out.println("        document.forms[0]." + fieldName + "___" + realName + ".value += \" \" + checkValue(item[1], \"\");");
        }
        out.println("        ");
        // Trims the leading space left by the first append in each slot field.
        for (String name : uniqueSlotNames) {
            out.println("        document.forms[0]." + fieldName + "___" + name + ".value = trimString(document.forms[0]." + fieldName + "___" + name + ".value);");
        }
        out.println("        return true;");
        out.println("    }");
        out.println("</Script>");
        out.println("<b>Select ");
        if (sawBuiltin) {
            out.println("or enter ");
        }
        out.println("input for grammar :</b>&nbsp;");
        for (Slot slot : utteranceList) {
            ArrayList<UtterInfo> utterances = slot.utternaces;
            out.print("<select name=\"");
            out.print(fieldName + "___select" + slot.name);
            out.println("\" >");
            out.print("<option value=\"");
            out.println("\">");
            for (UtterInfo info : utterances) {
                out.print("<option value=\"");
                out.print(info.utterance + "~" + cleanTag('\'', cleanTag('"', info.tag)) + "~" + info.mode);
                out.print("\">");
                out.println(info.utterance);
            }
            out.println("</select>");
        }

        out.print("<input type=\"hidden\" name=\"");
        out.print(fieldName + "___confidence");
        out.println("\" value=\".90\"/>");

        out.print("<input type=\"hidden\" name=\"");
        out.print(fieldName + "___value");
        out.println("\" value=\"" + "\"/>");

        // With a builtin grammar the utterance and input mode can be typed; without one they stay
        // hidden and are filled only from the select lists.
        if (sawBuiltin) {
            out.print("<input type=\"text\" name=\"");
            out.print(fieldName + "___utterance");
            out.println("\" value=\"" + "\"/>");
        }
        else {
            out.print("<input type=\"hidden\" name=\"");
            out.print(fieldName + "___utterance");
            out.println("\" value=\"" + "\"/>");
        }

        if (sawBuiltin) {
            out.print("<b>Input Mode :</b><input type=\"text\" name=\"");
            out.print(fieldName + "___inputmode");
            out.println("\" value=\"" + "\"/>");
        }
        else {
            out.print("<input type=\"hidden\" name=\"");
            out.print(fieldName + "___inputmode");
            out.println("\" value=\"" + "\"/>");
        }

        out.print("<input type=\"hidden\" name=\"");
        out.print(fieldName + "___interpretation");
        out.println("\" value=\"" + "\"/>");
        out.println("<br>");

        // One hidden field per unique slot name
        for (String name : uniqueSlotNames) {
            out.print("<input type=\"hidden\" name=\"");
            out.print(fieldName + "___" + name);
            out.println("\" value=\"" + "\"/>");
            out.println("<br>");
        }
    }

    /**
     * A field set to record its utterance is shown as a property line; the field's inputs are
     * written later by fieldEnd.
     */
    @Override
    public void fieldBegin(Field field, Collection prompts)
    {
        if (field.isRecordUtterance() == true) {
            out.println("<b>Property :</b> RecordUtterance = true<br>");
            out.println("<br>");
        }
    }

    @Override
    public void fieldEnd(Field field)
    {
        Collection grammars = field.getGrammars();
        // The grammar inputs come at field end with isField true, which enables the noinput and
        // nomatch checks in assignFields.
        generateGrammarJSHTML(grammars, field.getName(), true);
    }

    @Override
    public void submitBegin(Submit submit, Collection submitList)
    {
        // This button submits the form opened in formBegin, which runs assignFields first when
        // that hook was added.
        out.println("<br><input name=\"submit\" type=\"submit\" value=\"Continue\">");
    }

    @Override
    public void submitEnd(Submit submit)
    {
        out.println("<br>");
    }

    @Override
    public void platformObjectBegin(PlatformObject platformObject, Collection prompts)
    {
        out.println("<i><b>Platform Object HTML generation not implemented</b></i>");
    }

    @Override
    public void platformObjectEnd(PlatformObject platformObject)
    {
        out.println("<br>");
    }

    @Override
    public void recordBegin(Record record, Collection prompts)
    {
        out.println("<i><b>Record HTML generation not implemented</b></i>");
    }

    @Override
    public void recordEnd(Record record)
    {
        out.println("<br>");
    }

    /**
     * Takes the URL of the first element of level 1, which must be a phrase. Any failure there,
     * such as an empty level or a non-phrase element, is reported through throwRTException. A null
     * prompt gives null, and transferEnd then omits the transfer audio line.
     */
    private String getAudioURLFromAudioPrompt(Prompt audioPrompt)
    {
        String audioURL = null;
        try {
            if (audioPrompt != null) {
                ArrayList list = audioPrompt.getElements(1);
                PromptElement promptElement = (PromptElement) list.get(0);
                Phrase phrase = promptElement.getPhrase();
                audioURL = phrase.getURL();
            }
        }
        catch (Exception e) {
            mySession.throwRTException("Invalid transfer audio, must be a prompt with one prompt level and one element that is a phrase", e);
        }
        return (audioURL);
    }

    @Override
    public void transferBegin(Transfer transfer, Collection prompts)
    {

    }

    /**
     * Resolves the destination and AAI, each literal for type 1 or from a session variable for
     * type 2. A destination that does not start with "tel:" or "sip:", in any case, gets "tel:"
     * prepended: "5551234" becomes "tel:5551234". Bridged and consultation transfers show grammar
     * inputs without answer checks, and bridged ones add a duration box. Blind transfers show only
     * the destination.
     */
    @Override
    public void transferEnd(Transfer transfer)
    {
        String aai = null;
        String destNumber = null;
        if (transfer.getDestType() == 1) {
            destNumber = transfer.getDestNumber();
        }
        else if (transfer.getDestType() == 2) {
            destNumber = getVariable(transfer.getDestNumber());
        }
        else {
            mySession.throwRTException("Invalid transfer phone number type");
        }
        if ((destNumber.toLowerCase().startsWith("tel:") == false) && (destNumber.toLowerCase().startsWith("sip:") == false)) {
            destNumber = "tel:" + destNumber;
        }
        if (transfer.getAaiType() == 1) {
            aai = transfer.getAai();
        }
        else if (transfer.getAaiType() == 2) {
            aai = getVariable(transfer.getAai());
        }
        else {
            mySession.throwRTException("Invalid transfer aai type");
        }
        String ucidStr = "";
        // The call id value comes from the variable named by the transfer, and only when such a
        // name is set; it is passed with the AAI to the transfer's own AAI encoding check.
        if ((transfer.getUcidVar() != null) && (transfer.getUcidVar().length() > 0)) {
            ucidStr = getVariable(transfer.getUcidVar());
        }
        aai = transfer.checkHexEncodeAAIForAACC(aai, ucidStr);
        if (transfer.getTransferType() == Transfer.TransferType.BRIDGED) {
            // Bridged transfers get input
            out.println("<b>Bridged Transfer to : </b>" + destNumber + "<br>");
            out.println("<b>AAI : </b>" + aai + "<br>");
            Collection grammars = transfer.getGrammars();
            generateGrammarJSHTML(grammars, transfer.getName(), false);
            out.print("&nbsp;&nbsp;&nbsp;&nbsp;<b>Duration : </b><input type=\"text\" name=\"");
            out.print(transfer.getName() + "___duration");
            out.println("\" value=\"0\"/><br>");
        }
        else if (transfer.getTransferType() == Transfer.TransferType.CONSULTATION) {
            // Consultation transfers get input
            out.println("<b>Consultation  Transfer to : </b>" + destNumber + "<br>");
            out.println("<b>AAI : </b>" + aai + "<br>");
            Collection grammars = transfer.getGrammars();
            generateGrammarJSHTML(grammars, transfer.getName(), false);
            out.println("<br>");
        }
        else {
            // Blind Transfer no input to collect
            out.println("<b>Blind Transfer to : </b>" + destNumber + "<br>");
            // Blind transfers have no grammar inputs, so this stub defines assignFields for the
            // onSubmit hook that formBegin adds when a transfer is present.
            out.println("<Script language=\"JavaScript\">");
            out.println("    function assignFields() {");
            out.println("        return true;");
            out.println("    }");
            out.println("</Script>");
        }
        String xferAudio = getAudioURLFromAudioPrompt(transfer.getXferAudio());
        String timeout;
        // The timeout is literal for type 1 and a variable's value for type 2; any other type
        // prints an "Invalid timeout type" message in place of a value.
        if (transfer.getTimeoutType() == 1) {
            timeout = transfer.getConnectTimeout();
        }
        else if (transfer.getTimeoutType() == 2) {
            timeout = getVariable(transfer.getConnectTimeout());
        }
        else {
            timeout = "Invalid timeout type: " + transfer.getTimeoutType();
        }
        out.println("&nbsp;&nbsp;&nbsp;&nbsp;<b>Connect timeout : </b>" + timeout);
        out.println("<br>");
        out.println("&nbsp;&nbsp;&nbsp;&nbsp;<b>Maxtime </b>: " + transfer.getMaxTime());
        out.println("<br>");
        if (xferAudio != null) {
            out.println("&nbsp;&nbsp;&nbsp;&nbsp;<b>Transferaudio : </b><a href=\"" + xferAudio + "\">" + xferAudio + "</a>");
        }
        out.println("<br>");
    }

    @Override
    public void eventBegin(Event event, int count, boolean isSingle)
    {
        out.println("<b>Event :</b>" + event.getType() + " - ");
    }

    @Override
    public void eventEnd(Event event)
    {
        out.println("<br>");
    }

    @Override
    public void mixedInitiativeFormBegin(MixedInitiativeForm form)
    {
        out.println("<i><b>Mixed Initiative Form HTML generation not implemented</b></i>");
    }

    @Override
    public void mixedInitiativeFormEnd(MixedInitiativeForm Form)
    {
        out.println("<br>");
    }

    @Override
    public void programmErrorBegin(String message, Throwable e)
    {
        // Only the throwable's toString is shown; the message argument is not printed.
        out.println("<b>Runtime Error : </b><br>");
        out.println(e.toString());
    }

    @Override
    public void programmErrorEnd(String message, Throwable e)
    {
        out.println("<br>");
    }

    @Override
    public void throwBegin(Throw event)
    {
        // Count and message value are both evaluated against the current session; the message line
        // appears only when a message is set.
        out.println("<b>Throw : </b>" + event.getName() + " <b>count : </b>" + event.getCount(getMySession()));
        if (event.getMessage() != null) {
            out.println("<b>message : </b>" + event.getMessageValue(getMySession()));
        }
    }

    @Override
    public void throwEnd(Throw event)
    {
        out.println("<br>");
    }

    @Override
    public void eventMiddle(Event event)
    {
        out.println("&nbsp;&nbsp;&nbsp;&nbsp;reprompt<br>");
    }

    @Override
    public void entryBegin(Entry entry, boolean isInitialApp)
    {
        // The initial application page adds a table of text inputs, one for each entry in
        // Submit.sessionVarFields, named by its getDDVar value so that startup values can be typed
        // in before continuing.
        if (isInitialApp == true) {
            out.println("<b>Starting application :</b> " + entry.getEntryName());
            out.print("<br><br>Application Startup Parameters<br><table>");
            for (SessionVarField field : Submit.sessionVarFields) {
                out.print("<tr><td>" + field.getDescription() + "</td><td><input type=\"text\" name=\"");
                out.print(field.getDDVar());
                out.println("\" value=\"" + "\"/></td></tr>");
            }
            out.print("</table>");
        }
        else {
            out.println("<b>Entering module :</b> " + entry.getEntryName());
        }
    }

    @Override
    public void entryEnd(Entry entry, boolean isInitialApp)
    {
        out.println("<br>");
    }

    /**
     * Calls another module. The target is the invoked module's entry point with the session id
     * added. A value not starting with "http" (which covers https) gets a leading "/". It then
     * gets "&sagecall=" + language~appName/next~invokeName, which completeBegin and
     * returnErrorBegin later split on '~'. changeFormAction applies this action when the Invoke
     * form is clicked.
     */
    @Override
    public void invocationBegin(Invoke invoke, Collection inParams, Collection outParams)
    {
        // Calculate the entry point of the invoked module
        String entryPoint = getNextUrl(invoke.getWebAppEntryPoint(mySession));
        String protocol = "http";
        if (entryPoint.startsWith(protocol) != true) {
            entryPoint = "/" + entryPoint;
        }
        String action = entryPoint;
        action += "&" + "sagecall" + "=" + mySession.getCurrentLanguage() + '~' + mySession.getAppName() + '/' + invoke.getNext() + "~" + invoke.getName();
        out.println("<Script language=\"JavaScript\">");
        out.println("    function changeFormAction() {");
        out.println("        document.forms[0].action =\"" + action + "\";");
        out.println("        return true;");
        out.println("    }");
        out.println("</Script>");
        out.println("<b>Invoking Module :</b> " + invoke.getName());
        if (inParams != null) {
            Iterator iter = inParams.iterator();
            while (iter.hasNext()) {
                Parameter param = (Parameter) iter.next();
                out.print("<input type=\"hidden\" name=\"");
                out.print(param.getName());
                out.print("\" ");
                // Mode 1 and mode 2 parameters send their literal value; mode 3 sends the value of
                // the session variable it names. Any other mode leaves out the value attribute.
                int mode = param.getMode();
                if (mode == 1) {
                    out.print("value =\"" + param.getValue());
                }
                else if (mode == 3) {
                    out.print("value=\"" + getVariable(param.getValue()));
                }
                else if (mode == 2) {
                    out.print("value=\"" + param.getValue());
                }
                out.println("\" />");
            }
        }
        // The sagecall marker is also posted as a hidden field, in the same language~app/next~name
        // form as the action URL.
        out.println("<input type=\"hidden\" name=\"sagecall\" value =\"" + mySession.getCurrentLanguage() + "~" + mySession.getAppName() + "/" + invoke.getNext() + "~" + invoke.getName() + "\" />");
    }

    @Override
    public void invocationEnd(Invoke invoke)
    {
        out.println("<br>");
    }

    /**
     * At the end of the top-level application it prints a restart link to "Start" and marks the
     * session for removal. Inside a called module it reads ___sagecall, skips the first '~' token
     * and takes the next two as return target and caller name: "en~App/Ret1~Sub" gives "App/Ret1"
     * and "Sub". It then opens a form that posts back to the return target.
     */
    @Override
    public void completeBegin(Return complete, boolean isLast, Collection outParams)
    {
        String returnName = "";
        String callerName = "";
        out.print("<br>");
        if (isLast == true) {
            out.print("<a href=\"");
            out.print(getNextUrl("Start"));
            out.print("\">");
            out.print(" Application has ended click the here to restart");
            out.println("</a><br>");
            mySession.setRemoveSessionPending();
        }
        else {
            IVariableField field = mySession.getVariableField("___sagecall");
            StringTokenizer temp = new StringTokenizer(field.getStringValue(), "~");
            temp.nextToken();
            returnName = temp.nextToken();
            callerName = temp.nextToken();
            out.println(" <b>Returning to calling application :</b> " + returnName);
            out.print("<form method=\"POST\"");
            out.print(" action=\"");
            out.print(getNextUrl(returnName));
            out.println("\">");
        }
        if ((outParams != null) && (outParams.size() > 0)) {
            out.println("<b>Output Parameters :</b> <br>");
            Iterator iter = outParams.iterator();
            while (iter.hasNext()) {
                Parameter param = (Parameter) iter.next();
                out.print("&nbsp;&nbsp;");
                out.println(param.getName());
                // Mode 3 values are read through the LOG privacy kind, mode 2 values are literal,
                // and parameters of any other mode show only their name.
                if (param.getMode() == 3) {
                    out.println(" = [" + (getVariableWithPrivacy(param.getValue(), IOutputGenerator.PrivacyKind.LOG)) + "]<br>");
                }
                else if (param.getMode() == 2) {
                    out.println(" = [" + param.getValue() + "]<br>");
                }
                // Pass the output parameters back to the caller as hidden fields
                if (isLast == false) {
                    out.print("<input type=\"hidden\" name=\"");
                    out.print(callerName + "___" + param.getName());
                    if (param.getMode() == 3) {
                        out.println("\" value=\"" + (getVariableWithPrivacy(param.getValue(), IOutputGenerator.PrivacyKind.LOG)) + "\"/>");
                    }
                    else if (param.getMode() == 2) {
                        out.println("\" value=\"" + (param.getValue()) + "\"/>");
                    }
                }
            }
        }
    }

    @Override
    public void completeEnd(Return complete, boolean isLast)
    {
        // Closes the return form that completeBegin opened for a nested module; the top-level case
        // opened no form.
        if (isLast == false) {
            out.println("<br><input name=\"submit\" type=\"submit\" value=\"Continue\">");
            out.println("</form>");
        }
        out.println("<br>");
    }

    /**
     * Works like completeBegin but returns to the caller through a plain link instead of a form,
     * so no output parameters are sent. The caller name token is read and discarded.
     */
    @Override
    public void returnErrorBegin(ReturnError returnError, Throw throwItem, boolean isLast, boolean isPostGen)
    {
        String returnName = "";
        out.print("<br>");
        if (isLast == true) {
            out.print("<a href=\"");
            out.print(getNextUrl("Start"));
            out.print("\">");
            out.print(" Application has ended click the here to restart");
            out.println("</a><br>");
            mySession.setRemoveSessionPending();
        }
        else {
            IVariableField field = mySession.getVariableField("___sagecall");
            StringTokenizer temp = new StringTokenizer(field.getStringValue(), "~");
            temp.nextToken();
            returnName = temp.nextToken();
            temp.nextToken();
            out.print("<a href=\"");
            out.print(getNextUrl(returnName));
            out.print("\">");
            out.print(" Returning to calling application " + returnName + " On Error");
            out.println("</a><br>");
        }
    }

    @Override
    public void returnErrorEnd(ReturnError returnError, Throw throwItem, boolean isLast, boolean isPostGen)
    {

    }

    /**
     * Unlike completeBegin, the restart link here does not mark the session for removal.
     */
    @Override
    public void exitActionBegin(ExitAction exitAction, boolean isPostGen)
    {
        out.print("<a href=\"");
        out.print(getNextUrl("Start"));
        out.print("\">");
        out.print(" click the here to exit/restart");
        out.println("</a><br>");
    }

    @Override
    public void exitActionEnd(ExitAction exitAction, boolean isPostGen)
    {

    }

    @Override
    public void captureExpressionBegin(CaptureExpression captureExpression)
    {
        // The text input is named after the captured variable and prefilled with the expression
        // text, so the posted value can be edited before continuing.
        out.print("<br>" + captureExpression.getVariableName() + ":<input type=\"text\" name=\"");
        out.print(captureExpression.getVariableName());
        out.println("\" value=\"" + (captureExpression.getExpression()) + "\"/>");
    }

    @Override
    public void captureExpressionEnd(CaptureExpression captureExpression)
    {

    }

    @Override
    public void transferOnErrorBegin(TransferOnError transferOE, Collection prompts, boolean isPostGen)
    {

    }

    /**
     * Resolves destination and AAI as transferEnd does, except that "tel:" is prepended even when
     * the number already carries a scheme, and no input is collected.
     */
    @Override
    public void transferOnErrorEnd(TransferOnError transferOE, boolean isPostGen)
    {
        String destNumber = null;
        String aai = null;
        if (transferOE.getDestType() == 1) {
            destNumber = "tel:" + transferOE.getDestNumber();
        }
        else if (transferOE.getDestType() == 2) {
            destNumber = "tel:" + getVariable(transferOE.getDestNumber());
        }
        else {
            mySession.throwRTException("Invalid transfer phone number type");
        }
        if (transferOE.getAaiType() == 1) {
            aai = transferOE.getAai();
        }
        else if (transferOE.getAaiType() == 2) {
            aai = getVariable(transferOE.getAai());
        }
        else {
            mySession.throwRTException("Invalid transfer aai type");
        }
        out.println("<b>Transfer On Error to : </b>" + destNumber + "<br>");
        out.println("&nbsp;&nbsp;&nbsp;&nbsp;<b>AAI </b>: " + aai);
        out.println("<br>");
        out.println("<br>");
    }

    /**
     * Media markup is shown as escaped text rather than interpreted. Attributes are written only
     * when their value is non-empty, so unset options leave no empty attributes.
     */
    @Override
    public void mediaParBegin(MediaPar mediaPar)
    {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;par");
        if (mediaPar.getEndSync().length() > 0) {
            out.print(" endsync=\"" + mediaPar.getEndSync() + "\"");
        }
        if (mediaPar.getFill().length() > 0) {
            out.print(" fill=\"" + mediaPar.getFill() + "\"");
        }
        out.print("&gt");
        out.println("<br>");
    }

    @Override
    public void mediaSeqBegin(MediaSeq mediaSeq)
    {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;seq");
        if (mediaSeq.getFill().length() > 0) {
            out.print(" fill=\"" + mediaSeq.getFill() + "\"");
        }

        out.print("&gt");
        out.println("<br>");
    }

    @Override
    public void mediaParEnd(MediaPar mediaPar)
    {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;/par&gt");
        out.println("<br>");
    }

    @Override
    public void mediaSeqEnd(MediaSeq mediaSeq)
    {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;/seq&gt");
        out.println("<br>");
    }

    /**
     * Numeric attributes appear only when greater than zero, followed by their unit: top 10 with
     * unit "px" prints top="10px". Colour values get a '#' prefix.
     */
    @Override
    public void mediaRegionBegin(MediaRegion mediaRegion)
    {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;region");
        out.print(" xml:id=\"" + mediaRegion.getName() + "\"");
        if (mediaRegion.getBkgnColor().length() > 0) {
            out.print(" backgroundColor=\"#" + mediaRegion.getBkgnColor() + "\"");
        }
        if (mediaRegion.getTop() > 0) {
            out.print(" top=\"" + mediaRegion.getTop() + mediaRegion.getUnit_tblr() + "\"");
        }
        if (mediaRegion.getBottom() > 0) {
            out.print(" bottom=\"" + mediaRegion.getBottom() + mediaRegion.getUnit_tblr() + "\"");
        }
        if (mediaRegion.getLeft() > 0) {
            out.print(" left=\"" + mediaRegion.getLeft() + mediaRegion.getUnit_tblr() + "\"");
        }
        if (mediaRegion.getRight() > 0) {
            out.print(" right=\"" + mediaRegion.getRight() + mediaRegion.getUnit_tblr() + "\"");
        }
        if (mediaRegion.getWidth() > 0) {
            out.print(" width=\"" + mediaRegion.getWidth() + mediaRegion.getUnit_hw() + "\"");
        }
        if (mediaRegion.getHeight() > 0) {
            out.print(" height=\"" + mediaRegion.getHeight() + mediaRegion.getUnit_hw() + "\"");
        }
        if (mediaRegion.getFit().length() > 0) {
            out.print(" fit=\"" + mediaRegion.getFit() + "\"");
        }
        if (mediaRegion.getShowBkgn().length() > 0) {
            out.print(" showBackground=\"" + mediaRegion.getShowBkgn() + "\"");
        }
        if (mediaRegion.getzIndex() > 0) {
            out.print(" z-index=\"" + mediaRegion.getzIndex() + "\"");
        }
        if (mediaRegion.getFontFamily().length() > 0) {
            out.print(" textFontFamily=\"" + mediaRegion.getFontFamily() + "\"");
        }
        if (mediaRegion.getFontSize().length() > 0) {
            out.print(" textFontSize=\"" + mediaRegion.getFontSize() + "\"");
        }
        if (mediaRegion.getFontColor().length() > 0) {
            out.print(" textColor=\"#" + mediaRegion.getFontColor() + "\"");
        }
        if (mediaRegion.getFontBkgnColor().length() > 0) {
            out.print(" textBackgroundColor=\"#" + mediaRegion.getFontBkgnColor() + "\"");
        }
        out.print(" /&gt");
        out.println("<br>");
    }

    /**
     * The source is chosen in order: external URL, then local file URL, then the value resolved
     * from the link's variable field.
     */
    @Override
    public void SMILLinkBegin(SMILLink smilLink)
    {
        out.print("&lt;media");
        if (smilLink.getExternal().length() > 0) {
            out.print(" src=\"" + smilLink.getExternal() + "\"/");
        }
        else if (smilLink.getLocal().length() > 0) {
            out.print(" src=\"" + smilLink.getLocalURL() + "\"/");
        }
        else {
            out.print(" src=\"" + smilLink.resolveVarField() + "\"/");
        }
        out.print("&gt");
        out.println("<br>");
    }

    /**
     * The head and layout sections are written only when there are regions or root-layout
     * settings. root-layout needs a colour, width or height, and each region is printed through
     * its generate(this). The doctype line is printed as it is, not escaped.
     */
    @Override
    public void mediaPageBegin(MediaPage mediaPage)
    {
        out.println("<br>");
        out.print("&lt;media type=\"" + mediaPage.getSMILType() + "\"&gt");
        out.println("<br>");

        out.print("&nbsp;&nbsp;&lt;?xml version=\"1.0\" encoding=\"UTF-8\"?&gt");
        out.println("<br>");

        out.print("\t" + mediaPage.getDoctype() + "\n");

        out.print("&nbsp;&nbsp;&lt;smil xmlns=\"" + mediaPage.getNamespace() + "\"&gt");
        out.println("<br>");

        if (mediaPage.getRegions().size() > 0 || mediaPage.getBkgnColor().length() > 0 || mediaPage.getWidth() > 0 || mediaPage.getHeight() > 0) {
            out.print("&nbsp;&nbsp;&nbsp;&lt;head&gt");
            out.println("<br>");

            out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;layout&gt");
            out.println("<br>");

            if (mediaPage.getBkgnColor().length() > 0 || mediaPage.getWidth() > 0 || mediaPage.getHeight() > 0) {
                out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;root-layout");
                if (mediaPage.getBkgnColor().length() > 0) {
                    out.print(" backgroundColor=\"#" + mediaPage.getBkgnColor() + "\"");
                }
                if (mediaPage.getWidth() > 0) {
                    out.print(" width=\"" + mediaPage.getWidth() + mediaPage.getUnit() + "\"");
                }
                if (mediaPage.getHeight() > 0) {
                    out.print(" height=\"" + mediaPage.getHeight() + mediaPage.getUnit() + "\"");
                }
                out.print("/&gt");
                out.println("<br>");
            }

            Iterator<MediaRegion> i = mediaPage.getRegions().iterator();
            while (i.hasNext()) {
                MediaRegion region = i.next();
                region.generate(this);
            }

            out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;/layout&gt");
            out.println("<br>");

            out.print("&nbsp;&nbsp;&nbsp;&lt;/head&gt");
            out.println("<br>");
        }

        out.print("&nbsp;&nbsp;&nbsp;&lt;body&gt");
        out.println("<br>");
    }

    /**
     * Closes the body, smil and media wrappers opened by mediaPageBegin, in reverse order.
     */
    @Override
    public void mediaPageEnd(MediaPage transfer)
    {
        out.print("&nbsp;&nbsp;&nbsp;&lt/body&gt");
        out.println("<br>");

        out.print("&nbsp;&nbsp;&lt/smil&gt");
        out.println("<br>");

        out.print("&lt;/media&gt");
        out.println("<br>");
    }

    /**
     * The info's hooks may replace the URL and then the type, the type hook seeing the new URL.
     * Types 1 to 4 map to audio, video, img and text, and any other value keeps the generic
     * "media" tag. Timing attributes are printed only when greater than zero.
     */
    @Override
    public void mediaBegin(MediaInfo mediaInfo)
    {
        String mediaOutputType = "media";
        String srcURL = mediaInfo.getMediaURL();
        srcURL = mediaInfo.hookGetMediaURL(srcURL);
        int mediaType = mediaInfo.getMediaType();
        mediaType = mediaInfo.hookGetMediaType(mediaType, srcURL);
        switch (mediaType) {
        case 1:
            mediaOutputType = "audio";
            break;
        case 2:
            mediaOutputType = "video";
            break;
        case 3:
            mediaOutputType = "img";
            break;
        case 4:
            mediaOutputType = "text";
            break;
        default:
            break;
        }
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;" + mediaOutputType + " ");
        out.print("src=\"" + srcURL + "\"");
        if (mediaInfo.getRegion().length() > 0) {
            out.print(" region=\"" + mediaInfo.getRegion() + "\"");
        }
        if (mediaInfo.getBegin() > 0) {
            out.print(" begin=\"" + mediaInfo.getBegin() + "\"");
        }
        if (mediaInfo.getEnd() > 0) {
            out.print(" end=\"" + mediaInfo.getEnd() + "\"");
        }
        if (mediaInfo.getDuration() > 0) {
            out.print(" dur=\"" + mediaInfo.getDuration() + "\"");
        }
        if (mediaInfo.getRepeatDuration() > 0) {
            out.print(" repeatDur=\"" + mediaInfo.getRepeatDuration() + "\"");
        }
        if (mediaInfo.getRepeatCount() > 0) {
            out.print(" repeatCount=\"" + mediaInfo.getRepeatCount() + "\"");
        }
        if (mediaInfo.getClipBegin() > 0) {
            out.print(" clipBegin=\"" + mediaInfo.getClipBegin() + "\"");
        }
        if (mediaInfo.getClipEnd() > 0) {
            out.print(" clipEnd=\"" + mediaInfo.getClipEnd() + "\"");
        }
        if (mediaInfo.getFill().length() > 0) {
            out.print(" fill=\"" + mediaInfo.getFill() + "\"");
        }
        out.print(" /&gt");
        out.println("<br>");
    }

    @Override
    public void mediaTextBlockBegin(MediaTextBlock mediaTextBlock)
    {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;smilText");
        if (mediaTextBlock.getRegion().length() > 0) {
            out.print(" region=\"" + mediaTextBlock.getRegion() + "\"");
        }
        if (mediaTextBlock.getBegin() > 0) {
            out.print(" begin=\"" + mediaTextBlock.getBegin() + "\"");
        }
        if (mediaTextBlock.getEnd() > 0) {
            out.print(" end=\"" + mediaTextBlock.getEnd() + "\"");
        }
        if (mediaTextBlock.getDuration() > 0) {
            // The duration is cast to int and given an "s" suffix, so any fractional part is
            // dropped.
            out.print(" dur=\"" + (int) mediaTextBlock.getDuration() + "s\"");
        }
        if (mediaTextBlock.getRepeatDuration() > 0) {
            out.print(" repeatDur=\"" + mediaTextBlock.getRepeatDuration() + "\"");
        }
        if (mediaTextBlock.getRepeatCount() > 0) {
            out.print(" repeatCount=\"" + mediaTextBlock.getRepeatCount() + "\"");
        }
        if (mediaTextBlock.getClipBegin() > 0) {
            out.print(" clipBegin=\"" + mediaTextBlock.getClipBegin() + "\"");
        }
        if (mediaTextBlock.getClipEnd() > 0) {
            out.print(" clipEnd=\"" + mediaTextBlock.getClipEnd() + "\"");
        }
        if (mediaTextBlock.getFontFamily().length() > 0) {
            out.print(" textFontFamily=\"" + mediaTextBlock.getFontFamily() + "\"");
        }
        if (mediaTextBlock.getFontSize().length() > 0) {
            out.print(" textFontSize=\"" + mediaTextBlock.getFontSize() + "\"");
        }
        if (mediaTextBlock.getFontColor().length() > 0) {
            out.print(" textColor=\"#" + mediaTextBlock.getFontColor() + "\"");
        }
        if (mediaTextBlock.getFontBkgnColor().length() > 0) {
            out.print(" textBackgroundColor=\"#" + mediaTextBlock.getFontBkgnColor() + "\"");
        }
        if (mediaTextBlock.getTextMode().length() > 0) {
            out.print(" textMode=\"" + mediaTextBlock.getTextMode() + "\"");
        }

        if (mediaTextBlock.getTextWritingMode().length() > 0) {
            out.print(" textWritingMode=\"" + mediaTextBlock.getTextWritingMode() + "\"");
        }
        out.print("&gt");
        out.println("<br>");
        // The trailing indent lines up the text that mediaTextBegin prints next, before
        // mediaTextBlockEnd closes the block.
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
    }

    @Override
    public void mediaTextBlockEnd(MediaTextBlock mediaTextBlock)
    {
        out.println("<br>");
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/smilText&gt");
        out.println("<br>");
    }

    @Override
    public void mediaTextBegin(MediaText mediaText)
    {
        // The media text is printed as is, inside the block opened by mediaTextBlockBegin.
        String text = mediaText.getMediaText();
        out.print(text);
    }

    /**
     * Coordination blocks are shown with the same escaped par and seq markup as media blocks, but
     * only endsync is carried over.
     */
    @Override
    public void coordinationParBegin(CoordinationPar coordinationPar)
    {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;par");
        if (coordinationPar.getEndSync().length() > 0) {
            out.print(" endsync=\"" + coordinationPar.getEndSync() + "\"");
        }
        out.print("&gt");
        out.println("<br>");
    }

    @Override
    public void coordinationSeqBegin(CoordinationSeq coordinationSeq)
    {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;seq");
        out.print("&gt");
        out.println("<br>");
    }

    @Override
    public void coordinationParEnd(CoordinationPar coordinationPar)
    {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;/par&gt");
        out.println("<br>");
    }

    @Override
    public void coordinationSeqEnd(CoordinationSeq coordinationSeq)
    {
        out.print("&nbsp;&nbsp;&nbsp;&nbsp;&lt;/seq&gt");
        out.println("<br>");
    }

    @Override
    public void emailBegin(EmailInfo emailInfo)
    {
        // The e-mail body is written straight into the page as is.
        Email email = emailInfo.getEmailObject();
        out.print(email.getEmailBody());
    }

    @Override
    public void smsBegin(SMSInfo smsInfo)
    {
        // The SMS message is written straight into the page as is.
        SMS sms = smsInfo.getSMSObject();
        out.print(sms.getSMSMessage());
    }

    @Override
    public void initialBegin(Initial initial)
    {
    }

    @Override
    public void initialEnd(Initial initial)
    {
    }
}
