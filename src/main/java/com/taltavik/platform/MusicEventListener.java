/*
 * Declares an empty interface with no methods or constants.
 */
package com.taltavik.platform;

public interface MusicEventListener {
}
