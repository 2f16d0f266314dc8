/*
 * Builds the one input form that collects a first-menu choice. Its only field plays the
 * SelectMenu1 prompt, matches input against the MenuDigit grammar, and replays the same prompt on
 * noinput and nomatch. getSubmit names SetFirstMenu, and that class reads the answer back through
 * SelectFirstMenu:value, which matches this field's name. Every other getter returns a new empty
 * list or null. Each call builds new objects, so nothing is shared between calls.
 */
package flow;

import com.jaltatia.sce.runtime.Event;
import com.jaltatia.sce.runtime.Field;
import com.jaltatia.sce.runtime.Form;
import com.jaltatia.sce.runtime.GrammarInfo;
import com.jaltatia.sce.runtime.Initial;
import com.jaltatia.sce.runtime.PromptRefInfo;
import com.jaltatia.sce.runtime.Record;
import com.jaltatia.sce.runtime.Submit;
import com.jaltatia.sce.runtime.Throw;
import com.jaltatia.sce.runtime.Transfer;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Extends Form and answers each of its getters from constants; the mySession argument is passed to
 * every getter but never read here.
 */
public class SelectFirstMenu extends Form
{

	public SelectFirstMenu()
	{

		// Clears the inherited default-disconnect-handler flag in the constructor, so the setting
		// is in place before any getter runs.
		setNeedsDefaultDisconnectHandler( false );

	}

	public Collection getLinks( SCESession mySession )
	{
		List list = new ArrayList();
		return list;
	}

	public Collection getProperties( SCESession mySession )
	{
		List list = new ArrayList();
		return list;
	}

	public Collection getEvents( SCESession mySession )
	{
		List list = new ArrayList();
		return list;
	}

	/**
	 * Returns a one-element list holding the form's only field; the locals start null and are
	 * filled in the order the Field constructor consumes them.
	 */
	public Collection getFields( SCESession mySession )
	{
		List list = null;
		List names = null;
		List eventNames = null;
		List grammars = null;
		List events = null;
		List props = null;
		Field field = null;
		Event event = null;
		int nBestChoices = 0;
		list = new ArrayList(1);
		    names = new ArrayList(1);
		    names.add( new PromptRefInfo( "SelectMenu1", "" ) );
		    grammars = new ArrayList(1);
		    grammars.add( new GrammarInfo( "MenuDigit", "1.0" ) );
		    // Capacity 2 matches the two events added below, noinput and nomatch, each pointing at
		    // the same SelectMenu1 prompt the field itself plays.
		    events = new ArrayList(2);
		        eventNames = new ArrayList(1);
		        eventNames.add( new PromptRefInfo( "SelectMenu1", "" ) );
		        event = new Event( "noinput", (PromptRefInfo []) eventNames.toArray( new PromptRefInfo[]{} ), null );
		        events.add( event );
		        // A new list is built for the second event, so each Event receives its own array
		        // from toArray rather than one shared list.
		        eventNames = new ArrayList(1);
		        eventNames.add( new PromptRefInfo( "SelectMenu1", "" ) );
		        event = new Event( "nomatch", (PromptRefInfo []) eventNames.toArray( new PromptRefInfo[]{} ), null );
		        events.add( event );
		    props = new ArrayList();
		    // Set to 1 before the Field constructor reads it, so the initial 0 never reaches the
		    // field.
		    nBestChoices = 1;
		    // The field name SelectFirstMenu must stay in step with the SelectFirstMenu:value
		    // variable read by SetFirstMenu; renaming only one side breaks that link.
		    field = new Field( "SelectFirstMenu", false, true, grammars, names, events, props, nBestChoices,
		     false, false, "body/content/text" );
		    list.add( field );

		return list;
	}

	public Collection getPrompts( SCESession mySession )
	{
		List list = null;
		list = new ArrayList();

		return list;
	}

	public Submit getSubmit( SCESession mySession )
	{
		Submit submit = null;

		// The target SetFirstMenu is the data class that copies this field's value into
		// FirstMenuSelection:index and checks it.
		submit = new Submit( "SetFirstMenu" );

		return submit;
	}

	public Record getRecord( SCESession mySession )
	{
		Record record = null;

		return record;
	}

	public Transfer getTransfer( SCESession mySession )
	{
		Transfer transfer = null;

		return transfer;
	}

        public Throw getThrow(SCESession mySession) {
        	Throw result = null;

                return result;
        }

	public Collection getTrackingActions( SCESession mySession )
	{
		List actions = null;

		actions = new ArrayList();
		
		return actions;
	}

        public Collection getPlatformObjects(SCESession mySession) {
        	Collection set = null;

                set = new ArrayList();
        	
        	return set;
        }
        
        public Initial getInitial( SCESession mySession )
	{
                Initial result = null;
                
                return result;
        }

        public Collection getGrammars( SCESession mySession )
	{
                List result = null;
                
                result = new ArrayList();
                
                return result;
        }
	
}
