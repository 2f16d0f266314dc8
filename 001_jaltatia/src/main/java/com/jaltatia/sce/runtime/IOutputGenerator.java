package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.Collection;

import javax.servlet.http.HttpServletResponse;

/** Interface for generating a specific output format for dialog designer
 * applications.
 */
public interface IOutputGenerator {
    /**
     * The privacy kind enumeration.
     */
    public enum PrivacyKind {
        /**
         * Not private at all.
         */
        NONE,

        /**
         * Primary action required when privacy is turned on is to disable
         * logging.
         */
        LOG,

        /**
         * Primary action required when privacy is turned on is to enable
         * encryption.
         */
        ENCRYPT
    }

    /**
     * Return the session object used to hold values for this user and call.
     */
    public SCESession getMySession();

    /**
     * Send the completed document to the caller.  This is called after the
     * begin() and end() method calls.
     */
    public void send(AppDocument appDoc);

    /**
     * Get the value for a variable, if the variable has privacy Turned on,
     * use the default privacy method:
     * <ul>
     * <li>NONE - Not private
     * <li>LOG - Turn logging off
     * <li>ENCRYPT - Encrypt the variable
     * </ul>
     *
     * @param name Variable to get the value of.
     */
    public String getVariable(String name);

    /**
     * Get the value for a variable.
     *
     * @param name Variable to get the value of.
     * @param privacyKind specifies how logging statements
     *                    dealing with the value of the returned string
     *                    should treat the value of the returned string.
     */
    public String getVariableWithPrivacy(String name, PrivacyKind privacyKind);

    /**
     * Reset the output state.
     */
    public void reset();

    /**
     * Generate output for the given AppDocument.  The IOutputGenerator object
     * assumes that through the AppDocument object it has access to the current
     * Session Object.  This is used to get access to the state information
     * such as current locale, current field values, etc.
     */
    public void begin(AppDocument appDoc);

    /**
     * End the generation of output for the given AppDocument.
     */
    public void end(AppDocument appDoc);

    /**
     * Set the content type from the local format on the response.
     */
    public void setContentType(HttpServletResponse response);

    /**
     * Generate output for allowing the dialog designer developer to perform
     * any desired Java operation on run of their dialog designer application.
     */
    public void formBegin(Form form);

    /**
     * End the generation of output.
     */
    public void formEnd(Form form);

    /**
     * Generate output for allowing the dialog designer developer to perform
     * any desired Java operation on run of their dialog designer application.
     */
    public void mixedInitiativeFormBegin(MixedInitiativeForm form);

    /**
     * End the generation of output.
     */
    public void mixedInitiativeFormEnd(MixedInitiativeForm form);

    /**
     * Generate the begin output for a menu.
     * @param menu   The metadata object used.
     */
    public void menuBegin(Menu menu, Collection prompts, Collection links);

    /**
     * Generate the end output for a menu.
     */
    public void menuEnd(Menu menu, Collection fields, PropertiesGen gen);

    /**
     * Generate the begin output for a link.
     * @param link   The metadata object used.
     */
    public void linkBegin(Link link);

    /**
     * Generate the end output for a link.
     */
    public void linkEnd(Link link);

    /**
     * Generate the begin POST output for a link.
     * @param link   The metadata object used.
     */
    public void linkPostBegin(Link link);

    /**
     * Generate the end output for a link.
     */
    public void linkPostEnd(Link link);

    /**
     * Generate the begin output for a choice.
     */
    public void choiceBegin(Choice choice);

    /**
     * End the generation of output.
     */
    public void choiceEnd(Choice choice);

    /**
     * Generate the begin output for a field.
     */
    public void fieldBegin(Field field, Collection choices);

    /**
     * End the generation of output.
     */
    public void fieldEnd(Field field);

    /**
     * Generate the begin of a grammar.
     */
    public void grammarBegin(Grammar grammar);

    /** End the grammar.
     */
    public void grammarEnd(Grammar grammar);

