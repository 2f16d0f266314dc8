package com.jaltatia.sce.runtime;

import com.jaltatia.runtime.platforms.Toolkit;
import com.jaltatia.sce.runtimecommon.PlatformSettings;
import com.jaltatia.sce.runtimecommon.SCERT;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects grammar rules and renders them as grammar XML. The markup depends on the compatibility
 * value, the modality, and whether the grammar is external or inline.
 */
public abstract class DynamicGrammar implements IRuntimeGrammar
{
    String language;

    ArrayList<IGrammarRule> rules;

    /**
     * convertToString compares this against "SRGS-Literals", "Nuance OSR", "IBM", "SRGS-SISR" and
     * "Google Speech". Any other value gets the default header and an empty tag.
     */
    String compatibility = "SRGS-Literals";

    String mode = "voice";

    String weight = "1.0";

    protected SCESession mySession;

    boolean enabled = true;

    /**
     * Column ids matched to rules by position; used only for rules that have no id.
     */
    private ArrayList<String> colIds;
    
    private String rootName;
    
    private String rawGrammarStr;// represents external file content.
    
    /**
     * rootName defaults to the simple class name, e.g. "com.x.CityGrammar" becomes "CityGrammar";
     * it is the root rule id.
     */
    public DynamicGrammar()
    {
      rules = new ArrayList<IGrammarRule>();

      colIds = new ArrayList<String>();

      rootName = getClass().getName();

      // Just the class name. Remove the package.
      int index = rootName.lastIndexOf('.');

      if (index != -1)
      {
         rootName = rootName.substring(index + 1);
      }

    }

    /**
     * Sets the compatibility attribute, mapped through the ASR types table,
     * and passes it on to all rules.
     * 
     * @param value
     *            The ASR type.
     */
    public final void setCompatibility(String value)
    {
        // The value must be a key of ASR_TYPES_MAP. Rules receive the mapped value, not the raw
        // one.
        compatibility = (String) SCERT.ASR_TYPES_MAP.get(value);

        for (int i = 0; i < rules.size(); i++)
        {
            IGrammarRule rule = (IGrammarRule) rules.get(i);

            // Pass down to the rule.
            rule.setCompatibility(this.compatibility);
        }
    }

    /**
     * Fills only rules without an id, going by position among all rules, including fillers.
     * Example: with two column names, the third rule gets "Column2".
     */
    public final void setcColIds()
    {

        // The Ids for GrammarRules. Synch up the Ids.
        for (int i = 0; i < rules.size(); i++)
        {
            IGrammarRule rule = (IGrammarRule) rules.get(i);

            if (rule.getId() == null)
            {
                if (i < colIds.size())
                {
                    String id = (String) colIds.get(i);

                    rule.setId(id);
                }
                else
                {
                    rule.setId("Column" + i);
                }
            }
        }
    }

    public void addColName(final String value)
    {
        colIds.add(value);
    }

    public String getCompatibility()
    {
        return compatibility;
    }

    public final void setMode(String value)
    {
        mode = value;

        for (int i = 0; i < rules.size(); i++)
        {
            IGrammarRule rule = (IGrammarRule) rules.get(i);

            // Pass down to the rule.
            rule.setMode(value);
        }
    }

    public String getMode()
    {
        return mode;
    }

    // Generates this grammar through the output generator.
    public final void generate(final IOutputGenerator generator)
    {
        // Session and language are taken from the generator only if still unset. The generator
        // itself writes the grammar between these two calls.
        if (mySession == null)
        {
            mySession = generator.getMySession();
        }

        if (language == null)
        {
            language = Toolkit.getCurrentLanguageASR(generator.getMySession());
        }
        // Open DG.
        generator.dynamicGrammarBegin(this);

        // Close DG.
        generator.dynamicGrammarEnd(this);
    }

    /**
     * The rule picks up the current compatibility and mode. The setters later push any changes to
     * every rule already added.
     */
    public void add(final IGrammarRule rule)
    {
        // Pass the current settings down to the rule.
        rule.setCompatibility(this.compatibility);

        rule.setMode(this.mode);

        rules.add(rule);
    }

