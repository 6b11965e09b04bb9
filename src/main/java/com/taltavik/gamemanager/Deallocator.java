/*
 * Uses reflection to null out references. deallocate walks the class chain and calls clearFields
 * once per class, because getDeclaredFields sees only the fields a class declares itself; the keep
 * list passes down unchanged.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Generic release of an object's references, so a screen or entity that is dropped keeps nothing
 * alive: every non-final reference field of the object, up its class chain, is set to null, and
 * primitives keep their values. With isStatic set, target is a Class and its static reference
 * fields are cleared instead.
 */
public class Deallocator {

    /**
     * Clears target's reference fields. The objects in keep are not released with it: a field
     * that refers to one of them keeps it, and they are not touched (VirtualJoystick keeps its
     * listener, which ControllerManager hands to the next controller). A field that cannot be
     * written is logged and skipped.
     */
    public static void deallocate(Object target, ArrayList keep, boolean isStatic) {
        if (target == null) return;
        if (isStatic) {
            // For static clearing there is no instance, so the Field calls get null, as static
            // fields require.
            clearFields((Class) target, null, true, keep);
        } else {
            // The walk stops before Object, which declares nothing to clear.
            for (Class c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                clearFields(c, target, false, keep);
            }
        }
    }

    public static void clearFields(Class c, Object target, boolean staticFields, ArrayList keep) {
        Field[] fields = c.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            int mod = f.getModifiers();
            // Skipped: fields of the other kind (static versus instance), finals, primitives
            // (which cannot hold null) and synthetic fields such as an inner class's reference to
            // its outer instance.
            if (Modifier.isStatic(mod) != staticFields || Modifier.isFinal(mod) || f.getType().isPrimitive() || f.isSynthetic()) {
                continue;
            }
            try {
                // setAccessible lets private and protected fields be read and cleared.
                f.setAccessible(true);
                // The current value is read first, so a field that refers to a kept object is left
                // as it is.
                if (keep != null && keep.contains(f.get(target))) continue;
                f.set(target, null);
            } catch (Exception e) {
                Debug.logInfo("Deallocator could not clear " + c.getSimpleName() + "." + f.getName() + ": " + e);
            }
        }
    }
}
