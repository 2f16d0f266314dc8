package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.html.genmodel.ChoiceInput;
import com.jaltatia.sce.runtime.html.genmodel.MenuChoiceInput;
import com.jaltatia.sce.runtime.html.genmodel.TextDisplay;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;

/**
 * Main implementation of the menu facet for the runtime.
 */
public class Menu extends AppDocument {
    private String accept = null;
    
    private boolean recordUtterance;
    private boolean collectMark;
    private String recognitionTarget;

    /**
     * Creates a new Menu object.
     */
    public Menu() {
        setRecordUtterance(false);
        setCollectMark(false);
    }

    /**
     * Returns the collection of data items to be tracked, if any. Derived classes override this method to supply
     * their tracking items. The objects in the collection returned from getTrackingActions() must implement the
     * Trackable interface.
     * 
     * @param mySession
     *            The current session object which contains the calling invocation context.
     * @return Returns null
     * 
     */
    public Collection getTrackingActions(SCESession mySession) {
        return null;
    }

    /**
     * Gets the collection of Prompt descriptors to be used by this menu.
     * 
     * @param mySession Session information from the platform
     * 
     * @return A collection of prompt names or PromptRefInfo descriptors.  Derived classes should
     * override this method and return the collection of prompt descriptors for the Menu.  The
     * default implementation returns null.  A null collection indicates no prompts to be played.
     */
    public Collection getPrompts(SCESession mySession) {
        return null;
    }

    /**
     * Gets the collection of choices for the Menu. Derived classes should override this method and
     * return the collection of choices.
     * 
     * @param mySession Session information from the platform
     * 
     * @return null
     */
    public Collection getChoices(SCESession mySession) {
        return null;
    }

    /**
     * Called for dynamic choices modification.
     * 
     * @param choices Collection of choices for the menu. The default behavior is to use the supplied
     *            collection as-is.
     * @param mySession Session information from the platform
     */
    public void updateChoices(Collection choices, SCESession mySession) {

    }

    /**
     * Called for dynamic prompt modification.
     * 
     * @param prompts Collection of the loaded prompts.  The
     * default behavior is to use the supplied collection as-is.
     * @param mySession Session information from the platform
     */
    public void updatePrompts(Collection prompts, SCESession mySession) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    void prepareRendering(SCESession mySession) {
        Collection choices = getChoices(mySession);
        if (choices == null) {
            choices = Collections.EMPTY_LIST;
        }
        updateChoices(choices, mySession);
        mySession.getRequest().setAttribute("session", mySession);
        mySession.getRequest().setAttribute("choices", choices);
        ArrayList<String> promptNames = new ArrayList<String>();
        Collection prompts = getPrompts(mySession);
        if (prompts != null) {
            for (Object promptInfo : prompts) {
                if (promptInfo instanceof String) {
                    promptNames.add((String)promptInfo);
                } else {
                    promptNames.add(((PromptRefInfo)promptInfo).getName());
                }
            }
        }
        mySession.getRequest().setAttribute("prompts", promptNames.toArray(new String[0]));
        performTracking(mySession);
    }

    private void performTracking(SCESession mySession) {
        Collection trackingActions = getTrackingActions(mySession);
        if (trackingActions != null) {
            Iterator iter = trackingActions.iterator();
            while (iter.hasNext()) {
                Object item = iter.next();
                if (item instanceof Trackable) {
                    Trackable trackable = (Trackable)item;
                    trackable.trackItems(mySession);
                } else {
                    mySession.throwRTException("Invalid Tracking item"
                            + " in Form " + this.getClass().getName());
                }
            }
        }
    }

