package com.apple.mrj.macos.toolbox;

/**
 * Stand-in for the classic Mac OS JDirect 2 file specification; it holds the path's bytes.
 */
public class FSSpec {
    private byte[] bytes;

    public FSSpec(String path) {
        bytes = path.getBytes();
    }

    public byte[] getBytes() {
        return bytes;
    }
}
