/*
 * Copies the value collected by SelectFirstMenu into FirstMenuSelection:index, then runs two
 * checks on it. Each check can queue a Next back to SelectFirstMenu, labelled "Empty selection" or
 * "Invalid selection". When executeDataActions returns false, getNext names SelectSecondMenu.
 */
package flow;

import com.jaltatia.sce.runtime.Condition;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.varoperations.Assign;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

public class SetFirstMenu extends Data
{
 

	public Next getNext( SCESession mySession )
	{
                Next result = new Next( "SelectSecondMenu", "Default" );
                result.setDebugId( 163 );
                
                return result;
	}
        
	public Collection<VariableInfo> getLocalVariables()
	{
		Collection<VariableInfo> set = new ArrayList<VariableInfo>();
                
                return set;
        }
	
	public boolean executeDataActions( SCESession mySession )
			throws Exception
	{
		Collection actions = null;

		actions = new ArrayList( 2 );
		        // Must run before both conditions, since they test FirstMenuSelection:index rather
		        // than the raw form value.
		        actions.add( new Assign( "FirstMenuSelection:index", "SelectFirstMenu:value", false ).setDebugId( 158 ) );
		if (evaluateActions( actions, mySession ))
		{
			return true;
		}

		actions = null;
		// This condition takes only the variable and an operator code, with no value to compare
		// against.
		if (((Condition) new Condition(
"condition1", "FirstMenuSelection:index", 15 ).setDebugId( 159 )).evaluate( mySession ) == 
				 true)
		{
			actions = new ArrayList( 1 );
			        actions.add( new Next( "SelectFirstMenu", "Empty selection" ).setDebugId( 160 ) );
			if (evaluateActions( actions, mySession ))
			{
				return true;
			}

			actions = null;
		}

		// A plain if, not else-if, so this check still runs when the first matched but its
		// evaluateActions returned false; it compares the index with FirstMenuSelection:size.
		if (((Condition) new Condition(
"condition2", "FirstMenuSelection:index", 5, "FirstMenuSelection:size", true ).setDebugId( 161 )).evaluate( mySession ) == 
				 true)
		{
			actions = new ArrayList( 1 );
			        actions.add( new Next( "SelectFirstMenu", "Invalid selection" ).setDebugId( 162 ) );
			if (evaluateActions( actions, mySession ))
			{
				return true;
			}

			actions = null;
		}

		return false;
	}

}