    /**
     * {@inheritDoc} Generates the output for the menu.
     */
    @Override
    void handleRequest(IOutputGenerator generator, SCESession mySession) throws ServletException, IOException {
        ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
        long start;
        long stop;
        if (isRecordUtterance()) {
            mySession.setProperty("___sagerecordutterancenameinfo", getName());
        }

        Collection promptNames = getPrompts(mySession);
        if (promptNames != null) {
            Iterator iter = promptNames.iterator();
            while (iter.hasNext()) {
                Object promptInfo = iter.next();
                String promptName = "";
                String language = "";
                if (promptInfo instanceof String) {
                    promptName = (String)promptInfo;
                } else {
                    promptName = ((PromptRefInfo)promptInfo).getName();
                    language = ((PromptRefInfo)promptInfo).getLanguage();
                }
                IRuntimePrompt prompt = PromptFinder.load(promptName, language, generator.getMySession());
                prompts.add(prompt);
                start = System.currentTimeMillis();
                prompt.updatePrompt(mySession);
                stop = System.currentTimeMillis();
                Performance.update("_jaltatia-update-prompt|Update Prompt", stop - start, mySession.getServlet()
                        .getServletName());
                
                Prompt p = (Prompt)prompt;
                p.setFormPrompt(false);
            }
        }
        start = System.currentTimeMillis();
        updatePrompts(prompts, mySession);
        stop = System.currentTimeMillis();
        Performance.update("_jaltatia-update-prompt|Update Prompt", stop - start, mySession.getServlet().getServletName());

        // Choices
        Collection choices = getChoices(mySession);
        if (choices == null) {
            choices = Collections.EMPTY_LIST;
        }
        start = System.currentTimeMillis();
        updateChoices(choices, mySession);
        stop = System.currentTimeMillis();
        Performance.update("_jaltatia-update-choice|Update Choice", stop - start, mySession.getServlet().getServletName());
        int id = 0;

        Iterator iter = choices.iterator();
        while (iter.hasNext()) {
            Choice choice = (Choice)iter.next();
            choice.setId(id);
            id++;
            choice.loadGrammar(mySession);
        }
        
        generator.menuBegin(this, prompts, choices);
        Collection properties = getProperties(mySession);
        start = System.currentTimeMillis();
        updateProperties(properties, mySession);
        stop = System.currentTimeMillis();

        Performance.update("_jaltatia-update-props|Update Props", stop - start, mySession.getServlet().getServletName());
        
        // check if any of the menu properties are  ASR! if so set the proper ASR.
        Iterator iter1 = properties.iterator();
        while (iter1.hasNext()) {
            Property property = (Property) iter1.next();
            if (!property.getName().equalsIgnoreCase("com.jaltatia.asr.vendor")) {
                continue;
            }
            String asrVendorProp = property.getValue().toLowerCase();
            String asr = (String) SCERT.ASR_EP_OD_TYPES_MAP.get(asrVendorProp);
            if (asr != null) {
                mySession.getPlatformSettings().setASR(asr);
                break;
            }
        }
        
        PropertiesGen pg = new PropertiesGen(generator, properties);
        pg.generate();
        for (int i = 0; i < prompts.size(); i++) {
            Prompt prompt = (Prompt)prompts.get(i);
            prompt.generate(generator);
        }
        
        iter = choices.iterator();
        while (iter.hasNext()) {
            Choice choice = (Choice)iter.next();
            if (choice.isEnabled()) {
                choice.generate(generator);
            }
        }
        
        @SuppressWarnings("unchecked")
        Collection<Event> events = (Collection<Event>) mySession.getProperty("dd.appdoc.completedevents");
        if (events != null) {
            Event.updateForThresholdOne(events,generator.getMySession());
            for (Event event : events) {
                if (event instanceof OnDisconnect) {
					OnDisconnect disconnectEvent = (OnDisconnect) event;
					Submit submit = new Submit(disconnectEvent.getNext());
					submit.setSubmitName(name);
					disconnectEvent.setSubmitObject(submit);
				}
				event.generate(generator);
            }
        }
        
        generator.menuEnd(this, choices, pg);

        // clean up any accept in effect
        accept = null;

        performTracking(mySession);
        
        if(choices != null) {
            iter = choices.iterator();
            while (iter.hasNext()) {
                Choice choice = (Choice)iter.next();
                if (choice.isEnabled()) {
                    choice.cleanup();
                }
            }
            choices.clear();
        }
    }

    /**
     * Sets the accept attribute.
     * 
     * @param accept New value for accept.
     */
    public final void setAccept(String accept) {
        this.accept = accept;
    }

    /**
     * Gets the current accept attribute.
     * 
     * @return The currently set accept.
     */
    public final String getAccept() {
        return accept;
    }

    /**
     * Gets the currently bound collection of Column's.
     * 
     * @param choices Contains the collection of choices.
     * 
     * @return List of unique column names. All enabled choices that have the same column name
     * will have the column named added only once.
     */
    public final ArrayList<String> getColumns(Collection choices) {
        ArrayList<String> cols = new ArrayList<String>();
        HashMap<String, String> uniqueCols = new HashMap<String, String>(); // use a hashmap to do the filtering
        Iterator iter = choices.iterator();
        while (iter.hasNext()) {
            Choice choice = (Choice)iter.next();
            if (choice.isEnabled()) {
                Collection<String> names = choice.getUniqueColNames();
                for (String name : names) {
                    uniqueCols.put(name, name);
                }// for()
            } // if enabled
        } // while()
        cols.addAll(uniqueCols.values());
        return cols;
    }

