/*
 * Renders a runtime application as a minimal HTML page written to the inherited out writer. begin
 * opens the html element and writes meta tags. formBegin adds a head whose title carries the form
 * name, opens body, prints the language-specific header image and a fixed greeting line. formEnd
 * closes body and end closes html, so a well-formed page needs the order begin, formBegin,
 * formEnd, end. Every other generator callback has an empty body, so menus, prompts, grammars,
 * fields, transfers, media and the rest add no markup to the page.
 */
package com.jaltatia.sce.runtime.textxml;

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
import com.jaltatia.sce.runtime.Goto;
import com.jaltatia.sce.runtime.Grammar;
import com.jaltatia.sce.runtime.Handler;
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
import com.jaltatia.sce.runtime.OutputGenerator;
import com.jaltatia.sce.runtime.Phrase;
import com.jaltatia.sce.runtime.PlatformObject;
import com.jaltatia.sce.runtime.Prompt;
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
import com.jaltatia.sce.runtime.internal.IconFinder;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.net.URL;
import java.util.Collection;

import javax.servlet.http.HttpServletResponse;

/**
 * Generates HTML output
 */
public class OutputGeneratorHtml extends OutputGenerator {
	/**
     * Constructor 
     * @param mySession - platform runtime context
     */
	public OutputGeneratorHtml(SCESession mySession) {
		// The session passed up here is the mySession that generateHeader later uses for the
		// current language and for turning a file name into a URL.
		super(mySession);
	}

	/*
	 * @see com.jaltatia.sce.runtime.OutputGenerator#begin(AppDocument)
	 */
    public void begin(AppDocument appDocument) {
    	// Html begin
    	out.println("<html>");
    	// These meta tags are written straight after the opening html tag, before formBegin writes
    	// its head element, so they come first in the page.
    	out.println("<meta name=\"author\" content=\"Jaltatia Aura Orchestration Designer\"/>");
    	// Runtime version
    	out.println("<meta name=\"runtime-version\" content=\"" + RuntimeVersion.getVersion() + "\"/>");
    	out.println("<meta name=\"copyright\" content=\"Copyright (c) 2002-2019 Jaltatia\"/>");
    }

    /**
     * Only closes the html element opened in begin; it assumes formEnd has already closed body.
     */
    public void end(AppDocument appDocument) {
    	// Html end
    	out.println("</html>");
    }

	/*
	 * @see com.jaltatia.sce.runtime.OutputGenerator#setContentType(HttpServletResponse)
	 */
	public void setContentType(HttpServletResponse response) {
		// The charset is declared only in this HTTP header, since the page itself writes no
		// charset meta tag.
		response.setContentType("text/html; charset=UTF-8");
	}

    /**
     * Takes the language from the session, gets the IconFinder for that language and lets it
     * resolve the base name header.gif. The session then turns the resolved name into a URL, which
     * becomes the src of an image in a right-aligned paragraph. A horizontal rule and a line break
     * follow to set the header apart from the body text.
     */
    public void generateHeader()
    {
		IconFinder iconFinder = IconFinder.getIconFinder(mySession.getCurrentLanguage());
    	// The result of resolveName, not the literal header.gif, is what goes to the session, so
    	// the image chosen can differ by language.
    	String headerFilename = iconFinder.resolveName("header.gif");

		URL fileUrl = mySession.getFileURL(headerFilename);

		out.println("<p align=\"right\">");

		out.print("<img src=\"");
		// fileUrl is dereferenced without a check, so if getFileURL yields null this line throws a
		// NullPointerException and the header stays half written.
		out.print(fileUrl.toString());
		out.print("\">");

		// The two non-breaking spaces come after the image but before the paragraph closes, so
		// they keep a small gap at the right edge.
		out.print("&nbsp;&nbsp;");
    	out.println(
    	"</p>" + 
    	"<hr>" +
		"<br>");
	}
    
