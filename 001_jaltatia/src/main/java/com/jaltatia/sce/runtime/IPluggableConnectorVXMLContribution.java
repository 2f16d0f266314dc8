package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.SCESession;

import java.io.PrintStream;
import java.util.Collection;

/**
 * Allows components to register values to AppDriver Platform Contributions in
 * the submit and exit dialog designer objects.
 */
public interface IPluggableConnectorVXMLContribution {
    /** The unique ID needed to identify this contribution, unless a collection
     * of exit or submit params need to be appended more then once
     * this should be unique.
     */
    public String getId();
    /**
     * Generate any needed values for the dialog designer submit object.
     *<p>
     * @param mySession the current session
     * @param printer the output stream
     * @return  a collection of values that will be added to the submit list
     *          of a submit dialog designer object.
     */
    public Collection<String> addToSubmitList
        (SCESession mySession, PrintStream printer);

    /**
     * Generate any needed values for the dialog designer exit object.
     *<p>
     * @param mySession the current session
     * @param printer the output stream
     * @return a collection of parameters that will be output inside of an exit
     *         dialog designer object.
     */
    public Collection<String> addToExitList(SCESession mySession,
                                            PrintStream printer);
}
