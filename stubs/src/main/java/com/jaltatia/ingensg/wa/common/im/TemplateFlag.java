/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im;

/**
 * Marks the space entries written through the IM REST interface.
 */
public enum TemplateFlag {
	IMPU
}
