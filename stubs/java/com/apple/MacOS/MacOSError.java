package com.apple.MacOS;

/**
 * Stand-in for the classic Mac OS JDirect 1 error of a Toolbox result code.
 */
public class MacOSError extends RuntimeException {
    public MacOSError(int error) {
        super("Mac OS error " + error);
    }

    public static void CheckResult(int error) {
        if (error != 0)
            throw new MacOSError(error);
    }
}
