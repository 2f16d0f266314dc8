/*
 * Turns a returned error into a thrown event. getThrow reads the event name and message that a
 * returnError left in two session properties and removes both so they are used once. It then
 * builds a Throw from them. Before that, it strips every completed event whose type starts with
 * connection.disconnect. The other getters return empty lists or null, so the form has no links,
 * properties, events, fields, prompts, tracking actions, platform objects, submit, record or
 * transfer.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The ReturnErrorThrowServlet is the form servlet that throws the event
 * left by a returnError node. Both the event name and the message are
 * taken from the session.
 */
public class ReturnErrorThrowServlet extends Form {

	private static final long serialVersionUID = -1L;

	public Collection getLinks(SCESession mySession) {
		List list = new ArrayList();
		return list;
	}
	
	public Collection getProperties(SCESession mySession) {
		List list = new ArrayList();
		return list;
	}

	public Collection getEvents(SCESession mySession) {
		
		List list = new ArrayList();
		return list;
	}

	public Collection getFields(SCESession mySession) {
		List list = null;

		list = new ArrayList();

		return list;
	}

	public Collection getPrompts(SCESession mySession) {
		
		List list = null;
		
		list = new ArrayList();
		
        return list;
	}

	public Submit getSubmit(SCESession mySession) {
		Submit submit = null;
		return submit;
	}

	public Record getRecord(SCESession mySession) {
		Record record = null;
		return record;
	}

	public Transfer getTransfer(SCESession mySession) {
		Transfer transfer = null;
		return transfer;
	}

	public Throw getThrow(SCESession mySession) {    
		// Read before the properties are removed below. The value is null if nothing set it, and a
		// null passes to the Throw unchanged.
		String eventName = (String) mySession.getProperty("___sagereturnerrorthrowitemforthrowservletevent");
		
		// remove any "connection.disconnect" events from the completed events list
		Collection<Event> events = (Collection<Event>)mySession.getProperty("dd.appdoc.completedevents");
		// Matches are collected here and removed after the loop. Removing from a collection while
		// iterating it with for-each would typically throw ConcurrentModificationException.
		ArrayList<Event> eventsToRemove = new ArrayList<Event>(); 
		if (events != null) {
			for (Event event : events) {
				if (event.getType().startsWith("connection.disconnect")) {
					eventsToRemove.add(event); 
					if (mySession.isDDTraceEnabled()) {
						mySession.getTraceOutput().writeln(1, "Removing connection.disconnect from events since event is connection.disconnect.*");
					}
				}
			} 
			for (Event event : eventsToRemove) {
				// Edits the collection held in the session property in place, so later readers of
				// the completed events no longer see these.
				events.remove(event);
			} 
		}
		
		String message = (String) mySession.getProperty("___sagereturnerrorthrowitemforthrowservletmessage");
		
		// remove the properties from the session
		mySession.removeProperty("___sagereturnerrorthrowitemforthrowservletevent");
		mySession.removeProperty("___sagereturnerrorthrowitemforthrowservletmessage");
		
		if (mySession.isDDTraceEnabled()) { 
			mySession.getTraceOutput().writeln(1, "Throwing returned error event: " + eventName + "'  message :" + message); 
		}
		    	
		return new Throw(eventName,message,false);
	}

	public Collection getTrackingActions(SCESession mySession) {
		List list = null;

		list = new ArrayList();

        return list;
	}

    public Collection getPlatformObjects(SCESession mySession) {
        Collection objectList = null;
        objectList = new ArrayList();
        return objectList;
    }
	
}
