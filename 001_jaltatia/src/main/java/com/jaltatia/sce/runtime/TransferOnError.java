package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Error transfer whose prompts are resolved late. generate() registers this object for
 * post-generation and writes an empty begin/end pair flagged false. postGenerate() loads the
 * prompts and writes them inside a pair flagged true.
 */
public class TransferOnError extends Action implements IGenerator, IPostGenerator {

  String destNumber;
  
  int destType;
  
  String aai;
  
  int aaiType;

  String formName;
  
  String name;
  
  // prompt names as Strings or PromptRefInfo objects
  protected Collection promptNames;
  
  protected ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
  
  
public static final int VARIABLE = 2;

public static final int CONSTANT = 1;
 
  public TransferOnError (String countName, String name, String destNumber, int destType, Collection promptNames, String aai,
	  int aaiType){
	  // A named counter is passed with count -1.
	  this(-1, countName, name, destNumber, destType, promptNames, aai, aaiType);
  }
  
  public TransferOnError (int count, String name, String destNumber, int destType, Collection promptNames, String aai,
	  int aaiType){
	  // A numeric count is passed with a null counter name.
	  this(count, null, name, destNumber, destType, promptNames, aai, aaiType);
  }
  
  private TransferOnError (int count, String countName, String name, String destNumber, int destType, Collection promptNames, String aai,
	  int aaiType)	{
	  super(count, countName);
	  this.name = name;
	  this.promptNames = promptNames;
	  this.destNumber  =destNumber;
	  this.destType=destType;
	  this.aai = aai;
	  this.aaiType = aaiType;
	  // The form name is "TOE" plus a random number from 0 to 9999, drawn per instance and
	  // unrelated to name.
	  formName = "TOE" + (int)(Math.random() * 10000);
  }
  
  
  public void generate(IOutputGenerator gen) {
  	// postGenerate does not run here. This object is only queued on the session's post-generation
  	// list.
  	ArrayList<IPostGenerator> postItems = AppDocument.getPostGen(gen.getMySession());
    postItems.add(this); 

    gen.transferOnErrorBegin(this, prompts, false);
    gen.transferOnErrorEnd(this, false);
  }

  public void postGenerate(IOutputGenerator gen) {
	SCESession mySession = gen.getMySession();
	// With null promptNames, the begin/end pair is still written, with no prompts.
	if (promptNames != null) {
		// loop through and populate the prompts list with the proper prompt implementation
		Iterator iter = promptNames.iterator();
		while (iter.hasNext()) {
			// the prompt information can either be Strings or objects
			Object promptInfo = iter.next();
			// A plain String entry carries no language, so an empty language is passed to
			// PromptFinder.
			String promptName = "";
			String language = "";
			if (promptInfo instanceof String) {
				promptName = (String)promptInfo;
			} else {
				// Any entry that is not a String is cast to PromptRefInfo. Other types throw
				// ClassCastException.
				promptName = ((PromptRefInfo) promptInfo).getName();
				language = ((PromptRefInfo) promptInfo).getLanguage();
			}
			// call the prompt finder
			IRuntimePrompt prompt = PromptFinder.load(promptName, language, mySession);
			// add all prompts to the list
			prompts.add(prompt);
			// will update the prompt based on current values
			long before = System.currentTimeMillis();
		    prompt.updatePrompt(mySession);
		    long after = System.currentTimeMillis();
		    Performance.update("_jaltatia-update-prompt|Update Prompt", (after - before), mySession.getServlet().getServletName());
			((Prompt)prompt).setFormPrompt(false);
		}
	}
	// The prompts list is never cleared, so each further postGenerate call appends the prompts
	// again.
	gen.transferOnErrorBegin(this, prompts, true);
	for (int i = 0; i < prompts.size(); i++) {
		Prompt prompt = (Prompt) prompts.get(i);
		prompt.generate(gen);
	}
	gen.transferOnErrorEnd(this, true);
  }

  /**
   * @return Returns the destNumber.
   */
  public String getDestNumber() {
    return destNumber;
  }
 
	
	/**
	 * @return Returns the destType.
	 */
	public int getDestType() {
		return destType;
	}


  /**
   * @return Returns the aai.
   */
  public String getAai() {
    return aai;
  }
  /**
   * @return Returns the aaiType.
   */
  public int getAaiType() {
    return aaiType;
  }
  /**
   * @param aai The aai to set.
   */
  public void setAai(String aai) {
    this.aai = aai;
  }
  /**
   * @param aaiType The aaiType to set.
   */
  public void setAaiType(int aaiType) {
    this.aaiType = aaiType;
  }
  /**
   * @param destNumber The destNumber to set.
   */
  public void setDestNumber(String destNumber) {
    this.destNumber = destNumber;
  }
  /**
   * @param destType The destType to set.
   */
  public void setDestType(int destType) {
    this.destType = destType;
  }

  /**
   * @return the formName
   */
  public String getFormName() {
    return formName;
  }

  /**
   * @return Returns the name.
   */
  public String getName() {
    return name;
  }
}
