/*
 * Renders one event handler through an IOutputGenerator as a series of eventBegin, prompt, action
 * and eventEnd blocks. generate first loads and updates each named prompt, then picks one of four
 * layouts depending on whether prompts, an action, both or neither are present. The action's count
 * acts as a level threshold, and a level-1 block is emitted before higher thresholds unless one is
 * already recorded. That record is the session property "___sageeventinfo", a map from the joined
 * type string to "1", written by generate and by updateForThresholdOne and read by generate.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.internal.PromptFinder;
import com.jaltatia.sce.runtime.perf.Performance;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class Event implements IGenerator {
	protected String[] type;
	protected PromptRefInfo[] promptNames;
	protected Action action;
	public Event ( String type, PromptRefInfo promptName, Action action)
	{
		this( new String[] { type }, promptName, action);
	}
	public Event ( String[] type, PromptRefInfo promptName, Action action )
	{
		this(type, new PromptRefInfo[] {promptName}, action);
	}
	public Event ( String type, PromptRefInfo[] promptNames, Action action)
	{
		this( new String[] { type }, promptNames, action);
	}

	public Event ( String[] type, PromptRefInfo[] promptNames, Action action )
	{
		// A null or empty array, or a null first entry, leaves promptNames null, so generate
		// treats the event as having no prompts.
		if ( promptNames != null && promptNames.length > 0 && promptNames[0] != null)
		{
			this.promptNames = promptNames;
		}
		this.action = action;
		this.type = type;
		// Assigns the action again and links it back to this event through setEvent.
		setAction(action);
	}
	/**
	 * Emits the action only when count equals the action's count or that count is 0; otherwise a
	 * placeholder via eventMiddle. With action count 3, count 1 gives eventMiddle and count 3
	 * gives the action.
	 */
	private void genAction(IOutputGenerator generator, int count, Action action) {
		if (action != null) {
			if (count != 
				action.getCount(generator.getMySession()) && 
				action.getCount(generator.getMySession()) != 0)
				generator.eventMiddle(this);
			else action.generate(generator);
		} 
		else generator.eventMiddle(this);
	}
	/**
	 * True only if every prompt has exactly one level and that level is 1; an empty collection
	 * also yields true.
	 */
	private boolean isSingle(Collection<IRuntimePrompt> prompts) {
		for (IRuntimePrompt prompt : prompts) {
			Collection counts = prompt.getLevelNumbers();
			if (counts.size() != 1) return false;
			Iterator iter = counts.iterator();
			Integer count=(Integer)iter.next();
			if (count.intValue() != 1) return false;
		}
		return true;
	}
	/**
	 * TreeMap keys give sorted, de-duplicated levels, with threshold as one extra level: prompt
	 * levels {1,3} and {2} with threshold 4 give 1,2,3,4.
	 */
	private Collection<Integer> getUniqueLevelList(Collection<IRuntimePrompt> prompts, Integer threshold) {
		TreeMap<Integer,Integer> map = new TreeMap<Integer,Integer>();
		if (threshold != null)
			map.put(threshold,threshold);
		for (IRuntimePrompt prompt : prompts) {
			Collection<Integer> counts = prompt.getLevelNumbers();
			for (Integer count : counts) {
				map.put(count,count);
			}
		}
		return map.keySet();
	}
	private Collection<PromptInfo> getPromptInfoForLevel(Collection<IRuntimePrompt> prompts, int levelNum) {
		ArrayList<PromptInfo> result = new ArrayList<PromptInfo>();
		for (IRuntimePrompt prompt : prompts) {
			Collection<Integer> levels = prompt.getLevelNumbers();
			// The loop stops at the first level above levelNum, so last is the highest level not
			// above it only when levels come in ascending order. Levels {1,3} with levelNum 2 give
			// 1; a prompt with no such level is left out.
			int last=-1;
			for (Integer level : levels) {	
				if (level > levelNum) break;
				last = level;
			}
			if (last != -1) result.add(new PromptInfo(last, prompt));
		}
		return result;
	}
	public void generate(IOutputGenerator generator) {
		Collection<IRuntimePrompt> prompts = null;
		if (promptNames != null)
		{	
			prompts = new ArrayList<IRuntimePrompt>();
			for (PromptRefInfo promptInfo : promptNames)
			{
				String promptName = promptInfo.getName();
				String language = promptInfo.getLanguage();
				
				// Each prompt is loaded by its own name and language, and the time spent updating
				// it is recorded under the servlet name.
				IRuntimePrompt prompt = PromptFinder.load(promptName, language, generator.getMySession());
				
				long start = System.currentTimeMillis();
				prompt.updatePrompt(generator.getMySession());
				long stop = System.currentTimeMillis();
				
				Performance.update("_jaltatia-update-prompt|Update Prompt", (stop - start ), 
						generator.getMySession().getServlet().getServletName());
				
				prompts.add(prompt);
			}
		}
		// Prompts without an action: one block per distinct prompt level, each ending with
		// eventMiddle since action is null.
		if (prompts != null && action == null) {
			boolean isSingle = isSingle(prompts);
			Collection<Integer> uniquePromptLevels = getUniqueLevelList(prompts,null);
			for (Integer promptLevelNum : uniquePromptLevels) {
				generator.eventBegin(this,promptLevelNum,isSingle);
				Collection<PromptInfo> promptInfo = getPromptInfoForLevel(prompts,promptLevelNum);
				for (PromptInfo info : promptInfo)
					generator.promptMiddle(info.getPrompt(), info.getPromptLevel(), isSingle, true);
				genAction(generator,promptLevelNum, action);
				generator.eventEnd(this);
			}
		}
		if (prompts == null && action != null) {
			int threshold = action.getCount(generator.getMySession());
			HashMap<String,String> eventInfo = 
				(HashMap)generator.getMySession().getProperty("___sageeventinfo");
			if (eventInfo==null) {
				eventInfo = new HashMap<String,String>();
				generator.getMySession().setProperty("___sageeventinfo", eventInfo);
			}
			// Threshold 0 or 1 is recorded as a level-1 handler; 0 also marks the block always
			// active. A negative threshold gives one block that is not recorded and not always
			// active.
			if (threshold <= 1) {
				if (threshold == 1 || threshold == 0)
					eventInfo.put(getType(), "1");
				boolean alwaysActive = threshold == 0;
				generator.eventBegin(this,threshold,alwaysActive);
				genAction(generator,threshold,action);
				generator.eventEnd(this);
			}	
			else {
				ArrayList<Integer> actionLevels = new ArrayList<Integer>();
				// For threshold above 1, a level-1 block is added unless the type is already
				// recorded. Threshold 3 unrecorded gives blocks 1 and 3; block 1 gets eventMiddle,
				// block 3 the action.
				if (eventInfo.get(getType())!=null)
					actionLevels.add(new Integer(threshold));
				else {
					actionLevels.add(new Integer(1));
					actionLevels.add(new Integer(threshold));
				}
				for (Integer levelNumber : actionLevels) {
					generator.eventBegin(this,levelNumber,false);
					genAction(generator,levelNumber, action);
					generator.eventEnd(this);
				}
			}
		}
		
		if (prompts != null && action != null) {
			int threshold = action.getCount(generator.getMySession());
			if (threshold <= 1) {
				Collection<Integer> uniquePromptLevels = getUniqueLevelList(prompts,null);
				boolean isSingle = isSingle(prompts);
				for (Integer promptLevelNum : uniquePromptLevels) {
					generator.eventBegin(this,promptLevelNum,isSingle);
					Collection<PromptInfo> promptInfo = getPromptInfoForLevel(prompts,promptLevelNum);
					for (PromptInfo info : promptInfo)
						generator.promptMiddle(info.getPrompt(), info.getPromptLevel(), isSingle, true);
					genAction(generator,promptLevelNum,action);
					generator.eventEnd(this);
				}
			}
			else {
				// The threshold joins the prompt levels and isSingle is forced false. Prompt
				// levels {1,2} with threshold 3 give blocks 1,2,3; block 3 reuses level-2 prompts
				// and holds the action.
				Collection<Integer> uniquePromptLevels = getUniqueLevelList(prompts,threshold);
				for (Integer promptLevelNum : uniquePromptLevels) {
					generator.eventBegin(this,promptLevelNum,false);
					Collection<PromptInfo> promptInfo = getPromptInfoForLevel(prompts,promptLevelNum);
					for (PromptInfo info : promptInfo)
						generator.promptMiddle(info.getPrompt(), info.getPromptLevel(), false, true);
					genAction(generator,promptLevelNum, action);
					generator.eventEnd(this);
				}
			}
		}
		// Neither prompts nor action: a single always-active block at level 0 holding only
		// eventMiddle.
		if (prompts == null && action == null) {
			int threshold = 0;
			boolean alwaysActive = true;
			generator.eventBegin(this,threshold,alwaysActive);
			genAction(generator,threshold,action);
			generator.eventEnd(this);
		}
	}
	
	/**
	 * Types are joined with single spaces; this string is the key into "___sageeventinfo".
	 */
	public String getType()
	{
		StringBuffer buf = new StringBuffer();

		boolean first = true;
		for ( String value : type )
		{
			if ( first )
			{
				buf.append(value);
				first = false;
			}
			else
			{
				buf.append(" ");
				buf.append(value);
			}
		}

		return buf.toString();
	}
	public Action getAction() {
		return action;
	}
	public void setAction(Action action) {
		this.action = action;
		if (action != null) 
			action.setEvent(this);
	}
	public String getPromptName() {
		if(promptNames != null )
		{
			// Only the first prompt's name is returned.
			return promptNames[0].getName();
		}
		else
		{
			return null;
		}
	}
	public void setPromptName(String promptName) {
		// The prompt is stored with an empty language.
		promptNames = new PromptRefInfo[] 
		                                { new PromptRefInfo(promptName, "") };
	}
	
	public void setPromptNames(PromptRefInfo[] promptNames)
	{
		this.promptNames = promptNames;
	}
	public PromptRefInfo[] getPromptNames()
	{
		return promptNames;
	}
	
	public void addType ( String value )
	{
		// Copies into an array one longer; type must be non-null.
		String[] newTypes = new String[type.length + 1];

		for ( int i=0; i < type.length; i++ )
		{
			newTypes[i] = type[i];
		}

		type = newTypes;
		type[type.length - 1] = value;
	}

	public void setType ( String type )
	{
		setType( new String[] {type} );
	}

	public void setType ( String[] type )
	{
		this.type = type;
	}
	
	/**
	 * Records each event whose action count is 0 or 1, so a later generate of an event with the
	 * same type string and a threshold above 1 skips its level-1 block. Events without an action
	 * are ignored.
	 */
	public static void updateForThresholdOne(Collection<Event> events, SCESession mySession) {
		HashMap<String,String> eventInfo = 
			(HashMap)mySession.getProperty("___sageeventinfo");
		if (eventInfo==null) {
			eventInfo = new HashMap<String,String>();
			mySession.setProperty("___sageeventinfo", eventInfo);
		}
		for (Event event : events)
			if (event.getAction() != null)
			{
				int count = event.getAction().getCount(mySession);
				if (count != 1 && count != 0) continue;
				eventInfo.put(event.getType(), "1");
		    }
	}

}