    /**
     * Returns the IDs of the GrammarRule columns
     * 
     * @return List of Column name components within this dynamic grammar
     */
    public List<String> getColumnIds()
    {
        // Only GrammarRule ids, in rule order; an id is null if setcColIds has not run.
        ArrayList<String> result = new ArrayList<String>();

        for (IGrammarRule rule : rules)
        {
            if (rule instanceof com.jaltatia.sce.runtime.GrammarRule)
                result.add(rule.getId());
        }
        return result;
    }

   /**
    * Adds one rule to the cxtag expression and one slot assignment. For SRGS-SISR, rules City and
    * then State give "rules.City + ' ' + rules.State" with "out.city=rules.City;". Other
    * compatibilities append nothing.
    */
   private void genRuleTag(boolean first, StringBuffer grammar, StringBuffer slotTags, String slotname, String ruleName)
   {
      if(this.compatibility.equals("Nuance OSR"))
      {
        if(first)
           grammar.append(ruleName + ".atag");
        else
           grammar.append(" + ' ' + " + ruleName + ".atag");
        slotTags.append(slotname + "=" + ruleName + ".atag;");

      }

      else if(this.compatibility.equals("IBM"))
      {
         if (first)
            grammar.append("$" + ruleName);
         else
            grammar.append(" + ' ' + $" + ruleName);
         slotTags.append("$." + slotname + "=$" + ruleName + ";");
      }

      else if(this.compatibility.equals("SRGS-SISR"))
      {
         if (first)
            grammar.append("rules." + ruleName);
         else
            grammar.append(" + ' ' + rules." + ruleName);
         slotTags.append("out." + slotname + "=rules." + ruleName + ";");
      }

   }

