/*
 * Turns the service metrics JSON held in the ServiceMetricsResponse session variable into separate
 * MetricsResponseService1 fields and a whole-number EWT. servletImplementation parses the string
 * through Utils.extractMetricsResponse and copies every metric of each service entry into the same
 * MetricsResponseService1 fields. It then rounds up the EWT of the last entry it read. When an
 * entry has no metrics, or no response was parsed, ResourceStaffedCount is set to -1, and a
 * missing or non-numeric EWT sets EWTRounded to -1. getBranches offers only the CheckStaffedCount
 * branch.
 */
package flow;

import com.jaltatia.ingensg.ce.wa.imrest.common.model.MetricsResponse;
import com.jaltatia.ingensg.ce.wa.imrest.common.model.ServiceMetricsResponse;
import com.jaltatia.sce.runtime.BasicServlet;
import com.jaltatia.sce.runtime.Goto;
import com.jaltatia.sce.runtime.tracking.ReportInfo;
import com.jaltatia.sce.runtimecommon.SCESession;

import flow.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class ParseMetricsResponse extends BasicServlet {

    /**
     * Constructor
     */
    public ParseMetricsResponse() {

    }

    /**
     * BasicServlet interface implementation
     * 
     * @param mySession the session object
     */
    public void servletImplementation(SCESession mySession) {

        // Holds the metrics of the most recently read map entry. It stays null when the response
        // is null or its map is empty, and the EWT step reads it after the loop.
        Map<String, String> metrics = null;

        String metricsResponseJson = (String) mySession.getVariableField("ServiceMetricsResponse").getObjectValue();
        Utils.logInfo("Returned Service Metrics: " + metricsResponseJson, mySession);

        MetricsResponse metricsResponse = null;
        // On a parse failure the variable is cleared and the method returns early, so neither the
        // metric fields nor EWTRounded are written on that path.
        try {
            metricsResponse = Utils.extractMetricsResponse(metricsResponseJson, mySession);
        } catch (IOException ex) {
            ReportInfo report = new ReportInfo("In Progress", "Error", "Oceana SSA", "Failed to parse metrics response", ex.getMessage());
            report.trackItems(mySession);
            mySession.getVariableField("ServiceMetricsResponse").setValue(null);
            return;
        }

        if(metricsResponse != null){

            Map<Integer, ServiceMetricsResponse> mapMetricsResponse = metricsResponse.getServiceMetricsResponseMap();
            Iterator<Map.Entry<Integer, ServiceMetricsResponse>> mapIterator = mapMetricsResponse.entrySet().iterator();

            // Every entry writes to the same MetricsResponseService1 fields, so with several
            // services the last entry in iteration order decides the stored values.
            while(mapIterator.hasNext()){
                Map.Entry<Integer, ServiceMetricsResponse> serviceMetricsResponseObj = mapIterator.next();
                ServiceMetricsResponse value = serviceMetricsResponseObj.getValue();
                metrics = value.getMetrics();
                // A service without metrics gets ResourceStaffedCount -1 and is skipped. Because
                // metrics stays null, EWTRounded also ends up -1 if this is the last entry.
                if (metrics == null) {
                    Utils.logInfo("No Metrics available for this service; staffed count is unknown.", mySession);
                    Utils.setVariableField("MetricsResponseService1", "ResourceStaffedCount", String.valueOf(-1), mySession);
                    continue;
                }

                // Now set each one of them in the local SDF variable (this is for the 1st Service in the array)
                Utils.setVariableField("MetricsResponseService1", "EWT", metrics.get("EWT"), mySession);
                Utils.setVariableField("MetricsResponseService1", "ResourceStaffedCount", metrics.get("ResourceStaffedCount"), mySession);
                Utils.setVariableField("MetricsResponseService1", "ResourceReadyCount", metrics.get("ResourceReadyCount"), mySession);
                Utils.setVariableField("MetricsResponseService1", "ResourceBusyCount", metrics.get("ResourceBusyCount"), mySession);
                Utils.setVariableField("MetricsResponseService1", "ProcessingWorkCount", metrics.get("ProcessingWorkCount"), mySession);
                Utils.setVariableField("MetricsResponseService1", "WaitingWorkCount", metrics.get("WaitingWorkCount"), mySession);
                Utils.setVariableField("MetricsResponseService1", "CompletedWorkCount", metrics.get("CompletedWorkCount"), mySession);
                Utils.setVariableField("MetricsResponseService1", "OldestWorkWaiting", metrics.get("OldestWorkWaiting"), mySession);
                Utils.setVariableField("MetricsResponseService1", "ServiceOccupancy", metrics.get("ServiceOccupancy"), mySession);
                Utils.setVariableField("MetricsResponseService1", "RollingASA", metrics.get("RollingASA"), mySession);

            }
        }else{
            Utils.logInfo("No Metrics available for this service; staffed count is unknown.", mySession);
            Utils.setVariableField("MetricsResponseService1", "ResourceStaffedCount", String.valueOf(-1), mySession);
        }

        //Processing EWT:
        String ewt;
        // Missing metrics or a missing EWT key yield "n/a", which Double.parseDouble rejects, so
        // control goes to the catch block.
        ewt = (metrics != null && metrics.get("EWT") != null ? metrics.get("EWT") : "n/a");
        // Math.ceil rounds up before the int cast: "12.3" becomes 13, "12" stays 12 and "-0.5"
        // becomes 0.
        try {
            //Getting the raw EWT rounded to the integer greater than it if it has decimal and assigning it to the session variable:
            double ewtDouble =  Math.ceil(Double.parseDouble(ewt));
            int ewtInt = (int)ewtDouble;

            Utils.logInfo("EWT is a valid number (" + ewt + "). Will assign the rounded value: " + ewtInt, mySession);
            Utils.setVariableField("EWT", "EWTRounded", String.valueOf(ewtInt), mySession);

        }catch(Exception e){
            // Any non-numeric EWT is tracked as an Info report rather than an Error, and
            // EWTRounded gets -1.
            ReportInfo report = new ReportInfo("In Progress", "Info", "Oceana SSA", "EWT is NOT a valid number. Will set EWT to -1", e.getMessage());
            report.trackItems(mySession);
            Utils.setVariableField("EWT", "EWTRounded", String.valueOf(-1), mySession);
        }
    }

    /**
     * CheckStaffedCount is the only branch offered, whatever the metrics held.
     */
    public Collection getBranches(SCESession mySession) {
        Collection resultBranches = null;
        Goto branch = null;
        resultBranches = new ArrayList(1);
        branch =        new Goto("CheckStaffedCount", 0, true, "Default");
        resultBranches.add(branch);
        return resultBranches;
    }                                                                                

}
