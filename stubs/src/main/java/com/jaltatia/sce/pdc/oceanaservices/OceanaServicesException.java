// Stand-in for the maker's Oceana services pluggable data connector (com.jaltatia.sce.pdc.oceanaservices),
// which is not available: the failure of an Oceana service request.
package com.jaltatia.sce.pdc.oceanaservices;

/**
 * A request to an Oceana service failed or found nothing.
 */
public class OceanaServicesException extends Exception {
	private static final long serialVersionUID = 1L;

	public OceanaServicesException(String message) {
		super(message);
	}

	public OceanaServicesException(String message, Throwable cause) {
		super(message, cause);
	}
}
