package com.apple.mrj.macos.toolbox;

/**
 * Stand-in for the classic Mac OS JDirect 2 error of a Toolbox result code.
 */
public class MacOSError extends RuntimeException {
    public MacOSError(int error) {
        super("Mac OS error " + error);
    }

    public static void checkResult(int error) {
        if (error != 0)
            throw new MacOSError(error);
    }
}
