package com.apple.MacOS;

import com.apple.memory.ByteObject;

/**
 * Stand-in for the classic Mac OS JDirect 1 file specification; it holds the path's bytes.
 */
public class FSSpec extends ByteObject {
    public FSSpec(String path) {
        bytes = path.getBytes();
    }
}
