package com.zerog.ia.download.downloaders.macexecutils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a MacBinary II stream. read() returns data fork bytes and readRF() returns resource fork
 * bytes. The resource fork can be read only after the data fork has been read to its end.
 */
public class MacMB2InputStream extends FilterInputStream
{
    // MacBinary II Header Definition = Constants
    
    // Header Format
    static final int ByteBoundary = 128; 
	
    //published constants
    static final int HeaderLength = ByteBoundary * 1;
    
    // Header Offsets
    
    static final short Off_HeaderBeginning           =   0;
    static final short Off_OldVersionNumber          =   0;
    static final short Off_FileNameLength            =   1;
    static final short Off_FileName                  =   2;
    static final short Off_Type                      =  65;
    static final short Off_Creator                   =  69;
    static final short Off_HighFinderFlags           =  73;
    static final short Off_ZeroFill			             =  74;
    static final short Off_YWindowPosition           =  75;
    static final short Off_HWindowPosition           =  77;
    static final short Off_FolderID                  =  79;
    static final short Off_ProtectedFlag             =  81;
    static final short Off_ZeroFill2		             =  82;
    static final short Off_DataLength                =  83;
    static final short Off_ResourceLength            =  87;
    static final short Off_CreationDate              =  91;
    static final short Off_ModifiedDate              =  95;
    static final short Off_CommentLength             =  99;
    static final short Off_LowFinderFlags            = 101;
    static final short Off_Unused		             = 102;
    static final short Off_TotalFileLength           = 116;
    static final short Off_Header2Length             = 120;
    static final short Off_MEUMB2Version	         = 122;
    static final short Off_MinimumMEUMB2Version	     = 123;
    static final short Off_CRC                       = 124;
    static final short Off_LastByte                  = 127;
       
    //Fork Types
    static final byte kDataForkType                  = 0;
    static final byte kRsrcForkType                  = 1;
    
    // Default Stream Buffer Size
    private static final int kBufferSize=2048;
    private static final boolean debug = false;  
    
    //Members Vars
    private  BufferedInputStream in;
    
    // The MacBinary II Header for this file
    private byte[] mbHeader;
    
    // The Mac Finder Info
    private byte[] finderInfo;
    
    // Resource Fork
    private long byteAlignedrsrcForkLength; //The resource fork length aligned to a byte boundary
    private long rsrcForkLength; //The resource fork length
    private long rsrcForkMark; //The curret mark in the fork
    
    // Data Fork
    private long byteAlignedDataForkLength; //The data fork length aligned to a byte boundary
    private long dataForkLength;     //The data fork length
    private long dataForkMark;	     //The curret mark in the fork
    
    
    //finderInfo mark
    private long finderInfoMark;
    
    //store last fork read
    private byte lastForkRead;
     
    
    // Local File Buffers
    private File dataForkBuffer;

    private boolean dataForkCompletelyRead = false;

	public MacMB2InputStream(InputStream in) throws IOException
	{
	    super(in);
		this.in = new BufferedInputStream(in);

		mbHeader=new byte[HeaderLength];
		
		try
		{	    			
		    new DataInputStream(this.in).readFully(mbHeader,0,HeaderLength);
		}
		catch(Exception e)
		{
		    throw new IOException("MacBinary header truncated");
		}

		//make sure this is truly a macbinary 2 file
		verifyHeader();

		//parse finder info
		makeFinderInfo();

	    // Lengths are four-byte big-endian unsigned values from the header.
	    rsrcForkLength = SignUnsignedBytes(mbHeader,Off_ResourceLength,4);
	    
	    //figure out how big the Res fork is on disk (128-byte aligned)
	    //this isn't used at this point...
	    if((rsrcForkLength%ByteBoundary)==0)
		byteAlignedrsrcForkLength = rsrcForkLength;
	    else
		byteAlignedrsrcForkLength = ((rsrcForkLength / ByteBoundary) + 1) * ByteBoundary;

	    // Each fork is padded to 128 bytes in the stream, e.g. a 300-byte data fork takes 384
	    // bytes (300/128 = 2, +1, *128), and a 256-byte fork takes 256.
	    dataForkLength = SignUnsignedBytes(mbHeader,Off_DataLength,4);

	    //figure out how big the data fork is on disk (128-byte aligned)
	    if((dataForkLength%ByteBoundary)==0)
		byteAlignedDataForkLength = dataForkLength;
	    else
		byteAlignedDataForkLength = ((dataForkLength/ByteBoundary)+1)*ByteBoundary;

	    rsrcForkMark = 0;
	    dataForkMark = 0;
	    lastForkRead = 0x00;

	    if(debug)
		{
		      System.err.println("MacMB2InputStream");
		      System.err.println("byteAlignedrsrcForkLength\t" + byteAlignedrsrcForkLength);
		      System.err.println("rsrcForkLength\t" + rsrcForkLength);
		      System.err.println("rsrcForkMark\t" + rsrcForkMark);
		      System.err.println("byteAlignedDataForkLength\t" + byteAlignedDataForkLength);
		      System.err.println("dataForkLength\t" + dataForkLength);
		      System.err.println("dataForkMark\t" + dataForkMark);		     
		}
		// Switching between forks marks and resets the inner buffered stream, so that stream must
		// support mark.
		if (!this.in.markSupported())
			throw new IOException("Mark not supported for MacBinary input stream.");
	}