    /**
     * Begin dynamic grammar. These may be  created at run time.
     */
    public void dynamicGrammarBegin(DynamicGrammar grammar);

    /** End dynamic grammar.
     */
    public void dynamicGrammarEnd(DynamicGrammar grammar);

    /**
     * Begin the generation of output for an audio media phrase.
     */
    public void audioMediaPhraseBegin(Phrase phrase);

    /**
     * End the generation of output.
     */
    public void audioMediaPhraseEnd(Phrase phrase);

    /**
     * Begin the generation of output for a phrase.
     */
    public void phraseBegin(Phrase phrase);

    /**
     * End the generation of output.
     */
    public void phraseEnd(Phrase phrase);

    /**
     * Begin the generation of a goto.
     */
    public void gotoBegin(Goto goto1);

    /**
     * End the generation of output.
     */
    public void gotoEnd(Goto goto1);

    /**
     * Begin prompt.
     */
    public void promptBegin(IRuntimePrompt prompt, int count, boolean followOH);

    /**
     * Begin prompt with error handler information.<br>
     */
    public void promptBegin(IRuntimePrompt prompt, int count, boolean followOH,
                            int errID, boolean followEH);

    /**
     * Prompt in progress
     */
    public void promptMiddle(IRuntimePrompt prompt, int count, boolean followOH,
                            boolean interruptible);

    /**
     * Begin prompt with selection mode <i>random</i>.
     */
    public void promptRandomize(IRuntimePrompt prompt);

    /**
     * Finish prompt.
     */
    public void promptEnd(IRuntimePrompt prompt, int promptCount, boolean forceIt);

    /**
     * Begin root.
     */
    public void rootBegin(Root root);

    /**
     * Finish root.
     */
    public void rootEnd(Root root);

    /**
     * Begin property setting.<br>
     */
    public void propertyBegin(Property prop);

    /**
     * End property setting
     */
    public void propertyEnd(Property property);

    /**
     * Begin block.
     */
    public void blockBegin();

    /**
     * End block
     */
    public void blockEnd();

    /**
     * Begin disconnect.
     */
    public void disconnectBegin(Disconnect disc, Collection regions);

    /**
     * End disconnect.
     */
    public void disconnectEnd(Disconnect discon);

    /**
     * Begin submit.
     */
    public void submitBegin(Submit submit, Collection fields);

    /**
     * Submit module close
     */
    public void submitEnd(Submit submit);

    /**
     * Begin OSD or NDM data.
     */
    public void platformObjectBegin(PlatformObject obj, Collection fields);

    /**
     * End OSD or NDM data.
     */
    public void platformObjectEnd(PlatformObject object);

    /**
     * Begin record.
     */
    public void recordBegin(Record rec, Collection params);

    /**
     * Record module close
     */
    public void recordEnd(Record rec);

    /**
     * Begin transfer.
     */
    public void transferBegin(Transfer trans, Collection params);

    /**
     * End transfer.
     */
    public void transferEnd(Transfer transfer);

    /**
     * Begin event
     */
    public void eventBegin(Event ev, int level, boolean isShadow);

    /**
     * Middle event
     **/
    public void eventMiddle(Event eve);

    /**
     * End event
     */
    public void eventEnd(Event ev);

    /**
     * begin error
     **/
    public void programmErrorBegin(String lang, Throwable cause);

    /**
     * end error
     **/
    public void programmErrorEnd(String lang, Throwable cause);

    /**
     * Begin return element.
     */
    public void completeBegin(Return retEl, boolean exitByErrorEvent, Collection webEx);

    /**
     * Finish return element.
     */
    public void completeEnd(Return retEle, boolean isThrowInvoke);

    /**
     * Begin <throw> element in <return> context.
     */
    public void throwBegin(Throw throwEl);

    /**
     * End <throw> element.
     */
    public void throwEnd(Throw throwEl);

