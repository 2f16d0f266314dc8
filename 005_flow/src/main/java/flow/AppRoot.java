package flow;

import com.jaltatia.sce.runtime.Event;
import com.jaltatia.sce.runtime.Goto;
import com.jaltatia.sce.runtime.OnDisconnect;
import com.jaltatia.sce.runtime.PromptRefInfo;
import com.jaltatia.sce.runtime.Root;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Root element that holds the application-wide disconnect handler and error events. Every error
 * event plays its own prompt and then goes to TransferCheck.
 */
public class AppRoot extends Root{
  
    /**
     * Gets the links for an element.
     * @param mySession The SCE Session.
     * @return The list of links for the element.
     */
  
    public Collection getLinks(SCESession mySession)
    {
        List list = new ArrayList();
        
        return list;
    }
  
    /**
     * Gets the properties for an element.
     * @param mySession The SCE Session.
     * @return The list of properties for the element.
     */
  
    public Collection getProperties(SCESession mySession)
    {
        List list = new ArrayList();
        
        return list;
    }
  
    /**
     * Gets the events for an element.
     * @param mySession The SCE Session.
     * @return The list of events for the element.
     */
  
    public Collection getEvents(SCESession mySession)
    {
        // Capacity 4 covers the one disconnect handler plus the three error events.
        List list = new ArrayList(4);
        List eventPromptNames = null;
        Event event = null;
  
        // A caller hang-up is routed to CustomerDisconnect.
        list.add(new OnDisconnect("CustomerDisconnect", false));
        eventPromptNames = new ArrayList(1);
        eventPromptNames.add(new PromptRefInfo("BadFetch",""));
        // The specific names error.badfetch and error.runtime are added before the catch-all
        // "error" entry. All three use the same Goto target, so they differ only in the prompt
        // played.
        event = new Event("error.badfetch",(PromptRefInfo[]) eventPromptNames.toArray(new PromptRefInfo[0]),new Goto("TransferCheck",0,true,""));
        list.add(event);
        eventPromptNames = new ArrayList(1);
        eventPromptNames.add(new PromptRefInfo("RuntimeError",""));
        event = new Event("error.runtime",(PromptRefInfo[]) eventPromptNames.toArray(new PromptRefInfo[0]),new Goto("TransferCheck",0,true,""));
        list.add(event);
        eventPromptNames = new ArrayList(1);
        eventPromptNames.add(new PromptRefInfo("GenericError",""));
        event = new Event("error",(PromptRefInfo[]) eventPromptNames.toArray(new PromptRefInfo[0]),new Goto("TransferCheck",0,true,""));
        list.add(event);
  
        return list;
    }
  
  
}
