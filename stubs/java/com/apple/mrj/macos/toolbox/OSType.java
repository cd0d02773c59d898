package com.apple.mrj.macos.toolbox;

/**
 * Stand-in for the classic Mac OS JDirect 2 four-character code.
 */
public class OSType {
    private int code;

    public OSType(String code) {
        for (int i = 0; i < 4; i++)
            this.code = (this.code << 8) | (code.charAt(i) & 0xFF);
    }

    public int toInt() {
        return code;
    }
}
