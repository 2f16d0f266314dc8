/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im;

/**
 * Kinds of match: one resource, several resources for one service, a group of resources, or a resource query.
 */
public enum TaskType {
	SINGLE_RESOURCE, MULTI_RESOURCE, GROUP_RESOURCE, MULTI_RESOURCE_QUERY
}
