package com.apple.mrj.macos.toolbox;

/**
 * Stand-in for the classic Mac OS JDirect 2 Toolbox class; LOCK serializes Toolbox calls.
 */
public class Toolbox {
    public static final Object LOCK = new Object();
}
