/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im.space.entries;

/**
 * Space entry answering a QueryRequest: the same content as a {@link QueryResourceResponseEntry}.
 */
public class QueryResponse extends QueryResourceResponseEntry {
}
