/*
 * Emits the output for an initial element. generate opens it with initialBegin, loads the prompts
 * named for it from the current session, generates them in order, then generates each event and
 * closes with initialEnd. Prompts are resolved on each call by PromptFinder, updated against the
 * session, timed, and kept in the prompts list.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The SCE runtime object used for the initial element.
 */
public class Initial implements IGenerator
{
   /** The optional unique identifier for this initial element */
   private String name;

   /**
    * Event objects generated after the prompts; a null collection just skips that step.
    */
   private Collection events;

   /**
    * Each entry is either a prompt name String, loaded with an empty language, or a PromptRefInfo
    * giving both name and language; null means no prompts.
    */
   private Collection promptNames;

   /**
    * Filled by loadPrompts and read by genPrompts; each loadPrompts call appends, so prompts
    * loaded twice are generated twice.
    */
   protected ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();

   /** Create the runtime Initial element.
    * @param name   The unique name for this initial element.
    */
   public Initial(String name, Collection promptNames, Collection events)
   {
       this.name = name;
       this.promptNames = promptNames;
       this.events = events;
   }

   /** Get the name of this initial element
    */

   public String getName()
   {
        return name;
   }

   /** Generate the output for this initial element.
    */
   @Override
   public void generate(IOutputGenerator generator)
   {
       generator.initialBegin(this);
       loadPrompts(generator.getMySession());
       genPrompts(generator);
       if(events!=null)
       {
           Iterator iter = events.iterator();
            while(iter.hasNext())
            {
             Event event = (Event) iter.next();
             event.generate(generator);
            }
       }
       generator.initialEnd(this);
   }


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

               // Time spent in updatePrompt is recorded under the servlet's name.
               long start = System.currentTimeMillis();
               prompt.updatePrompt(mySession);
               long stop = System.currentTimeMillis();
               Performance.update("_jaltatia-update-prompt|Update Prompt", stop-start, mySession.getServlet().getServletName());

               // Each loaded prompt must be a Prompt, or this cast throws ClassCastException.
               Prompt p = (Prompt) prompt;
               p.setFormPrompt(false);
           }
       }
   }

   public void genPrompts(IOutputGenerator generator)
   {
       for(int i=0; i<prompts.size(); i++)
       {
           Prompt prompt = (Prompt) prompts.get(i);
           prompt.generate(generator);
       }
   }

   public Collection getEvents()
   {
       return events;
   }

}
