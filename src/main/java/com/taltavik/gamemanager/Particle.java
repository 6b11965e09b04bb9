/*
 * Empty package-private class with no fields, constructors or methods.
 */
package com.taltavik.gamemanager;

class Particle
{
}