    /**
     * Begin invocation.
     */
    public void invocationBegin(Invoke inv, Collection inParams,
                                    Collection outParams);

    /**
     * End invocation.
     */
    public void invocationEnd(Invoke invocation);

    /**
     * Begin the generation of the entry.
     */
    public void entryBegin(Entry entry, boolean isThrowInvoke);

    /**
     * End the generation of the entry.
     */
    public void entryEnd(Entry entry, boolean isThrowInvoke);

    /**
     * Begin return error code.
     */
    public void returnErrorBegin(ReturnError returnError, Throw returnThrow,
                                    boolean dottedName, boolean isThrowInvoke);

    /**
     * End return error code.
     */
    public void returnErrorEnd(ReturnError returnError, Throw returnThrow,
                                    boolean dottedName, boolean isThrowInvoke);

    /**
     * Exit action
     */
    public void exitActionBegin(ExitAction exitAction, boolean isThrowInvoke);

    /**
     * Exit action
     */
    public void exitActionEnd(ExitAction exitAction, boolean isThrowInvoke);

    /**
     * Capture expr begin
     */
    public void captureExpressionBegin(CaptureExpression accept);
    /**
     * Capture expr end
     */
    public void captureExpressionEnd(CaptureExpression accept);

    /**
     *  Handler
     */
    public void handlerBegin(Handler handler);

    /**
     * Handler
     */
    public void handlerEnd(Handler handler);

    /**
     * transfer on error begin
     */
    public void transferOnErrorBegin(TransferOnError transer,
                                    Collection params, boolean dnis);
    /**
     * transfer on error end
     */
    public void transferOnErrorEnd(TransferOnError transfer, boolean dnis);

    ////////////////////////////////////////////////////////////////////////
    // the following methods are to support the SMIL tag set.

    /**
     * begin media page
     */
    public void mediaPageBegin(MediaPage mediaPage);

    /**
     * end media page
     */
    public void mediaPageEnd(MediaPage mediaPage) ;

    /**
     * begin media region
     */
    public void mediaRegionBegin(MediaRegion region);

    /**
     * begin media
     */
    public void mediaBegin(MediaInfo media);

    /**
     * begin media par
     */
    public void mediaParBegin(MediaPar mediaPar) ;

    /**
     * end media par
     */
    public void mediaParEnd(MediaPar mediaPar) ;

    /**
     * begin media seq
     */
    public void mediaSeqBegin(MediaSeq mediaSeq) ;

    /**
     * end media seq
     */
    public void mediaSeqEnd(MediaSeq mediaSeq) ;

    /**
     * begin SMIL link
     */
    public void SMILLinkBegin(SMILLink _link);

    /**
     * begin media text block
     */
    public void mediaTextBlockBegin(MediaTextBlock mediaTextBlock);

    /**
     * end media text block
     */
    public void mediaTextBlockEnd(MediaTextBlock mediaTextBlock);

    /**
     * begin media text
     */
    public void mediaTextBegin(MediaText mediaText);

    /**
     * begin coordination par
     */
    public void coordinationParBegin(CoordinationPar coordinationPar);

    /**
     * end coordination par
     */
    public void coordinationParEnd(CoordinationPar coordinationPar);

    /**
     * begin coordination seq
     */
    public void coordinationSeqBegin(CoordinationSeq coordinationSeq) ;

    /**
     * end coordination seq
     */
    public void coordinationSeqEnd(CoordinationSeq coordinationSeq);

    /**
     * Switch the fetch mode to secure or not.
     */
    public void setSecureFetch(boolean secure);

    /**
     * Begin email retrieval.
     */
    public void emailBegin(EmailInfo email);

    /**
     * Begin SMS retrieval.
     */
    public void smsBegin(SMSInfo sms);

    /**
     * Begin the initial.
     */
    public void initialBegin(Initial initial);

    /**
     * End initial
     */
    public void initialEnd(Initial initial);
}
