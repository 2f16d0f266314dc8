/*
 * Copies the value collected by SelectSecondMenu into SecondMenuSelection:index and checks it
 * twice. Each check can queue a Next back to SelectSecondMenu, labelled "Empty selection" or
 * "Invalid selection". If executeDataActions returns false, getNext names BuildServiceMap.
 */
package flow;

import com.jaltatia.sce.runtime.Condition;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.varoperations.Assign;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

public class SetSecondMenu extends Data
{
 

	public Next getNext( SCESession mySession )
	{
                Next result = new Next( "BuildServiceMap", "Default" );
                result.setDebugId( 154 );
                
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
		        // Done first because both conditions read SecondMenuSelection:index, not
		        // SelectSecondMenu:value.
		        actions.add( new Assign( "SecondMenuSelection:index", "SelectSecondMenu:value", false ).setDebugId( 149 ) );
		if (evaluateActions( actions, mySession ))
		{
			return true;
		}

		actions = null;
		// Single-operand test on the index; the label "Empty selection" is passed to the Next as
		// it stands.
		if (((Condition) new Condition(
"condition1", "SecondMenuSelection:index", 15 ).setDebugId( 150 )).evaluate( mySession ) == 
				 true)
		{
			actions = new ArrayList( 1 );
			        actions.add( new Next( "SelectSecondMenu", "Empty selection" ).setDebugId( 151 ) );
			if (evaluateActions( actions, mySession ))
			{
				return true;
			}

			actions = null;
		}

		// Evaluated independently of the first check rather than as else-if, comparing the index
		// with SecondMenuSelection:size.
		if (((Condition) new Condition(
"condition2", "SecondMenuSelection:index", 5, "SecondMenuSelection:size", true ).setDebugId( 152 )).evaluate( mySession ) == 
				 true)
		{
			actions = new ArrayList( 1 );
			        actions.add( new Next( "SelectSecondMenu", "Invalid selection" ).setDebugId( 153 ) );
			if (evaluateActions( actions, mySession ))
			{
				return true;
			}

			actions = null;
		}

		return false;
	}

}
