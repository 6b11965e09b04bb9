/*
 * Keeps a static list of view ids as a navigation history. pushView appends a new id, or, if the
 * id is already present, drops every entry after it. createStack or resetStack must run before
 * pushView, which needs a non-null list.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.ArrayList;

public class StackOfViewsEntered {
    public static int currentViewId;
    public static ArrayList stack;

    public static void resetStack(){
        stack = new ArrayList();
        currentViewId = 0;
    }

    public static void clearStack() {
        if (stack != null)
            stack.clear();
    }

    public static void createStack() {
        stack = new ArrayList();
    }

    public static void pushView(int viewId, int previousViewId) {
        // Ignores ids 500 and 506, moves from a view to itself, and any call whose previous id
        // equals currentViewId.
        if (viewId == 500 || viewId == 506 || previousViewId == viewId || currentViewId == previousViewId)
            return;
        if (!stack.contains(viewId)) {
            stack.add(viewId);
        } else {
            int index = stack.indexOf(viewId);
            // Removing entries from the end backwards, so every entry after the existing id
            // goes.
            for (int i = stack.size() - 1; i > index; i--) {
                stack.removeAt(i);
            }
        }
    }
}
