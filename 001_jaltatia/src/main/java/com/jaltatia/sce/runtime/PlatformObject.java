package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.perf.Performance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class represents an object that extends the functionality of the platform.
 * This class is for internal use in SCEWB generated applications.
 */
public class PlatformObject implements IGenerator {
	String name;
	String classId;
	String data;
	String type;
	String archive;
	String codeBase;
	String codeType;
	Collection<Parameter> params;
	Collection<String> shadowVariables;
	/**
	 * Raw collection. Each element is either a String prompt name, in which case the language
	 * stays empty, or a PromptRefInfo carrying a name and a language. Any other element type fails
	 * the cast in generate.
	 */
	Collection promptNames;


	/**
	 * Creates an instance of the PlatformObject class that represents an object the extends the functionality of the platform.
	 * This class is for internal use in SCEWB generated applications.
	 * 
	 * @param name The name that uniquely identifies the platform object.
	 * @param classId The path and name of the class implementing the platform object functionality.
	 * @param data The path and name of the data file corresponding to the class that implements the platform object.
	 * @param type A type name used to identify the platform object. This can be used to identify the object implementation that is required by platforms that support multiple types to the same Platform Object.
	 * @param archive The archive file(s) that contain the source and data files needed by the platform object.
	 * @param codeBase The path to the code generating the platform object.
	 * @param codeType The MIME type of the code corresponding to the class that implements the platform object.
	 * @param promptNames The Prompt names.
	 */
	public PlatformObject(String name, String classId, String data, 
			String type, String archive, String codeBase, String codeType, 
			Collection promptNames) {
		this.name = name;
		this.classId = classId;
		this.data = data;
		this.type = type;
		this.archive = archive;
		this.codeBase = codeBase;
		this.codeType = codeType;
		this.promptNames = promptNames;
		// params and shadowVariables start empty and non-null. The setters may replace them with
		// any collection.
		params = new ArrayList<Parameter>();
		shadowVariables = new ArrayList<String>();
	}

	/**
	 * Generate this PlatformObject to the specified IOutputGenerator.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param gen The IOutputGenerator instance to handle the actual generation of the corresponding native types.
	 */
	public void generate(IOutputGenerator gen) {
		// All prompts are loaded, updated and flagged before platformObjectBegin, so the generator
		// receives the complete list up front. They are then generated between begin and end in
		// promptNames order. A null promptNames still produces begin and end with an empty list.
		ArrayList<IRuntimePrompt> prompts = new ArrayList<IRuntimePrompt>();
		if (promptNames != null) {
            Iterator iter = promptNames.iterator();
            while (iter.hasNext()) {
            	Object promptInfo = iter.next();
            	String promptName = "";
            	String language = "";
            	if (promptInfo instanceof String) {
                	promptName = (String) promptInfo;
            	}
            	else {
                	promptName = ((PromptRefInfo) promptInfo).getName();
                	language = ((PromptRefInfo) promptInfo).getLanguage();                	
            	}
	            IRuntimePrompt prompt = PromptFinder.load(promptName, language, gen.getMySession());
	            prompts.add(prompt);

	            // Only the updatePrompt call is timed. It is reported under the servlet name of
	            // the session taken from the generator.
	            long start = System.currentTimeMillis();
	            prompt.updatePrompt(gen.getMySession());
	            long stop = System.currentTimeMillis();
	            Performance.update("_jaltatia-update-prompt|Update Prompt", stop - start, gen.getMySession().getServlet().getServletName());
	                
	            // prompts of a platform object are generated as form prompts
	            Prompt p = (Prompt) prompt;
	            p.setFormPrompt(true);
            }
		}
        gen.platformObjectBegin(this, prompts);
        for (int i=0; i < prompts.size(); i++) {
        	Prompt prompt = (Prompt) prompts.get(i);
        	prompt.generate(gen);	
        }
        gen.platformObjectEnd(this);
	}
	
	public String getClassId() {
		return classId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Parameters are appended in call order, and type is passed through unchanged.
	 */
	public void addParam(String name, String value, int type) {
		params.add(new Parameter(name, value, type));
	}

	/**
	 * Return the collection of com.jaltatia.sce.runtime.Parameter instances.
	 * This method is for internal use in SCEWB generated applications.
	 *
	 * @return An Collection of com.jaltatia.sce.runtime.Parameter instances.
	 */
	public Collection<Parameter> getParams() {
		// Returns the stored collection itself, so changes made by the caller show up in later
		// generation.
		return params;
	}

	public void addShadowVariable(String name) {
		shadowVariables.add(name);
	}

	/**
	 * Return the collection of shadow variable names in the platform object.
	 * This method is for internal use in SCEWB generated applications.
	 *
	 * @return An Collection of shadow variable names.
	 */
	public Collection<String> getShadowVariables() {
		return shadowVariables;
	}

	/**
	 * Return the name of the platform object's archive, if any.
	 * This method is for internal use in SCEWB generated applications.
	 *
	 * @return The platform object archive.
	 */
	public String getArchive() {
		return archive;
	}

	/**
	 * Return the name of the platform object's codebase, if any.
	 * This method is for internal use in SCEWB generated applications.
	 *
	 * @return The platform object codebase.
	 */
	public String getCodeBase() {
		return codeBase;
	}

	/**
	 * Return the name of the platform object's codetype, if any.
	 * This method is for internal use in SCEWB generated applications.
	 *
	 * @return The platform object codetype.
	 */
	public String getCodeType() {
		return codeType;
	}

	/**
	 * Return the name of the platform object's data, if any.
	 * This method is for internal use in SCEWB generated applications.
	 *
	 * @return The platform object data.
	 */
	public String getData() {
		return data;
	}

	/**
	 * Return the name of the platform object's type, if any.
	 * This method is for internal use in SCEWB generated applications.
	 *
	 * @return The platform object type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Return a collection of the prompt names used by this platform object.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @return The prompt names.
	 */
	public Collection getPromptNames(){
		return promptNames;
	}

	/**
	 * Set the prompt names used by this platform object.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param promptNames The prompt names.
	 */
	public void setPromptNames(Collection promptNames) {
		this.promptNames = promptNames;
	}

	/**
	 * Set the archive of the platform object.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param archive The platform object archive.
	 */
	public void setArchive(String archive) {
		this.archive = archive;
	}

	/**
	 * Set the classId of the platform object.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param classId The platform object classId.
	 */
	public void setClassId(String classId) {
		this.classId = classId;
	}

	/**
	 * Set the codebase of the platform object.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param codeBase The platform object codebase.
	 */
	public void setCodeBase(String codeBase) {
		this.codeBase = codeBase;
	}

	/**
	 * Set the codetype of the platform object.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param codeType The platform object codetype.
	 */
	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	/**
	 * Set the data of the platform object.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param data The platform object data.
	 */
	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Set the name of the platform object.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param name The platform object name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set the params of the platform object.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param params The platform object params.
	 */
	public void setParams(Collection<Parameter> params) {
		this.params = params;
	}

	/**
	 * Set the shadow variables of the platform object.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param shadowVariables The platform object shadow variables.
	 */
	public void setShadowVariables(Collection<String> shadowVariables) {
		this.shadowVariables = shadowVariables;
	}

	/**
	 * Set the type of the platform object.
	 * This method is for internal use in SCEWB generated applications.
	 * 
	 * @param type The platform object type.
	 */
	public void setType(String type) {
		this.type = type;
	}




}
