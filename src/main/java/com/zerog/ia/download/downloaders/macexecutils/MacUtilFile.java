/*
 * A File whose path has repeated separators collapsed at construction; its type, creator and flag
 * offsets match the 16-byte finder info layout that MacMB2InputStream builds.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import java.io.File;

public class MacUtilFile extends File 
{
    // These are offsets into a 16-byte finder info array
    static final short FinderInfo_Length           =  16; // bytes
    static final short FinderInfo_Off_Beginning	   =   0;
    static final short FinderInfo_Off_Type		   =   0;
    static final short FinderInfo_Off_Creator	   =   4;
    static final short FinderInfo_Off_LowFlags	   =   9;
    static final short FinderInfo_Off_HighFlags	   =   8;
    static final short FinderInfo_Off_WindowPosition=  10;
    static final short FinderInfo_Off_FolderID	   =  14;
    static final short kMaxMacFileNameLength	   =  63;
    
    //Constructor
    MacUtilFile(String filePath)
    {
        super(removeDoubleSlashes(filePath));
    }
    
    /** Utility Functions **/
    public static String removeDoubleSlashes(String path) {
        int         position;
        
        // Null, empty and one-character paths come back unchanged.
        if ((path == null) || (path.length() == 0) || (path.length() < 2))
            return path;
        
        // Separators are found in a copy with backslashes turned into slashes, but removals happen
        // at the same positions in the original, so a, two backslashes, b becomes a, one
        // backslash, b, keeping its own separator.
        String tempPath = path.replace('\\','/');
 
        while( (position = tempPath.lastIndexOf("//")) != -1)
        {
            tempPath = tempPath.substring(0, position) + tempPath.substring(position+1);
			path = path.substring(0, position) + path.substring(position+1);
        }
        return path;
    }    
    
}
