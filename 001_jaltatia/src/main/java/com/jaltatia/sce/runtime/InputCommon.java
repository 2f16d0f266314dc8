/*
 * Holds the prompts and grammars shared by input elements and turns their configured names into
 * runtime objects for a session. loadPrompts resolves and updates the prompts. loadGrammars runs
 * two passes: the first resolves and updates each grammar, and the second builds dynamic grammars
 * and gathers the column ids of enabled grammars into uniqueColumns. genPrompts and genGrammars
 * then emit them through an IOutputGenerator, and cleanup releases the lists once output is done.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.ASRTTSFinder;
import com.jaltatia.sce.runtime.internal.GrammarFinder;
import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Classes that can purely collect input directly and indirectly<br>
 * Shared prompt and grammar handling for the input classes.<br>
 */
public class InputCommon
{
  protected  String name;

  protected  ArrayList <IRuntimeGrammar> grammars = new ArrayList<IRuntimeGrammar>();

  /**
   * GrammarInfo entries giving name, language and weight; null means no grammars.
   */
  protected  Collection grammarInfos;

  protected Collection promptNames  ;

  protected ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();

  /**
   * Each column name maps to itself, so repeats collapse while first insertion order is kept.
   */
  protected LinkedHashMap<String, String> uniqueColumns = new LinkedHashMap<String, String>();

  public InputCommon (String name,  Collection grammarInfos,Collection promptNames) {
    this.name = name;

    this.grammarInfos = grammarInfos;
    this.promptNames = promptNames;
  }


    /**
     * String entries load with an empty language and PromptRefInfo entries with their own; each
     * prompt is updated, timed and appended to prompts.
     */
    public void loadPrompts(SCESession mySession)
     {
         if(promptNames != null)
         {
             Iterator iter = promptNames.iterator();

             while (iter.hasNext())
             {
                 Object promptInfo = (Object) iter.next();
                 String promptName="";
				 String language="";
				 if (promptInfo instanceof String )
                 {
                     promptName = (String)promptInfo;
				 }
				 else
                 {
                    promptName = ((PromptRefInfo)promptInfo).getName();
                    language = ((PromptRefInfo)promptInfo).getLanguage(); 
		 }
                 IRuntimePrompt prompt = PromptFinder.load(promptName,language,mySession);

                 prompts.add(prompt);

                 long start = System.currentTimeMillis();
                 prompt.updatePrompt(mySession);
                 long stop = System.currentTimeMillis();
                 Performance.update("_jaltatia-update-prompt|Update Prompt", stop-start, mySession.getServlet().getServletName());

                 Prompt p = (Prompt) prompt;
                 p.setFormPrompt(false);
             }
         }

     }


   public void loadGrammarsA(SCESession mySession)
    {
        if(grammarInfos != null)
      {
          Iterator iter = grammarInfos.iterator();

          while (iter.hasNext())
          {
              GrammarInfo grammarInfo = (GrammarInfo) iter.next();
              String language = grammarInfo.getLanguage();
              // An empty language loads the grammar for the session's current language, yet the
              // grammar's language is then left unset because the check below tests the empty
              // original.
              String tempLang = language.equals("") ? mySession.getCurrentLanguage() : language;

              IRuntimeGrammar grammar = GrammarFinder.load(grammarInfo.getName(), tempLang);

              // A grammar that GrammarFinder cannot load is skipped without error.
              if(grammar != null)
              {
                  grammar.setWeight(grammarInfo.getWeight());
                  if(language.length()>0)
                      {
                          if(grammar instanceof DynamicGrammar)
                          {
                              // Dynamic grammars take the ASR code of the language class;
                              // getLangClass throws SCERuntimeException if that class cannot be
                              // found.
                              String langCode=getLangClass(language).getASRLanguage();
                              ((DynamicGrammar)grammar).setLanguage(langCode);
                          }
                          else if(grammar instanceof Grammar)
                          {
                              ((Grammar)grammar).setLanguageLabel(language);
                          }
                      }
                      // The session is set before updateGrammar runs on it, and the update time is
                      // recorded per servlet.
                      grammar.setSession(mySession);
                      long start = System.currentTimeMillis();
                      grammar.updateGrammar(mySession);
                      long stop = System.currentTimeMillis();
                      Performance.update("_jaltatia-update-grammar|Update Grammar", stop-start, mySession.getServlet().getServletName());

                      grammars.add(grammar);
                  }
          }
      }

    }