	/**
	* Returns whether mark is supported or not.  Always returns false because this stream
	* does not support mark.
	* @returns False.
	**/
	public boolean markSupported() {
		// Only this stream's own mark/reset is refused. The inner buffer's mark is kept for
		// switching forks.
		return false;
	}

	/**
	 * Fills a 16-byte array: type at 0-3, creator at 4-7 and the finder flag bytes at 8 and 9.
	 * Bytes 10-15 stay zero.
	 */
	private void makeFinderInfo() throws IOException
	{
		finderInfo=new byte[16];

		//Mac OS Type
		System.arraycopy(mbHeader,Off_Type, finderInfo,0,4);
		//Mac OS Creator
		System.arraycopy(mbHeader,Off_Creator, finderInfo,4,4);
		//High byte of finder flags
		System.arraycopy(mbHeader,Off_HighFinderFlags, finderInfo,8,1);
		//Low Byte of Finder Flags
		System.arraycopy(mbHeader,Off_LowFinderFlags, finderInfo,9,1);

		//bits 0 and 1 of these bytes are set to zero.
        finderInfo[9] &= 0xFC;
		finderInfo[8] &= 0xFC;
	}

	/**
	 * Header bytes 0, 74 and 82 must be zero, and the minimum version byte must not exceed 129.
	 */
	private void verifyHeader() throws IOException
	{
		if (mbHeader[Off_OldVersionNumber] != 0||
		    mbHeader[Off_ZeroFill] != 0||
		    mbHeader[Off_ZeroFill2] != 0)
		{
	    	//not a macbinary file (give a nice error msg)
	    	throw new IOException("Invalid MacBinary header");
		}
	    else
	    {
			// The byte is read as unsigned so that values from 128 to 255 compare correctly
			// against 129.
			short mbVersion = SignUnsignedByte(mbHeader[Off_MinimumMEUMB2Version]);
	        if (mbVersion > 129)
			{
		    	throw new IOException("Macbinary version in file is: " + mbVersion +
		    			                  "This decoder only supports 129");
			}
		}
	}
    
    /**
     * Plain reads always come from the data fork.
     */
    public int read(byte b[], int off, int len) throws IOException
    {
        return readFork(b,off,len,kDataForkType);
    }

    /**
     * Returns 0..255, or -1 at the end of the data fork.
     */
    public int read() throws IOException
    {
        byte buff[] = new byte[1];

        int b = read(buff,0,1);
        if(b!=-1)
            b= buff[0] & 0xFF;
        return(b);
    }


   /**
	* Skipping is not supported, so this method always returns -1,
	* which signals end of stream.
	* <p>
	* @param n		Ignored.
	* @returns 			-1 = end of stream
	**/
	public long skip(long n) throws IOException
	{
	    //not currently handled
        return -1;
	}

    /**
     * Returns 0..255, or -1 at the end of the resource fork.
     */
    public int readRF() throws IOException
    {
        byte buff[] = new byte[1];

        int b = readRF(buff);
        if(b!=-1)
            b= buff[0] & 0xFF;
        return(b);
    }

    public int readRF(byte b[]) throws IOException
    {
        return readFork(b,0,b.length,kRsrcForkType);
    }

    public int readRF(byte b[], int off, int len) throws IOException
    {
        return readFork(b,off,len,kRsrcForkType);
    }

