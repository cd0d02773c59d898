/*
 * Writes bytes into the resource fork of a file through native Mac OS toolbox calls. Every
 * constructor leads to open, which opens the fork for reading and writing and creates it when it
 * does not exist; writes then use the stored reference number until close releases it. All native
 * calls lock one static array, so calls from different instances do not overlap.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import com.apple.MacOS.FSSpec;
import com.apple.MacOS.MacOSError;
import com.apple.MacOS.OSType;
import com.apple.NativeObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class MacRSRCFileOutStrmJDi extends OutputStream implements NativeObject {
     /**
      * Holds the native library name and doubles as the shared lock around every native call.
      */
     private static String[] kNativeLibraryNames = {"InterfaceLib"};
    
    /**
     * Fork reference number from FSpOpenRF; zero means nothing is open.
     */
    private short refNum=0;
    private static final byte fsRdWrPerm = 3;
    
    private static final byte smSystemScript = (byte)-1;
    
    private static final byte fnfErr = -43;

    public MacRSRCFileOutStrmJDi(FSSpec spec) throws IOException
    {
        open(spec);
    }
    
    public MacRSRCFileOutStrmJDi(File file) throws IOException
    {
        this(file.getPath());
    }
    
    public MacRSRCFileOutStrmJDi(MacUtilFile file) throws IOException
    {
        this((File)file);
    }
    
    public MacRSRCFileOutStrmJDi(String path) throws IOException
    {
        open(new FSSpec(path));
    }
    
    public void open(FSSpec spec) throws IOException
    {
        open(spec.getBytes());
    }
    
    public void open(byte[] fssPtr) throws IOException
    {
        short err = 0;
        short[] rnArray = new short[1];

	synchronized ( kNativeLibraryNames )
        {
            err = FSpOpenRF(fssPtr, fsRdWrPerm, rnArray);
        }
        
        //can't open so make resource fork then open it
        if(err == fnfErr)
        {
	    synchronized ( kNativeLibraryNames )
            {
                MacOSError.CheckResult(FSpCreateResFile(fssPtr, (new OSType("????")).toInt(), (new OSType("????")).toInt(), smSystemScript));
            }
            
	    synchronized ( kNativeLibraryNames )
            {
                MacOSError.CheckResult(FSpOpenRF(fssPtr, fsRdWrPerm, rnArray));
            }
        }
        else
            MacOSError.CheckResult(err);
        
        this.refNum = rnArray[0];
    }
    
    
    public void close() throws IOException
    {
        // Resetting to zero afterwards makes a second close do nothing.
        if(refNum != 0)
        {
	    synchronized ( kNativeLibraryNames )
            {
                MacOSError.CheckResult(FSClose(refNum));
                refNum = 0;
            }
        }
    }
    
    public void write(int i) throws IOException
    {
        byte[] b = new byte[1];
        // Only the low eight bits of the int are written.
        b[0] = (byte)i;
        write(b);
    }
    
    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }
    
    public void write(byte[] b, int off, int len) throws IOException
    {
        int[] count = new int[1];
        int bytesLeft = len;
        short[] err = new short[1];
        int offset = off;
	int MBCopyBufSize = 10*1024;
        byte[] MBCopyBuf =  new byte[MBCopyBufSize];
	int bytesWritten = 0;
	
        // Data is copied in pieces of at most 10 KB into a scratch buffer for the native call; for
        // len 25000 the pieces are 10240, 10240 and 4520. count goes in as the requested size and
        // comes back as the bytes FSWrite wrote, so a short write ends in an IOException.
        while(bytesLeft > 0)
        {
	    int howMuchToWrite = MBCopyBufSize;
            if(bytesLeft < MBCopyBufSize)
                howMuchToWrite = bytesLeft;
            System.arraycopy(b, offset + bytesWritten, MBCopyBuf, 0, howMuchToWrite);

	    count[0] = howMuchToWrite;
            
            synchronized ( kNativeLibraryNames )
            {
                MacOSError.CheckResult(FSWrite(refNum, count, MBCopyBuf));
            }
            
            if(count[0] < howMuchToWrite)
            {
		throw new IOException("Problem writing MacBinary to resource fork");
            }
            
	    bytesLeft -= count[0];
	    bytesWritten += count[0];
       }
    }
    
    
    
    private static native short FSWrite(short fileRefNum, int[] countPtr, byte[] buffPtr);
    
    private static native short FSClose(short fileRefNum);

    private static native short FSpOpenRF(byte[] fssPtr, byte permission, short[] refNumPtr);

    private static native short FSpCreateResFile(byte[] fssPtr,                                   int creator, int fileType, int scriptTag);
}
