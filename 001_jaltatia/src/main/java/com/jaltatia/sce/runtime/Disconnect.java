package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;

/**
 * A form that outputs its prompts inside a block, then the disconnect, then its events. Tracking
 * actions run only after the form has been generated.
 */
public class Disconnect extends Form
{
     /**
     * Generates the Disconnect node: its prompts, the disconnect itself,
     * its events, and then runs its tracking actions.
     *
     * @param generator
     *            IOutputGenerator used for the output.
     * @param mySession
     *            The current session.
     * @exception ServletException
     *                Problem while generating code.
     * @exception IOException
     *                Problem while generating code.
     */

    @Override
    final void handleRequest(final IOutputGenerator generator, final SCESession mySession) throws ServletException, IOException
     {
      Collection list;

      // Multiple prompting.
      ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
      
      // Output parameters of the disconnect tag.
      Collection outputParams = getOutputParams (mySession);

      // Each entry is either a plain prompt name, which leaves the language empty, or a
      // PromptRefInfo. Any other type fails the cast.
      if ((list = getPrompts (mySession)) != null)
      {
         for (Iterator iter = list.iterator (); iter.hasNext ();)
         {
            String logicalName = "";
            String datatype = "";
            Object obj = iter.next ();

            // Either a plain prompt name or a PromptRefInfo.
            if (obj instanceof String)
            {
               logicalName = (String) obj;
            }
            else
            {
               logicalName = ((PromptRefInfo) obj).getName ();
               datatype = ((PromptRefInfo) obj).getLanguage ();
            }
            IRuntimePrompt irPrompt = PromptFinder.load (logicalName, datatype, generator.getMySession ());
            // Each prompt will generate the appropriate call to the
            // ContentBuilder
            prompts.add (irPrompt);

            // The cost of updating each prompt is recorded in milliseconds under the servlet name.
            long starttime = System.currentTimeMillis();
            irPrompt.updatePrompt(generator.getMySession());
            long stoptime = System.currentTimeMillis();
            Performance.update("_jaltatia-update-prompt|Update Prompt", (stoptime - starttime), mySession.getServlet().getServletName());
          }
      }
      // All prompts are loaded and updated before any output starts.
      generator.formBegin (this);
      // Make sure we have a block!
      generator.blockBegin ();

      for (int i = 0; i < prompts.size (); i++)
      {
         // The loaded prompts must be Prompt instances, or this cast fails.
         Prompt prompt = (Prompt) prompts.get (i);
         prompt.generate (generator);
      }

      // Create the disconnect within the block.
      generator.disconnectBegin (this, outputParams);

      //Let the generator handle the end of the disconnect tag.
      generator.disconnectEnd(this);

      generator.blockEnd ();

      // Each item will handle its generations.
      if ((list = getEvents (mySession)) != null)
      {
         for (Iterator iter = list.iterator (); iter.hasNext ();)
         {
            Event event = (Event) iter.next ();
            event.generate (generator);
         }
      }
      generator.formEnd (this);

      // Any item that is not Trackable is rejected. Items before it have already been tracked by
      // then.
      Collection actions = getTrackingActions(mySession);
      if(actions != null)
      {
         for (Iterator iter = actions.iterator (); iter.hasNext ();)
         {
            Object obj = iter.next();
            if(obj instanceof Trackable)
            {
               Trackable track = (Trackable) obj;
               track.trackItems(mySession);
            }
            else
            {
               // Cannot handle this type of action.
               mySession.throwRTException("Invalid Tracking item in Form " + this.getClass().getName());

            }
         }
      }
      actions = null;

    }

   /**
    * Default of null; subclasses override it to supply parameters for disconnectBegin.
    */
   public Collection getOutputParams(SCESession mySession)
   {
      return null;
   }
}
