package com.apple.mrj.macos.toolbox;

/**
 * Stand-in for the classic Mac OS JDirect 2 four-character code, the same as JDirect 1's.
 */
public class OSType extends com.apple.MacOS.OSType {
    public OSType(String code) {
        super(code);
    }
}
