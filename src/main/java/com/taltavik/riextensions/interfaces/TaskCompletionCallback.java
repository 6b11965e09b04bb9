/*
 * Both callbacks take a variable number of strings, possibly none.
 */
package com.taltavik.riextensions.interfaces;

/**
 * Result of an asynchronous SDK task.
 */
public interface TaskCompletionCallback {
    void onSuccess(String... results);

    void onFailure(String... errors);
}