    /**
     * Gets the currently bound collection of Grammar's.
     * 
     * @param choices Contains the collection of choices.
     * 
     * @return List of all the grammars from all the enabled choices.
     * 
     */
    public final ArrayList<IRuntimeGrammar> getGrammars(Collection choices) {
        ArrayList<IRuntimeGrammar> grammars = new ArrayList<IRuntimeGrammar>();
        
        Iterator iter = choices.iterator();
        while (iter.hasNext()) {
            Choice choice = (Choice)iter.next();
            if (choice.isEnabled()) {
                Collection<IRuntimeGrammar> choiceGrammars = choice.getGrammars();
                grammars.addAll(choiceGrammars);
            }
        }
        
        return grammars;
    }

    /**
     * Checks if the caller is set to record utterances.
     * 
     * @return If set utterances is recorded. Otherwise not.
     */
    public boolean isRecordUtterance() {
        return recordUtterance;
    }
    /**
     * Sets if the caller should record utterances
     * 
     * @param recordUtterance Value to set recordutterance to.
     */
    public void setRecordUtterance(boolean recordUtterance) {
        this.recordUtterance = recordUtterance;
    }
    /**
     * Reports the status of caller marks collection.
     * 
     * @return Set collect mark. Otherwise not.
     */
    public boolean isCollectMark() {
        return collectMark;
    }
    /**
     * Sets if the caller should attempt to collect user provided marks.
     * 
     * @param collectMark Value to set collectMark to.
     */
    public void setCollectMark(boolean collectMark) {
        this.collectMark = collectMark;
    }
    /**
     * Sets the recognition target.
     * 
     * @param recognitionTarget Value to set recognitionTarget to.
     */
    public void setRecognitionTarget(String recognitionTarget) {
        this.recognitionTarget = recognitionTarget;
    }
    /**
     * Gets the recognition target.
     * 
     * @return Recognition target setting.
     */
    public String getRecognitionTarget() {
        return recognitionTarget;
    }

    /**
     * Generates jsondata.
     * 
     * @param mySession Session information from the platform
     * 
     * @return String of jsondata.
     */
    @Override
    public String getJsonData(SCESession mySession) {
        StringBuffer jsonData = new StringBuffer("{\"uidata\": {\"sessionid\":\"");
        jsonData.append(mySession.getSessionId()).append("\",");
        jsonData.append("\"action\":\"post\",");
        jsonData.append("\"enctype\":\"multipart/form-data\",");
        
        String last = (String) mySession.getProperty("___OD_parameter_web_page_last");
        jsonData.append("\"previous\":\"" + last);

        String[] prompts = (String[]) mySession.getRequest().getAttribute("prompts");
        Collection choices = getChoices(mySession);
        
        jsonData.append("\"");
        if (prompts != null) {
            jsonData.append(",");
            jsonData.append("\"prompts\":[");
            String prefix = "";
            for (String promptName : prompts) {
                jsonData.append(prefix);
                prefix = ",";
                jsonData.append(TextDisplay.toJsonString(mySession, promptName));
            }
            jsonData.append("]");
        }
        
        if (choices != null) {
            jsonData.append(",");
            jsonData.append("\"links\":[");
            String prefix = "";
            for (Object choice : choices) {
                MenuChoiceInput menuChoice = (MenuChoiceInput)choice;
                String choiceName = menuChoice.getChoiceType() == ChoiceInput.ChoiceType.TEXTSET ? menuChoice
                        .getChoicesTextset() : menuChoice.getChoicesVariable();

                String next = menuChoice.getNext() + "?___DDSESSIONID=" + mySession.getSessionId();
                String icon = menuChoice.getIcon();

                String descName = menuChoice.getDescription();
                String name = MenuChoiceInput.getChoice(choiceName, menuChoice.getChoiceType(), mySession);
                String desc = MenuChoiceInput.getDescriptionTextset(descName, mySession);
                jsonData.append(prefix);
                prefix = ",";
                jsonData.append("{\"name\":\"").append(TextDisplay.escapeJson(name)).append("\",");
                jsonData.append("\"link\":\"").append(TextDisplay.escapeJson(next)).append("\",");
                jsonData.append("\"description\":\"").append(TextDisplay.escapeJson(desc)).append("\",");
                jsonData.append("\"icon\":\"").append(TextDisplay.escapeJson(icon)).append("\"}");
            }
            jsonData.append("]");
        }
        jsonData.append("}}");
        
        return jsonData.toString();
    }
}
