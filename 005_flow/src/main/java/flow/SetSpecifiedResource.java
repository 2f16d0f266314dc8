/*
 * Routes on the value collected by SelectSpecifiedResource by comparing it with
 * RequestType:RequiredResource, RequestType:PreferredResource and RequestType:ServiceMatch in that
 * order. Only the first branch whose condition holds runs. Each branch sets
 * Properties:SpecifiedResource and queues a Next: BuildServiceMap for RequiredResource,
 * SelectFirstMenu for the other two. If no branch applies, executeDataActions returns false and
 * getNext names SelectSpecifiedResource, the form that collected the value.
 */
package flow;

import com.jaltatia.sce.runtime.Condition;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.varoperations.Assign;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

public class SetSpecifiedResource extends Data
{
 

	public Next getNext( SCESession mySession )
	{
                Next result = new Next( "SelectSpecifiedResource", "Default" );
                result.setDebugId( 738 );
                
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

		actions = new ArrayList( 1 );
		if (evaluateActions( actions, mySession ))
		{
			return true;
		}

		actions = null;
		// The three conditions form an else-if chain, so at most one branch's actions are
		// evaluated per call.
		if (((Condition) new Condition(
"condition1", "SelectSpecifiedResource:value", 1, "RequestType:RequiredResource", true ).setDebugId( 739 )).evaluate( mySession ) == 
				 true)
		{
			actions = new ArrayList( 2 );
					// The Assign is added before the Next, so the property is set in the same
					// batch that selects BuildServiceMap.
					actions.add( new Assign( "Properties:SpecifiedResource", "Properties:ConfiguredSpecifiedResource", false ).setDebugId( 743 ) );
			actions.add( new Next( "BuildServiceMap", "RequiredResource" ).setDebugId( 829 ) );
			if (evaluateActions( actions, mySession ))
			{
				return true;
			}

			actions = null;
		}
		else if (((Condition) new Condition(
"condition2", "SelectSpecifiedResource:value", 7, "RequestType:PreferredResource", true ).setDebugId( 809 )).evaluate( mySession ) == 
				 true)
		{
			actions = new ArrayList( 2 );
					// Same copy as the RequiredResource branch; only the Next target,
					// SelectFirstMenu, and its label differ.
					actions.add( new Assign( "Properties:SpecifiedResource", "Properties:ConfiguredSpecifiedResource", false ).setDebugId( 820 ) );
			actions.add( new Next( "SelectFirstMenu", "PreferredResource" ).setDebugId( 827 ) );
			if (evaluateActions( actions, mySession ))
			{
				return true;
			}

			actions = null;
		}
		else if (((Condition) new Condition(
"condition3", "SelectSpecifiedResource:value", 7, "RequestType:ServiceMatch", true ).setDebugId( 819 )).evaluate( mySession ) == 
				 true)
		{
			actions = new ArrayList( 2 );
					// Unlike the branches above, this assignment does not copy
					// ConfiguredSpecifiedResource, and its third argument is true.
					actions.add( new Assign( "Properties:SpecifiedResource", "", true ).setDebugId( 744 ) );
			actions.add( new Next( "SelectFirstMenu", "ServiceMatch" ).setDebugId( 821 ) );
			if (evaluateActions( actions, mySession ))
			{
				return true;
			}

			actions = null;
		}

		return false;
	}

}
