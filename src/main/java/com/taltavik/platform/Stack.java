/*
 * Wraps java.util.Stack with only pop and size; items are pushed through the public field.
 */
package com.taltavik.platform;

public class Stack<E> {
    public java.util.Stack stack = new java.util.Stack<>();

    public Object pop() {
        return stack.pop();
    }

    public int size() {
        return stack.size();
    }
}
