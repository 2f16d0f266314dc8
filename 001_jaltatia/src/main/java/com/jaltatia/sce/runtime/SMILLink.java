/*
 * A media element that refers to a SMIL file by local name, external value or variable field name.
 * generate only calls SMILLinkBegin.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.VariableName;

import java.net.URL;

@SuppressWarnings("serial")
public class SMILLink extends MediaElement {

    String local;
    String external;
    String varField;
    
    public SMILLink(String local, String external, String varField) {
        super(11, "");
        this.local = local;
        this.external = external;
        this.varField = varField;
    } 

    public void generate(IOutputGenerator generator) {
        generator.SMILLinkBegin(this);
    }

    public String getLocal() {
        return local;
    }

    public String getLocalURL() {
        // On first use, the language is taken from the session's current language and stored. For
        // example, language en and local name intro give /data/en/prompts/intro.smil.
        if (this.getLanguage() == null) 
            this.setLanguage (mySession.getCurrentLanguage());

        URL url = mySession.getFileURL ("/data/" + this.getLanguage() +"/" + "prompts" + "/" + this.getLocal() + ".smil");
        return url.toString();
    }

    public String getExternal() {
        return external;
    }

    public String getVarField() {
        return varField;
    }

    public String resolveVarField() {
        // varField holds a variable name, which is resolved against the session each time this is
        // called.
        IVariableField variable = mySession.getVariableField(new VariableName(this.getVarField()));
        return variable.getStringValue();
    }
}
