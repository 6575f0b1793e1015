/*
 * Holds an empty main method, so running this class does nothing.
 */
package com.taltatro.server;

public class LogServiceMain {
    public static void main(String[] args) { }
}