    /**
     * Writes head and title, then opens body, so it must run after begin and before any body
     * content. With a form named Main the title is "Form Main"; when getName returns null only
     * "Form " is printed, and the title is never left out.
     */
    public void formBegin(Form form)
    {
		String formName = form.getName();

    	out.print("<head>");
		out.print("<title>");
		out.print("Form ");
		if(formName != null) {
			out.print(formName);
		}
		out.print("</title>");
		out.println("</head>");
		// print header form
		out.println("<body>");
		// The header is printed inside body, so it comes after the body tag and before the
		// greeting.
		generateHeader();
			
		// Whatever the form holds, the same greeting is written; no field, prompt or menu content
		// reaches the page, because those callbacks do nothing.
		out.println("&nbsp;&nbsp;&nbsp;&nbsp" + 
				" You have reached the application successfully.");
    }
    
    /**
     * Closes only body, leaving html open for end.
     */
    public void formEnd(Form form) {
		out.println("</body>");
    }

    /**
     * Menus, links and choices get empty callbacks, so the page shows nothing for them even when
     * the generator walks their members and events.
     */
    public void menuBegin(Menu menu, Collection members, Collection events) {}
    public void menuEnd(Menu menu, Collection handlers, PropertiesGen props) {}

    public void linkBegin(Link link) {}
    public void linkPostBegin(Link link) {}
    public void linkPostEnd(Link link) {}
    public void linkEnd(Link link) {}

	public void choiceBegin(Choice choice) {}
	public void choiceEnd(Choice choice) {}

	public void grammarBegin(Grammar grammar) {}
	public void grammarEnd(Grammar grammar) {}
	
	public void phraseBegin(Phrase phrase) {}
	public void phraseEnd(Phrase phrase) {}
	public void audioMediaPhraseBegin(Phrase phrase) {}
	public void audioMediaPhraseEnd(Phrase phrase) {}
	
	public void gotoBegin(Goto go) {}
	public void gotoEnd(Goto go) {}
	
	/**
	 * None of the prompt callbacks writes anything, so barge-in flags, prompt levels and group
	 * counts make no difference to the HTML.
	 */
	public void promptBeginStd(Prompt prompt, int promptLevel,
		boolean withBargein, int countInGroup, boolean hasMultipleBranches) {}

	public void promptMiddle(IRuntimePrompt prompt, int countInGroup,
		boolean withBargein, boolean forceBraces) {}

	public void promptBegin(IRuntimePrompt prompt, int promptLevel,
		boolean withBargein, int countInGroup, boolean hasMultipleBranches)  {}
	public void promptBegin(IRuntimePrompt prompt, int promptLevel,
		boolean hasBargeIn)  {}
	public void promptEnd(IRuntimePrompt prompt, int promptLevel,
		boolean hasEndInGroup) {}
	public void promptRandomize(IRuntimePrompt prompt) {}

	public void handlerBegin(Handler handler) {}
	public void handlerEnd(Handler handler) {}

	public void rootBegin(Root root) {}
	public void rootEnd(Root root) {}

	public void propertyBegin(Property prop) {}
	public void propertyEnd(Property prop) {}

	public void blockBegin() {}
	public void blockEnd() {}

	/**
	 * Disconnect, field, submit, record and transfer callbacks ignore their collections, so these
	 * elements leave no trace in the page.
	 */
	public void disconnectBegin(Disconnect disconnect, Collection parameters) {}
	public void disconnectEnd(Disconnect disconnect) {}

	public void dynamicGrammarBegin(DynamicGrammar grammar) {}
	public void dynamicGrammarEnd(DynamicGrammar grammar) {}

	public void fieldBegin(Field field, Collection strings) {}
	public void fieldEnd(Field field) {}

	public void submitBegin(Submit submit, Collection convertedNames) {}
	public void submitEnd(Submit submit) {}

	public void platformObjectBegin(PlatformObject object, Collection params) {}
	public void platformObjectEnd(PlatformObject object) {}

	public void recordBegin(Record record, Collection strings) {}
	public void recordEnd(Record record) {}