   /**
    * External grammars get an xmlns header without weight; inline ones get a type and weight. For
    * Google Speech the raw grammar text replaces all rules, and an unset text is appended as
    * "null".
    */
   public String convertToString(boolean isExternalGram)
    {
        StringBuffer grammar = new StringBuffer();
        StringBuffer slotTags = new StringBuffer();
        if(isExternalGram)
        {
            if(compatibility.equals("SRGS-Literals"))
            {
                grammar.append ("<grammar xmlns=\"" + "http://www.w3.org/2001/06/grammar" + "\" " +
                                "mode=\"" + mode + "\" " +
                                "root=\"" + rootName + "\" " +
                                "version=\"1.0\" " +
                                "xml:lang=\"" + this.language + "\" " +
                                "tag-format=\"" + "semantics/1.0-literals" + "\">");

            }
            else if(compatibility.equals("Nuance OSR"))
            {
                grammar.append ("<grammar xmlns=\"" + "http://www.w3.org/2001/06/grammar" + "\" " +
                                "mode=\"" + mode + "\" " +
                                "root=\"" + rootName + "\" " +
                                "version=\"1.0\" " +
                                "xml:lang=\"" + this.language + "\">");

            }else if (compatibility.equals("Google Speech")) {

				grammar.append("<grammar " + "mode=\"" + mode + "\" "
						+ "type =\"" + "application/jaltatia-ep-csr" + "\" "
						+ "xml:lang=\"" + this.language + "\">");

			} else {
                 grammar.append ("<grammar xmlns=\"" + "http://www.w3.org/2001/06/grammar" + "\" " +
                                "mode=\"" + mode + "\" " +
                                "root=\"" + rootName + "\" " +
                                "version=\"1.0\" " +
                                "xml:lang=\"" + this.language + "\" " +
                                "tag-format=\"" + "semantics/1.0" + "\">");

            }
        }
        else{
        	   // Check modality.
            if (this.mySession == null || this.mySession.getMessageType() == SCESession.MessageType.speech)
            {
                if(compatibility.equals("SRGS-Literals"))
                {
                    grammar.append ("<grammar " +
                                    "type=\"" + "application/srgs+xml" + "\" " +
                                    "mode=\"" + mode + "\" " +
                                    "root=\"" + this.rootName + "\" " +
                                    "weight=\"" + weight+ "\" " +
                                    "xml:lang=\"" + this.language + "\" " +
                                    "version=\"1.0\" " +
                                    "tag-format=\"" + "semantics/1.0-literals" + "\">");

                }
                else if(compatibility.equals("Nuance OSR"))
                {
                     grammar.append ("<grammar " +
                                    "type=\"" + "application/srgs+xml" + "\"  " +
                                    "mode=\"" + mode + "\" " +
                                    "root=\"" + this.rootName + "\" " +
                                    "weight=\"" + weight+ "\" " +
                                    "xml:lang=\"" + this.language + "\">");

                } else if (compatibility.equals("Google Speech")) {

					String rawGrammarFromFile = getSrcExpr(mySession);

					grammar.append("<grammar " + "mode=\"" + mode + "\" "
							+ "type =\"" + "application/jaltatia-ep-csr" + "\"");

					// The srcexpr attribute appears only when getSrcExpr is overridden to return
					// non-null.
					if (rawGrammarFromFile != null) {
						grammar.append(" srcexpr=\"");
						grammar.append(rawGrammarFromFile);
						grammar.append("\"");
					}

					grammar.append(" xml:lang=\"" + this.language + "\">");
				}
                else
                {
                    grammar.append ("<grammar " +
                                    "type=\"" + "application/srgs+xml" + "\" " +
                                    "mode=\"" + mode + "\" " +
                                    "root=\"" + this.rootName + "\" " +
                                    "weight=\"" + weight+ "\" " +
                                    "xml:lang=\"" + this.language + "\" " +
                                    "version=\"1.0\" " +
                                    "tag-format=\"" + "semantics/1.0" + "\">");

                }
            }
            else{ // Text
               // Text modality always declares the literals tag format, while the tag body below
               // still follows compatibility.
               grammar.append ("<grammar " + "mode=\"" + mode + "\" " +
                               "root=\"" + this.rootName + "\" " +
                               "version=\"1.0\" " +
                               "xml:lang=\"" + this.language + "\" " +
                               "tag-format=\"" + "semantics/1.0-literals" + "\">");

            }
        }

        //Google Start
        if (compatibility.equals("Google Speech")) {
			//there is no need to construct it.
			grammar.append(getRawGrammarStr());
			grammar.append("</grammar>");
			return grammar.toString();
		}
        //Google End
        grammar.append("<rule id=\"" + this.rootName + "\" scope=\"public\">");

        for (int i = 0; i < rules.size(); i++)
        {
            IGrammarRule rule = rules.get(i);

            // GrammarRules are referenced here and defined after the root rule closes; filler and
            // reference rules are written inline.
            if (rule instanceof GrammarRule)
            {
                grammar.append("<ruleref uri=\"#" + rule.getId() + "\" />");
            }
            else if (rule instanceof FillerRule)
            {
                 grammar.append( rule.toString(i) );
            }
            else if (rule instanceof ReferenceRule)
            {
                grammar.append( rule.toString(i) );
            }
        }

        // If not Literals, then create the optional tag information and rules
        if(!compatibility.equals("SRGS-Literals"))
            {
               // Start tag.
               grammar.append ("<tag>");

               if(compatibility.equals("Nuance OSR"))
                  grammar.append ("cxtag=");

               else if(compatibility.equals("IBM"))
                  grammar.append ("$.cxtag=");

               else if(compatibility.equals("SRGS-SISR"))
                  grammar.append ("out.cxtag=");

               // Add Rules on the left hand side of the tag.
               boolean first = true;

               for (int i = 0; i < rules.size(); i++)
               {
                  IGrammarRule rule = (IGrammarRule) rules.get(i);

                  // Only for non-literal generation.
                  if (rule instanceof GrammarRule)
                  {
                     genRuleTag(first, grammar, slotTags, rule.getId(), rule.getId());
                  }

                  if (rule instanceof ReferenceRule)
                  {
                      ReferenceRule rr = (ReferenceRule) rule;
                      genRuleTag(first, grammar, slotTags, rr.getSlotName(), rr.getId());
                  }
                  // Only the first contributing rule is written without the " + ' ' + " separator,
                  // so the cxtag value joins slot values with single spaces.
                  if (first && (rule instanceof GrammarRule || rule instanceof ReferenceRule))
                     first = false;
               }

               if(compatibility.equals("IBM"))
               {
                  grammar.append(";");
                  grammar.append(slotTags);
               }

               else if(compatibility.equals("Nuance OSR"))
               {
                  grammar.append(";");
                  grammar.append(slotTags);
               }

               else if(compatibility.equals("SRGS-SISR"))
               {
                   grammar.append(";");
                   grammar.append(slotTags);
               }

               // Close tag
               grammar.append ("</tag>");
           }

         // close root rule.
         grammar.append("</rule>");

        // The definitions come after the root rule, and each receives the same index as in the
        // first pass.
        for (int i = 0; i < rules.size(); i++)
        {
            IGrammarRule rule = rules.get(i);

            if (rule instanceof GrammarRule)
            {
                grammar.append( rule.toString(i) );
            }
        }

        grammar.append("</grammar>");

        return grammar.toString();
    }

