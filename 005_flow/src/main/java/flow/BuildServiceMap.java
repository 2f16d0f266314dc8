/*
 * Builds the routing service map for a call and stores it as JSON in the session, then builds a
 * metrics request for the new service. A request-type check picks the path: when the required
 * resource matches the request type, an empty map is stored. Otherwise the two menu selections and
 * a sample category are combined into one service, merged with any preserved map, and serialized.
 * Optional rank and proficiency values are applied by setOptionalFields. getBranches always
 * continues to GetServiceMetrics, including after a caught exception.
 */
package flow;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MetricsRequest;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.Service;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.ServiceMetrics;
import com.jaltatia.sce.runtime.BasicServlet;
import com.jaltatia.sce.runtime.Goto;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import flow.pojo.Attribute;
import flow.pojo.AttributeValue;
import flow.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class BuildServiceMap extends BasicServlet {

	/**
	 * The three Integer.valueOf parses below sit outside the try block, so a non-numeric value
	 * there throws NumberFormatException out of this method instead of being logged and reported.
	 */
	@Override
	public void servletImplementation(SCESession ses) {
		// Create empty service map
		Map<Integer, Service> serviceMap = new LinkedHashMap<Integer, Service>();

		// Get call type
		Integer requestType = Integer.valueOf(Utils.getVariableField("RequestType", "RequiredResource", ses));
		
		Integer requiredResource = Integer.valueOf(Utils.getVariableField("SelectSpecifiedResource", "value", ses));

		// Get priority
		Integer priority = Integer.valueOf(Utils.getVariableField("Properties", "Priority", ses));
		
		try {		
			// Get customer ID
			String customerId = Utils.getVariableField("CollectCustomerID", "value", ses);
					
			// Get priority customer list
			String priorityList = Utils.getVariableField("Properties", "PriorityCustomer", ses);
			
			// Check caller is priority customer 
			if (!
					Utils.isStringBlank(priorityList)) {
				// Splits on a comma plus any following whitespace, so "A12, b7,C3" gives A12, b7
				// and C3, and a caller ID of "B7" matches b7 case-insensitively and raises
				// priority to 1. A null customerId makes compareToIgnoreCase throw a
				// NullPointerException, which is caught below.
				String priorityArray[] = priorityList.split(",\\s*");
				 for (String p : priorityArray) {
			            if (p.compareToIgnoreCase(customerId) == 0) {
			                priority = 1;
			                Utils.logInfo("Setting top priority customer " + customerId, ses);
			                break;
			            } 
			        }
			}	
			if (!requiredResource.equals(requestType)) {
				// Initialize required variables
				Map<String, Attribute> attributeMap = (Map<String, Attribute>) Utils.getVariableField("Attributes", ses);
				String menu1Type = Utils.getVariableField("MenuCategories", "Menu1Category", ses);
				String menu2Type = Utils.getVariableField("MenuCategories", "Menu2Category", ses);
				// Menu indexes are 1-based, hence the "- 1" below: a selection of 2 reads element
				// 1 of that attribute's values. A category absent from attributeMap gives a
				// NullPointerException, caught below.
				int menu1Selection = Integer.valueOf(Utils.getVariableField("FirstMenuSelection", "index", ses));				
				int menu2Selection = Integer.valueOf(Utils.getVariableField("SecondMenuSelection", "index", ses));
						
				//Update selected attribute to be most recent selection
				attributeMap.get(menu1Type).setSelectedIndex(menu1Selection - 1);
				attributeMap.get(menu2Type).setSelectedIndex(menu2Selection - 1);
				String menu1SelectionString = ((AttributeValue) attributeMap.get(menu1Type).getValues().get(menu1Selection - 1)).getKey();
				String menu2SelectionString = ((AttributeValue) attributeMap.get(menu2Type).getValues().get(menu2Selection - 1)).getKey();
				Utils.logInfo("Selected " + menu1Type + " value: " + menu1SelectionString, ses);
				Utils.logInfo("Selected " + menu2Type + " value: " + menu2SelectionString, ses);

				// Update Context.MenuCategories
				Utils.setVariableField("MenuCategories", "Menu1Selection", menu1SelectionString, ses);
				Utils.setVariableField("MenuCategories", "Menu2Selection", menu2SelectionString, ses);

				// Add new service to service map
				String sampleType = (String) Utils.getVariableField("SampleCategory", ses);
				
				//Update selected attribute to be most recent selection
				attributeMap.get(sampleType).setSelectedIndex(0);
				// The sample category always uses its first value (index 0), not a caller
				// selection.
				String sampleTypeString = ((AttributeValue) attributeMap.get(sampleType).getValues().get(0)).getKey();
				
				// Each of the four categories gets exactly one value, and Channel is fixed to
				// Voice.
				Service service = new Service.Builder()
						.priority(priority)
						.addAttributeCategory(menu1Type)
						.withValues(new String[]{menu1SelectionString})
						.addAttributeCategory(menu2Type)
						.withValues(new String[]{menu2SelectionString})
						.addAttributeCategory(sampleType)
						.withValues(new String[]{sampleTypeString})
						.addAttributeCategory("Channel")
						.withValues(new String[]{"Voice"})
						.build();
				
				setOptionalFields(service, ses);
		
				// The new service always takes key 1.
				serviceMap.put(1, service);	
				
				// Check for preserved multiple service map 
				String multiServiceString = (String) Utils.getVariableField("Q2MultipleServices", ses);	
				// A preserved map is copied in after the new service, so a preserved key 1
				// replaces the new service's value while keeping its first position: new {1:S}
				// plus preserved {1:P, 2:Q} gives {1:P, 2:Q}.
				if (!Utils.isStringBlank(multiServiceString) ){
					Map<Integer, Service> previousServiceMap =  Utils.convertStringToServiceMap(multiServiceString, ses);
					
					Map<Integer, Service> addedServiceMap = new LinkedHashMap<Integer, Service>();
					addedServiceMap.putAll(serviceMap);
					addedServiceMap.putAll(previousServiceMap);

					serviceMap = addedServiceMap;
				}		
				
				// Create JSON Service Map
				ObjectMapper mapper = new ObjectMapper();
				final String jsonServiceMap = mapper.writeValueAsString(serviceMap);

				Utils.logInfo("Service Map Built: " + jsonServiceMap, ses);

				// Update ServiceMap in context
				Utils.setVariableField("Context", "ServiceMap", jsonServiceMap, ses);

				// Service Metrics Request
				Map<Integer, ServiceMetrics> metricsRequestMap = new LinkedHashMap<Integer, ServiceMetrics>();
				// The metrics request holds only the newly built service under key 1, not any
				// merged preserved services, and is tagged with the call ID.
				ServiceMetrics metricsRequest = new ServiceMetrics();
				metricsRequest.setAttributes(service.getAttributes());
				metricsRequest.setPriority(service.getPriority());
				metricsRequestMap.put(1, metricsRequest);
				MetricsRequest metrics = new MetricsRequest();
				metrics.setServiceMap(metricsRequestMap);
				metrics.setId(Utils.getVariableField("Properties", "CallID", ses));
				String jsonMetrics = mapper.writeValueAsString(metrics);
				
				Utils.setVariableField("ServiceMetrics", jsonMetrics, ses);
				Utils.logInfo("Metrics Request: " + (String) Utils.getVariableField("ServiceMetrics", ses), ses );
			} else {				
				// Create JSON Service Map
				ObjectMapper mapper = new ObjectMapper();
				// Here serviceMap is still empty, so Jackson writes "{}" to Context.ServiceMap.
				final String jsonServiceMap = mapper.writeValueAsString(serviceMap);
				
				Utils.logInfo("Created empty ServiceMap for RequiredResource request", ses);
				// Update ServiceMap in context
				Utils.setVariableField("Context", "ServiceMap", jsonServiceMap, ses);
			}	

			
		} catch (final IOException e) {
		    // No rethrow, so the flow still branches to GetServiceMetrics. Context.ServiceMap is
		    // written only after serialization succeeds, so on this path it keeps its earlier
		    // value.
		    Utils.logError("Exception caught processing Service Map: " + e, ses);
			
		    // first parameter is clientStatus (In Progress, Error or Success)
		    // second parameter is severity
		    // third parameter is serviceName
		    // fourth parameter is trackingResourceName
		    // fifth parameter extraData
		    final ReportInfo reportAction = new ReportInfo("In Progress", "Error", "Oceana SSA", "Error Building Service Map", e.getMessage());
		    reportAction.trackItems(ses);
		} catch (final NullPointerException e) {
		    // Covers missing attribute categories or session values read above; as with
		    // IOException, the error is logged and reported with status "In Progress" and the flow
		    // carries on.
		    Utils.logError("Exception caught processing Service Map: " + e, ses);
			
		    // first parameter is clientStatus (In Progress, Error or Success)
		    // second parameter is severity
		    // third parameter is serviceName
		    // fourth parameter is trackingResourceName
		    // fifth parameter extraData
		    final ReportInfo reportAction = new ReportInfo("In Progress", "Error", "Oceana SSA", "Error Building Service Map", e.getMessage());
		    reportAction.trackItems(ses);
		}
	}	
	
	/**
	 * Each value is parsed in its own try, so a missing or non-numeric entry skips only that
	 * setter. Rank "3" with MinProficiency "" sets rank 3 and leaves minimum proficiency unset.
	 */
	private void setOptionalFields(final Service service, final SCESession ses){
		
		
		try {
			Integer rank = Integer.valueOf(Utils.getVariableField("Properties", "Rank", ses));
			service.setRank(rank);
		} catch (final NumberFormatException e){
			
		}
		
		try {
			Integer proficiencyMin = Integer.valueOf(Utils.getVariableField("Properties", "MinProficiency", ses));
			service.setMinProficiency(proficiencyMin);
		} catch (final NumberFormatException e){
			
		}
		
		try {
			Integer proficiencyMax = Integer.valueOf(Utils.getVariableField("Properties", "MaxProficiency", ses));
			service.setMaxProficiency(proficiencyMax);
		} catch (final NumberFormatException e){
			
		}
		
	}

	/**
	 * Gets the branches for an element.
	 * 
	 * @param ses
	 *            The SCE Session.
	 * @return The list of branches for the element.
	 */

	@Override
	public Collection getBranches(SCESession ses) {
		// There is one unconditional branch, so every outcome of servletImplementation leads to
		// GetServiceMetrics.
		List list = null;
		Goto aGoto = null;

		list = new ArrayList(1);
		aGoto = new Goto("GetServiceMetrics", 0, true, "Default");

		list.add(aGoto);
		return list;
	}
}
