/*
 * Empty public class with no fields, constructors or methods.
 */
package com.taltavik.gamemanager;

public class ParticleEffect {
}
