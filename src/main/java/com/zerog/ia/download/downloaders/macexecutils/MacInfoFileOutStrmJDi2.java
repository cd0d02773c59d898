/*
 * Does the same job as the JDirect 1 version, buffering Finder info bytes until close() and then
 * passing them with the file spec to the native FSpSetFInfo through the JDirect 2 InterfaceLib
 * interface.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import com.apple.mrj.macos.libraries.InterfaceLib;
import com.apple.mrj.macos.toolbox.FSSpec;
import com.apple.mrj.macos.toolbox.MacOSError;
import com.apple.mrj.macos.toolbox.Toolbox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class MacInfoFileOutStrmJDi2 extends OutputStream implements InterfaceLib
{
    private FSSpec fileSpec;
    private ByteArrayOutputStream finderInfoOS = null;
    /**
     * Set by any write; close() only calls the native code when it is true.
     */
    private boolean dirty;

	

    public MacInfoFileOutStrmJDi2(String fileName) throws IOException 
    {
        dirty = false;
        fileSpec = new FSSpec(fileName);
        finderInfoOS = new ByteArrayOutputStream(16);
    }

    /**
     * Lets MacJDirectChooser find a constructor when it is handed a MacUtilFile, since its lookup
     * uses the exact runtime class.
     */
    public MacInfoFileOutStrmJDi2(MacUtilFile file) throws IOException 
    { this((File) file); }

    public MacInfoFileOutStrmJDi2(File file) throws IOException 
    { this(file.getPath()); }

    public void write(byte[] b, int off, int len) throws IOException 
    { 
        dirty = true; 
        finderInfoOS.write(b, off, len); 
    }
    
    public void write(byte[] b) throws IOException 
    { 
        dirty = true; 
        finderInfoOS.write(b); 
    }
    
    public void write(int b) throws IOException 
    {
        dirty = true; 
        finderInfoOS.write(b); 
    }

    public void close() throws IOException 
    {
        if (!dirty) return;

        byte[] finfoBuffer = finderInfoOS.toByteArray();

        // Holds the Toolbox lock so this native call does not overlap other toolbox calls that use
        // it.
        synchronized (Toolbox.LOCK) 
        {
            // The short result code from FSpSetFInfo is passed to MacOSError.checkResult.
            MacOSError.checkResult(FSpSetFInfo(fileSpec.getBytes(), finfoBuffer));
        }

        finderInfoOS.close();
        finderInfoOS = null; 
    }

    private static native short FSpSetFInfo(byte[] inFileSpec, byte[] finderInfo);
}
