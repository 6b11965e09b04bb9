/*
 * Empty interface with no methods, so implementing it requires nothing.
 */
package com.taltavik.riextensions.interfaces;

public interface TextInputListener {
}
