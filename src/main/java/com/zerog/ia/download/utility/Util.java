package com.zerog.ia.download.utility;

import java.io.File;

/**
 * Various utility methods.
 */
public class Util
{
    /**
     * Replaces backslashes in the given path/filename with unix
     * separators.
     */

    public static String prepFileName(String _fileNameToPrep)
	{
	// The argument must not be null.
	_fileNameToPrep = _fileNameToPrep.replace('\\','/');
	return _fileNameToPrep;
	}

    public static boolean makeLeadingDirectories(File _dirsToMake)
	{
	return makeLeadingDirectories(_dirsToMake.getPath());
	}

    public static boolean makeLeadingDirectories(String _dirsToMake)
    {
	String curDirName = null;

	// Create each leading directory in turn, one separator at a time.
	_dirsToMake = prepFileName(_dirsToMake);
	int lastIndex =-1;
	int indexOf;  
	// Each prefix ending just before a '/' is created; the last path component is not. For
	// example, "a/b/c.txt" creates "a" and then "a/b". The path must contain at least one
	// separator.
	while ((indexOf = _dirsToMake.indexOf('/', lastIndex+1)) >= 0)  {
	    curDirName = _dirsToMake.substring(0,indexOf);
	    File tmpFile = new File(curDirName);
	    tmpFile.mkdir();
	    lastIndex = indexOf;
	}
	// The result reports only whether the deepest prefix exists.
	return new File(curDirName).exists();
    }

    public static String addNewlines(String _msg, int _lineLength)
	{
	if(_msg == null)
	    return _msg;

	if(_msg.length() <= _lineLength)
	    return _msg;

	int curIndex = 0;	
	String text = "";

	try
	    {
	    while(true)
		{
		// Each line breaks after the last space in a window of _lineLength characters and keeps
		// that space. With no space, the break is hard. For example, "aaa bbb ccc" at 5 gives "aaa
		// \nbbb \nccc". A positive _lineLength is assumed.
		String line = _msg.substring(curIndex, curIndex + _lineLength);
		int lastSpaceIndex = line.lastIndexOf(' ');
		if(lastSpaceIndex >= 0)
		    line = line.substring(0, line.lastIndexOf(' ') + 1);
		curIndex+= line.length();
		text = text + line + "\n"; 
		}
	    }
	catch(Exception e) {
	    // We always get an exception as soon the substring call over-runs the end of the msg. 
	    text = text + _msg.substring(curIndex);
	    }
	return text;
	}
}