    /**
     * This is the IRuntimeGrammar representation for a DynamicGrammar. Uses the
     * SRGS.
     */
    public String toString()
    {
        // mySession must already be set, through setSession or generate, because it is used below
        // without a check.
        if (this.language == null)
        {
            setLanguage(Toolkit.getCurrentLanguageASR(mySession));
        }
        // Use the platform setting directly.
        String compatibility = mySession.getPlatformSettings().getASR();

        if (mode.equals("dtmf"))
        {
            PlatformSettings.DTMFMode dtmfMode = mySession.getPlatformSettings().getDTMFNative();

            if (dtmfMode == PlatformSettings.DTMFMode.LOCAL_SRGS_LITERALS)
            {
                compatibility = "SRGS-Literals";
            }
            else if (dtmfMode == PlatformSettings.DTMFMode.LOCAL_SRGS_SISR)
            {
                compatibility = "SRGS-SISR";
            }
        }
        setCompatibility(compatibility);
        return convertToString(false);
    }

    /**
     * This is the IRuntime representation for a DynamicGrammar. Uses the SRGS.
     * 
     * @param language
     *            The active language.
     * @param compatibility
     *            The compatibility.
     * @param mode
     *            The mode.
     */

    public String toString(String language, String compatibility, String mode)
    {
        // These setters change the grammar's stored state, which stays in effect for later calls.
        setLanguage(language);
        setCompatibility(compatibility);
        setMode(mode);
        return convertToString(true);
    }

    /**
     * This is the IRuntime representation for a DynamicGrammar. This differs
     * from toString(language, compatibility, mode) as it also sets the ID
     * of the root rule. Uses the SRGS.
     * 
     * @param language
     *            The active language.
     * @param compatibility
     *            The compatibility.
     * @param mode
     *            The mode.
     * @param id
     *            The ID of the root rule.
     *            
     */
    public String toString(String language, String compatibility, String mode, String id)
    {
        setLanguage(language);
        setCompatibility(compatibility);
        setMode(mode);
        // This overwrites the root rule id permanently, so every later rendering uses it.
        this.rootName = id; // This is for the top rule-id.
        return convertToString(true);
    }

    /**
     * Overriding classes that extends the DynamicGrammar should do all their
     * building look-ups inside this method.
     * 
     * @param session The currently executing SCE session.
     */
    public abstract void buildGrammar(SCESession session);

    /**
     * @return The language of this grammar.
     */
    public String getLanguage()
    {
        return this.language;
    }

    /**
     * 
     * @param value The language, ex: "en-US","es-US","fr-CA", etc.
     */
    public void setLanguage(final String value)
    {
        this.language = value;        
    }

    public String getWeight()
    {
        return weight;
    }

    public void setWeight(final String value)
    {
        this.weight = value;
    }

    /**
     * The scoped session.
     * 
     * @param value SCESession value.
     */
    public void setSession(final SCESession value)
    {
        this.mySession = value;
    }

    /** Default is true. */
    public boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * Enables or disables this grammar.
     * 
     * @param value Boolean value.
     */
    public void setEnabled(final boolean value)
    {
        this.enabled = value;
    }

    /**
     * Hook for updating the grammar; does nothing by default.
     */
    public void updateGrammar(SCESession mySession)
    {
    }

   /**
    * @return the rawGrammarStr
    */
   public String getRawGrammarStr() {
      return rawGrammarStr;
   }

   /**
    * @param rawGrammarStr the rawGrammarStr to set
    */
   public void setRawGrammarStr(String rawGrammarStr) {
      this.rawGrammarStr = rawGrammarStr;
   }

   // Replace this method for your purpose.
   public String getSrcExpr(SCESession session) {
		// Read only for inline Google Speech grammars.
		return null; // Override to supply a srcexpr, none by default
	}
}
