/*
 * Stand-in for the work-assignment server's im library (com.jaltatia.ingensg.wa.common.im), which is not available.
 * Only the members this product calls are declared.
 */
package com.jaltatia.ingensg.wa.common.im.space.entries;

/**
 * Space entry updating the services or callback of pending work; it carries the fields of the asynchronous request
 * it updates.
 */
public class MatchUpdate extends MatchRequestAsync {
}
