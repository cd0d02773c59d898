package com.apple;

/**
 * Stand-in for the classic Mac OS JDirect 1 marker interface of classes with native methods.
 */
public interface NativeObject {
}
