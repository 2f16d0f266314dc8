package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;

import javax.servlet.ServletException;

/**
 * Encapsulates the state of a Markup Language Servlet,
 * a form whose markup is written by the subclass.
 * This is the parent class used by the application runtime.
 */
public class MLServlet extends Form
{

  ///////////////////////////////////////////////////////////////////////
  //////
  ////// IMPLEMENTATIONS SHOULD OVERRIDE
  //////
  ///////////////////////////////////////////////////////////////////////
  /*! 
   * This method returns an object of type Submit to be rendered by the
   * dialog.
   */
  @Override
  public Submit getSubmit(SCESession mySession)
  {
    // Returning null here means no block or submit is emitted after the custom markup.
    return null;
  }
 
  //-------------------------------------------------------------------------
  /*! 
   * This method writes the custom markup to the stream passed in.
   */
  public void markupLanguageGeneration(PrintStream out, Submit submit, SCESession mySession)
  {
  }
  
  /**
   * The default writes nothing. Any output goes before formBegin, outside the form.
   */
  public void getPreFormML(PrintStream out, SCESession mySession) {}
  
  //-------------------------------------------------------------------------
  ///////////////////////////////////////////////////////////////////////
  //////
  ////// INTERNAL METHODS
  //////
  ///////////////////////////////////////////////////////////////////////

  /*!
   * Renders the custom markup inside the form, followed by the
   * submit if there is one.
   */  
  @Override
  void handleRequest(IOutputGenerator generator, SCESession mySession) throws ServletException, IOException
  {    
    Submit submit = getSubmit(mySession);
    
    // This cast requires the generator to be an OutputGenerator, or a ClassCastException is
    // thrown.
    getPreFormML(((OutputGenerator)generator).out, mySession);
    
    generator.formBegin(this);
    
    // Only markupLanguageGeneration is timed, and the result is recorded under the servlet's name.
    long start = System.currentTimeMillis();
    
    OutputGenerator gen = (OutputGenerator)generator;
    markupLanguageGeneration(gen.out, submit, mySession);
    
    long stop = System.currentTimeMillis();
    Performance.update("_jaltatia-custom-mlgeneration|Markup lanugage generation", stop-start, mySession.getServlet().getServletName());
    
    // if the form has a submit (could be empty), do a block and a submit
    if (submit != null)
    {
      generator.blockBegin();
      submit.generate(generator);
      generator.blockEnd();
    }

    generator.formEnd(this);

    submit = null;
  
  }

  //-----------------------------------------------------------------------
  
  /*! 
   * Do not override this method, its method in the
   * base class.
   */  
  @Override
  public final Collection getEvents(SCESession mySession)
  {
    // These final overrides return null or do nothing, so none of the standard form parts are
    // produced. All content comes from getPreFormML, markupLanguageGeneration and getSubmit.
    return null;
  }

  /*! 
   * Do not override this method, its method in the
   * base class.
   */  
  @Override
  public final Collection getFields(SCESession mySession)
  {
    return null;
  }
  
  /*! 
   * Do not override this method, its method in the
   * base class.
   */  
  @Override
  public final void updateFields(Collection fields, SCESession mySession)
  {
  }

  /*! 
   * Do not override this method, its method in the
   * base class.
   */  
  @Override
  public final Collection getLinks(SCESession mySession)
  {
    return null;
  }
  
  /*! 
   * Do not override this method, its method in the
   * base class.
   */  
  @Override
  public final void updateLinks(Collection links, SCESession mySession)
  {
  }
  
  /*! 
   * Do not override this method, its method in the
   * base class.
   */  
  @Override
  public final Transfer getTransfer(SCESession mySession)
  {
    return null;
  }
  
  /*! 
   * Do not override this method, its method in the
   * base class.
   */  
  @Override
  public final Record getRecord(SCESession mySession)
  {
    return null;
  }
  
  /*! 
   * Do not override this method, its method in the
   * base class.
   */  
  @Override
  public final Throw getThrow(SCESession mySession)
  {
    return null;
  }
 
  @Override
  public final Collection getProperties(SCESession mySession)
  {
    return null;
  }
  
  @Override
  public final void updateProperties(Collection properties, SCESession mySession)
  {
  }
  
  @Override
  public final Collection getTrackingActions(SCESession mySession)
  {
      return null;
  }

  /*!
   * Do not override this method, its method in the
   * base class.
   */  
  @Override
  public final Collection getPrompts(SCESession mySession)
  {
    return null;
  }
  
  /*! 
   * Do not override this method, its method in the
   * base class.
   */ 
  @Override
  public final Collection getPlatformObjects(SCESession mySession)
  {
    return null;
  }

}