   /**
    * Needs loadGrammarsA to have filled grammars first. For example, enabled grammars with columns
    * a,b and b,c leave uniqueColumns holding a, b, c; a disabled grammar is not built and adds
    * nothing.
    */
   public void loadGrammarsB(SCESession mySession) {
     for (IRuntimeGrammar grammar : grammars) {
        if (grammar.isEnabled()) {
           if (grammar instanceof DynamicGrammar) {
              DynamicGrammar dg = (DynamicGrammar) grammar;
              dg.buildGrammar(mySession);
              // setcColIds runs after buildGrammar and before the column ids are read below.
              dg.setcColIds();

            }
            for ( String colName : grammar.getColumnIds()) {
              uniqueColumns.put(colName, colName);
            }
        }
     }
   }


   public void loadGrammars(SCESession mySession)
  {
     loadGrammarsA(mySession);
     loadGrammarsB(mySession);
  }

  /**
  * Rebuild the unique column names from the enabled grammars.
  */
  protected void updateGrammarSlots(ArrayList <IRuntimeGrammar> grammars)
  {
     // Clearing first drops the columns of grammars that are now disabled; the list passed in is
     // used, not the grammars field.
     uniqueColumns.clear();
     for (IRuntimeGrammar  grammar : grammars  ) {
        if (grammar.isEnabled() ) {
           for (String colName :  grammar.getColumnIds() ) {
             uniqueColumns.put(colName, colName);
           }
        }
     }
  }


  /** Get a collection of the unique column names */
  public Collection<String> getUniqueColNames()
  {
     // The values view is backed by the map, so later rebuilds show through it.
     return uniqueColumns.values();
  }

 public void genPrompts(IOutputGenerator generator)
 {
	 for(int i=0; i<prompts.size(); i++)
     {
         Prompt prompt = (Prompt) prompts.get(i);
         prompt.generate(generator);
     }
 }

  /**
   * Generate the information for the grammars.
   */

  public void genGrammars(IOutputGenerator generator)
  {
      for (int i = 0; i < grammars.size(); i++)
      {
          IRuntimeGrammar grammar = (IRuntimeGrammar)grammars.get(i);
          // Disabled grammars produce no output.
          if(grammar.isEnabled())
          {
             grammar.generate(generator);

          }
       }
    }

    /**
     * clean up to free memory quickly
     */
    public void cleanup() {
      // Afterwards the lists are null, so the load and gen methods must not run again on this
      // object.
      if (grammars != null) {
         grammars.clear();
         grammars = null;
      }
      if (grammarInfos != null) {
         grammarInfos.clear();
         grammarInfos = null;
      }

      if (promptNames != null) {
         promptNames.clear();
         promptNames = null;
      }

      if (prompts != null) {
         prompts.clear();
         prompts = null;
      }
    }

    /**
     * get the grammar
     */
    public Collection<IRuntimeGrammar> getGrammars() {
       // Returns the field itself, so callers see and can change the live list.
       return grammars;
    }

    /**
     * get the prompts
     */
    public Collection<IRuntimePrompt> getPrompts() {
       return prompts;
    }

     public String getName()
  {
    return name;
  }

  private ILanguage getLangClass(String language)
   {

     ILanguage langClass = null;
     try
    {
         ASRTTSFinder finder = ASRTTSFinder.getASRTTSFinder(language);

         langClass = (ILanguage) finder.getInstance("ASR_TTS_Language");
    }
     catch (Exception e){
       // Any failure finding or creating the language class is rethrown as SCERuntimeException
       // with the language in the message.
       throw new SCERuntimeException("Language ["+language+"] does not exits", e);
     }
    return langClass;
 }

}
