package com.apple.mrj.macos.libraries;

/**
 * Stand-in for the classic Mac OS JDirect 2 interface that names InterfaceLib as the library of
 * a class's native methods.
 */
public interface InterfaceLib {
}
