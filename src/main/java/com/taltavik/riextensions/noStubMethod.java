package com.taltavik.riextensions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type or method that platform stub builds keep as it is, instead of replacing it with a
 * no-op stub (RemoteConfigManager.RemoteConfigState is one).
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface noStubMethod {
}
