/*
 * Picks which of two data-centre variables, DataCenter1 or DataCenter2, fills SelectedDataCenter
 * by comparing ActiveDataCenter with each in turn. It then copies the chosen CSClusterIP into
 * ContextStoreInput:clusterIP. executeDataActions runs its steps strictly in order and returns
 * true as soon as any evaluateActions call does, which skips all later steps. Otherwise it returns
 * false, and getNext names ValidateDataCentre. When neither comparison holds, an Error alarm is
 * reported instead of filling SelectedDataCenter.
 */
package flow;

import com.jaltatia.sce.runtime.Condition;
import com.jaltatia.sce.runtime.Data;
import com.jaltatia.sce.runtime.Next;
import com.jaltatia.sce.runtime.tracking.ReportAlarmInfo;
import com.jaltatia.sce.runtime.tracking.TraceInfo;
import com.jaltatia.sce.runtime.varoperations.Assign;
import com.jaltatia.sce.runtimecommon.SCESession;

import java.util.ArrayList;
import java.util.Collection;

public class SetDataCentre extends Data
{
 

	public Next getNext( SCESession mySession )
	{
                Next result = new Next( "ValidateDataCentre", "Default" );
                result.setDebugId( 330 );
                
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
		// condition2 below is tested only when this condition is false, so DataCenter1 takes
		// precedence if both would hold.
		if (((Condition) new Condition(
"condition1", "ActiveDataCenter", 7, "DataCenter1", false ).setDebugId( 334 )).evaluate( mySession ) == 
				 true)
		{
			// Capacity 8 covers the trace entry plus seven Assigns. Each Assign copies one member
			// of DataCenter1 into the same-named member of SelectedDataCenter, e.g.
			// DataCenter1:Name into SelectedDataCenter:Name.
			actions = new ArrayList( 8 );
					actions.add( new TraceInfo( 1, "",
						"ActiveDataCenter" ).setDebugId( 376 ) );
					actions.add( new Assign( "SelectedDataCenter:CDN", "DataCenter1:CDN", false ).setDebugId( 335 ) );
					actions.add( new Assign( "SelectedDataCenter:CSClusterIP", "DataCenter1:CSClusterIP", false ).setDebugId( 336 ) );
					actions.add( new Assign( "SelectedDataCenter:WAClusterIP", "DataCenter1:WAClusterIP", false ).setDebugId( 337 ) );
					actions.add( new Assign( "SelectedDataCenter:CMClusterIP", "DataCenter1:CMClusterIP", false ).setDebugId( 972 ) );
					actions.add( new Assign( "SelectedDataCenter:UCMClusterIP", "DataCenter1:UCMClusterIP", false ).setDebugId( 885 ) );
					actions.add( new Assign( "SelectedDataCenter:DefaultDN", "DataCenter1:DefaultDN", false ).setDebugId( 339 ) );
					actions.add( new Assign( "SelectedDataCenter:Name", "DataCenter1:Name", false ).setDebugId( 340 ) );
			if (evaluateActions( actions, mySession ))
			{
				return true;
			}

			actions = null;
		}
		else if (((Condition) new Condition(
"condition2", "ActiveDataCenter", 7, "DataCenter2", false ).setDebugId( 364 )).evaluate( mySession ) == 
				 true)
		{
			// Mirrors the DataCenter1 branch member for member, so a member added to
			// SelectedDataCenter needs an Assign in both branches to keep them in step.
			actions = new ArrayList( 8 );
					actions.add( new TraceInfo( 1, "",
						"ActiveDataCenter" ).setDebugId( 377 ) );
					actions.add( new Assign( "SelectedDataCenter:CDN", "DataCenter2:CDN", false ).setDebugId( 365 ) );
					actions.add( new Assign( "SelectedDataCenter:CSClusterIP", "DataCenter2:CSClusterIP", false ).setDebugId( 366 ) );
					actions.add( new Assign( "SelectedDataCenter:WAClusterIP", "DataCenter2:WAClusterIP", false ).setDebugId( 367 ) );
					actions.add( new Assign( "SelectedDataCenter:CMClusterIP", "DataCenter2:CMClusterIP", false ).setDebugId( 973 ) );
					actions.add( new Assign( "SelectedDataCenter:UCMClusterIP", "DataCenter2:UCMClusterIP", false ).setDebugId( 886 ) );
					actions.add( new Assign( "SelectedDataCenter:DefaultDN", "DataCenter2:DefaultDN", false ).setDebugId( 369 ) );
					actions.add( new Assign( "SelectedDataCenter:Name", "DataCenter2:Name", false ).setDebugId( 370 ) );
			if (evaluateActions( actions, mySession ))
			{
				return true;
			}

			actions = null;
		}
		else
		{
			// Reached only when both comparisons fail. The alarm names ActiveDataCenter, and
			// SelectedDataCenter keeps whatever it held before.
			actions = new ArrayList( 1 );
                        actions.add( new ReportAlarmInfo( "Error","Active Data Centre selection not recognised","ActiveDataCenter", true ).setDebugId( 372 ) );
			if (evaluateActions( actions, mySession ))
			{
				return true;
			}

			actions = null;
		}

		// Runs after whichever branch ran unless that branch returned early, so after the alarm
		// branch clusterIP receives the SelectedDataCenter:CSClusterIP value held before this
		// method.
		actions = new ArrayList( 1 );
		        actions.add( new Assign( "ContextStoreInput:clusterIP", "SelectedDataCenter:CSClusterIP", false ).setDebugId( 843 ) );
		if (evaluateActions( actions, mySession ))
		{
			return true;
		}

		actions = null;

		return false;
	}

}
