/*
 * Writes bytes into a file's resource fork through native Mac OS toolbox calls, locking each call
 * on Toolbox.LOCK. Constructors reach open, which opens the fork read/write and creates it first
 * when missing; the reference number it stores is used by every write until close releases it.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import com.apple.mrj.macos.libraries.InterfaceLib;
import com.apple.mrj.macos.toolbox.FSSpec;
import com.apple.mrj.macos.toolbox.MacOSError;
import com.apple.mrj.macos.toolbox.OSType;
import com.apple.mrj.macos.toolbox.Toolbox;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class MacRSRCFileOutStrmJDi2 extends OutputStream implements InterfaceLib { 

    /**
     * Zero means no fork is open; open sets it and close clears it.
     */
    private short refNum=0;
    private static final byte fsRdWrPerm = 3;
    
    private static final byte smSystemScript = (byte)-1;
    
    private static final byte fnfErr = -43;

    public MacRSRCFileOutStrmJDi2(FSSpec spec) throws IOException
    {
        open(spec);
    }
    
    public MacRSRCFileOutStrmJDi2(File file) throws IOException
    {
        this(file.getPath());
    }
    
    public MacRSRCFileOutStrmJDi2(MacUtilFile file) throws IOException
    {
        this((File)file);
    }
    
    public MacRSRCFileOutStrmJDi2(String path) throws IOException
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

        // The first open's result is kept rather than checked so the not-found case can be handled
        // below.
        synchronized ( Toolbox.LOCK )
        {
            err = FSpOpenRF(fssPtr, fsRdWrPerm, rnArray);
        }
        
        //can't open so make resource fork then open it
        if(err == fnfErr)
        {
            synchronized ( Toolbox.LOCK )
            {
                MacOSError.checkResult(FSpCreateResFile(fssPtr, (new OSType("????")).toInt(), (new OSType("????")).toInt(), smSystemScript));
            }
            
            synchronized ( Toolbox.LOCK )
            {
                MacOSError.checkResult(FSpOpenRF(fssPtr, fsRdWrPerm, rnArray));
            }
        }
        else
            MacOSError.checkResult(err);
        
        this.refNum = rnArray[0];
    }
    
    
    public void close() throws IOException
    {
        // Guarded so that closing twice calls FSClose only once.
        if(refNum != 0)
        {
            synchronized ( Toolbox.LOCK )
            {
                MacOSError.checkResult(FSClose(refNum));
                refNum = 0;
            }
        }
    }
    
    public void write(int i) throws IOException
    {
        byte[] b = new byte[1];
        // The int is narrowed to its low eight bits.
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
		
        // Writes in chunks of up to 10 KB copied from offset + bytesWritten; len 12000 gives 10240
        // then 1760.
        while(bytesLeft > 0)
        {
			int howMuchToWrite = MBCopyBufSize;
            if(bytesLeft < MBCopyBufSize)
                howMuchToWrite = bytesLeft;
            System.arraycopy(b, offset + bytesWritten, MBCopyBuf, 0, howMuchToWrite);

			count[0] = howMuchToWrite;
            
            synchronized ( Toolbox.LOCK )
            {
                MacOSError.checkResult(FSWrite(refNum, count, MBCopyBuf));
            }
            
            // FSWrite leaves the count it actually wrote in count[0]; anything less than requested
            // fails the whole call, with earlier chunks already written.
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
