package com.jaltatia.sce.runtime;

/**
 * Rendering hint attached to a prompt element. It carries no data the runtime reads.
 */
public class RenderHint {
}
