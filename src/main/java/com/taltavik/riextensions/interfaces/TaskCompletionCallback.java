package com.taltavik.riextensions.interfaces;

public interface TaskCompletionCallback {
}