	/**
	*  resourceInputStream.skip
	* 	
	*/
	public long skipRF(long n) throws IOException
	{
		// Always reports that no bytes were skipped.
		return 0;
	}

	// return filename
    public String getFilename()
    {
        // The length byte at offset 1 gives the name that starts at offset 2, decoded with the
        // platform default charset.
        int len = mbHeader[Off_FileNameLength];
        return( new String(mbHeader,Off_FileName,len) );
    } 
     
	// put the finder info into the passed byte array
	public void getFinderInfo(byte getInfo[])
	{
		// getInfo must hold at least 16 bytes.
		System.arraycopy(finderInfo,0,getInfo,0,finderInfo.length);
	}


    /**
     * Returns -1 at the end of the chosen fork even when the stream goes on. A fork marks as read
     * only when a data read with len > 0 finds nothing left.
     */
    private int readFork( byte b[], int off, int len, byte forkType) throws IOException
    {
        int requestLen = len;
        //This is the number of bytes left to read
        int leftInFork = 0;
        
        
        //dataFork may not be read
        if(forkType == kRsrcForkType && !dataForkCompletelyRead)
        		throw new IOException( "For now, you must read all of the data fork before skipping to the resource fork");

		
       	if (forkType == kDataForkType)
		{
			leftInFork = (int)(dataForkLength - dataForkMark);
			if (lastForkRead == kRsrcForkType)
			{
				//reset 							
				leftInFork = (int)(dataForkLength - (dataForkMark ));
				//return to the marked position
				in.reset();
			}
			lastForkRead = kDataForkType;
		}
		else
		{
		    leftInFork = (int)(rsrcForkLength - rsrcForkMark);
		    if (lastForkRead == kDataForkType)
		    {
				//get the size of the buffer
				long reservedBuffer = (byteAlignedDataForkLength + rsrcForkMark) - dataForkMark ;
				
				long curSkip = reservedBuffer;
				long s = 0;
				
				//mark the stream before we start skipping
				in.mark((int)reservedBuffer);
				do
				{
					s = in.skip(curSkip);
					// skip gives 0 at the end of the stream
					if(!(s>0 & curSkip>0))
						break;
					curSkip-=s; 
				}
				while(true);
				//we've skipped past the first part of the rsrc fork
				
				leftInFork = (int)(rsrcForkLength - rsrcForkMark);
			}
			lastForkRead = kRsrcForkType;
		}
	    
	    //test to see if we're at the end of the fork
        if(leftInFork <= 0 && len > 0)
        {
        	if (lastForkRead == kDataForkType)
			{
				// Padding after the data fork, e.g. 384 - 300 = 84 bytes. Skipping it leaves the
				// stream at the start of the resource fork.
				int leftInReservedRsrcSpace = (int)(byteAlignedDataForkLength - dataForkMark);
				long s = 0;
			    //loop until datafork is complete
				do
				{
						s = in.skip(leftInReservedRsrcSpace);
						// skip gives 0 at the end of the stream
						if(!(s>0 & leftInReservedRsrcSpace>0))
							break;
						leftInReservedRsrcSpace-=s;
						dataForkMark += s;
				}while(true);
				//everything is skipped, dataForkMark=byteAlignedDataForkLength
				dataForkCompletelyRead = true;
			}
			return(-1);
			
        }
        
        // Clamping keeps a read from crossing into the padding or the other fork.
        if(len > leftInFork)
            len = leftInFork;
        
        int br = in.read(b,off,len);

		if(br != -1)
        {
	      if(lastForkRead == kDataForkType)
        		dataForkMark += br;
        	else
        		rsrcForkMark += br;
        }
        else
			throw new IOException("Read past end of stream.");
        
        return br;
    }
        
    /**
     * Maps -128..-1 to 128..255, e.g. (byte)0xF0 = -16 gives 240.
     */
    public static short SignUnsignedByte(byte b)
    {
        if(b>=0) 
            return((short)b);
        else
            return((short)(256 + b));
    }    

    /**
     * Big-endian, e.g. bytes 00 00 01 2C give 300. More than 8 bytes returns -1.
     */
    public static long SignUnsignedBytes(byte b[], int startIndex, int numBytes)
    {
        int i = 0;
        long value = 0;

        if(numBytes>8)
            return(-1);

        for (i=0;i<numBytes;i++)
        {
            value = (value<<8) + SignUnsignedByte(b[i+startIndex]);
        }
        return(value);
    }
}
