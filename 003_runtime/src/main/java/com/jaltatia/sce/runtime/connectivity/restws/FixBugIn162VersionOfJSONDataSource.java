/*
 * Feeds JSON text to Axiom as an XML stream. getReader builds a Jettison mapped input factory
 * whose namespace map sends the default namespace to an empty JSON prefix. The factory then reads
 * the stored JSON string. The other overrides delegate unchanged to JSONDataSource.
 */
package com.jaltatia.sce.runtime.connectivity.restws;

import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMOutputFormat;
import org.apache.axis2.json.JSONDataSource;
import org.codehaus.jettison.json.JSONTokener;
import org.codehaus.jettison.mapped.MappedXMLInputFactory;

public class FixBugIn162VersionOfJSONDataSource extends JSONDataSource {

    public FixBugIn162VersionOfJSONDataSource(Reader jsonReader) {
        // The second argument to the parent is an empty string.
        super(jsonReader, "");
    }

    public XMLStreamReader getReader() throws XMLStreamException {
         HashMap XMLToJSNNamespaceMap = new HashMap();  
         
         // map the default namespace to an empty JSON namespace
         XMLToJSNNamespaceMap.put( "", "" );
        
         MappedXMLInputFactory inputFactory = new MappedXMLInputFactory( XMLToJSNNamespaceMap );

        // A new factory and tokener are built on each call, from the full JSON text returned by
        // getJSONString.
        return inputFactory.createXMLStreamReader(new JSONTokener(getJSONString()));
    }

    @Override
    public String getCompleteJOSNString() {
        return super.getJSONString();
    }

    @Override
    protected String getJSONString() {
        return super.getJSONString();
    }

    @Override
    public void serialize(OutputStream arg0, OMOutputFormat arg1) throws XMLStreamException {
        super.serialize(arg0, arg1);
    }

    @Override
    public void serialize(Writer arg0, OMOutputFormat arg1) throws XMLStreamException {
        super.serialize(arg0, arg1);
    }

    @Override
    public void serialize(XMLStreamWriter arg0) throws XMLStreamException {
        super.serialize(arg0);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
