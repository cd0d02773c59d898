package com.apple.memory;

/**
 * Stand-in for the classic Mac OS JDirect 1 class of a Toolbox structure held in a byte array.
 */
public class ByteObject {
    protected byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }
}