	public void transferBegin(Transfer transfer, Collection strings) {}
	public void transferEnd(Transfer transfer) {}

	public void eventBegin(Event event, int promptLevel, boolean isLastEvent) {}
	public void eventEnd(Event event) {}

	public void mixedInitiativeFormBegin(MixedInitiativeForm form) {}
	public void mixedInitiativeFormEnd(MixedInitiativeForm form) {}

	/**
	 * Program errors handed to this generator are dropped here; the message and the throwable are
	 * not written to the page.
	 */
	public void programmErrorBegin(String message, Throwable e) {}
	public void programmErrorEnd(String message, Throwable e) {}

	public void throwBegin(Throw event) {}
	public void throwEnd(Throw event) {}

	public void eventMiddle(Event event) {}

	public void entryBegin(Entry entry, boolean isPostGeneration) {}
	public void entryEnd(Entry entry, boolean isPostGeneration) {}

	public void invocationBegin(Invoke invoke, Collection argExprs, Collection returnValues) {}
	public void invocationEnd(Invoke invoke) {}
	
	/**
	 * Subdialog returns and error returns produce no output, whether they are pre-generated or
	 * last.
	 */
	public void completeBegin(Return returnSubdialog, boolean isLast, Collection outputMappings) {}
	public void completeEnd(Return returnSubdialog, boolean isLast) {}
	
	public void returnErrorBegin(ReturnError returnError, Throw throwItem,
		boolean isPreGen, boolean isLast) {}
	public void returnErrorEnd(ReturnError returnError, Throw throwItem,
		boolean isPreGen, boolean isLast) {}
	
	public void exitActionBegin(ExitAction action, boolean isPreGen) {}
	public void exitActionEnd(ExitAction toordinaryField, boolean isPreGen) {}
	
	public void captureExpressionBegin(CaptureExpression captureExpression) {}
	public void captureExpressionEnd(CaptureExpression captureExpression) {}
	
	public void transferOnErrorBegin(TransferOnError transferOnError, Collection strings, boolean isPreGen){}
	public void transferOnErrorEnd(TransferOnError transferOnError, boolean isPreGen){}
	
	/**
	 * Begin and end callbacks for media, SMIL and coordination elements do nothing. Nested media
	 * structure therefore adds no markup and cannot unbalance the HTML.
	 */
	public void mediaParBegin(MediaPar mediaPar) {}
    public void mediaSeqBegin(MediaSeq mediaSeq) {}
	public void mediaParEnd(MediaPar mediaPar) {}
    public void mediaSeqEnd(MediaSeq mediaSeq) {}
	public void mediaRegionBegin(MediaRegion region) {}
	public void SMILLinkBegin(SMILLink SMILLink) {}
    public void mediaPageBegin(MediaPage page) {}
    public void mediaPageEnd(MediaPage page) {}
    public void mediaBegin(MediaInfo item) {}
	public void mediaTextBlockBegin(MediaTextBlock item) {}
    public void mediaTextBlockEnd(MediaTextBlock item) {}
    public void mediaTextBegin(MediaText mediaText) {}
    
    //Coordination elements
    public void coordinationParBegin(CoordinationPar coordinationPar){}
    public void coordinationSeqBegin(CoordinationSeq coordinationSeq){}
    public void coordinationParEnd(CoordinationPar coordinationPar){}
    public void coordinationSeqEnd(CoordinationSeq coordinationSeq){}
	
    /**
     * Email and SMS items are ignored, as every non-form element is in this generator.
     */
    public void emailBegin(EmailInfo email) {}
	public void smsBegin(SMSInfo email) {}
	//*********************************************************************
	// Initial
	//*********************************************************************
	
	public void initialBegin(Initial initial){}
	
	/**
	 * Initial elements, like the other empty hooks, leave the page exactly as formBegin and
	 * formEnd wrote it.
	 */
	public void initialEnd(Initial initial){}
	
}
