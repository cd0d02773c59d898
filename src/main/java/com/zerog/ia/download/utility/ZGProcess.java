/*
 * Runs a command through Runtime.exec and reads its standard output as text lines, polling
 * available() every 50 ms rather than blocking. Each wait adds to one totalSleepTime counter that
 * is never reset, so maxWait caps all waiting over the object's life, not per line.
 */
package com.zerog.ia.download.utility;

import java.io.IOException;
import java.io.InputStream;

public class ZGProcess
{
    Process p = null;
    InputStream is = null;
    int maxWait = 3000;
    int totalSleepTime = 0;

    public ZGProcess(String cmd) throws IOException
    {
	this(cmd,3000);
    }

	public ZGProcess(String cmd, int maxWait) throws IOException
	{
	    try{
		p = Runtime.getRuntime().exec(cmd);
	    }catch(IOException ioE){
		throw ioE;
	    }
	    is = p.getInputStream();
		this.maxWait = maxWait;
	}


    public InputStream getInputStream()
    {
	return is;
    }

    private int getChar()
    {
		int sleepTime = 50;
    	char c = 0;
    	// Waits in 50 ms steps until bytes are available or the shared budget runs out.
    	while(!dataWaiting() && totalSleepTime < maxWait)
    	{
    	    try
    	    {
    		Thread.sleep(sleepTime);
				totalSleepTime += sleepTime;
    	    }
    	    catch(Exception e)
    	    {
    	    }
    	}
    	if(!dataWaiting())
		return -1;
		try
		{
		    // Each byte becomes one char, so multi-byte text is not decoded.
		    c = (char)(is.read());
		}
		catch(Exception e)
		{
		}
    	return c;
    }

    public String getLine()
    {
    	int c = 0;
    	StringBuffer buf = new StringBuffer();
    	// Null means end of output: the process has exited and nothing is left to read.
    	if(isDone() && !dataWaiting())
    	    return null;
    	c = getChar();
	// Stops at a newline, which is not kept, at -1 from a timeout, or when the budget is spent; a
	// partial line is still returned.
	while(totalSleepTime < maxWait && c > 0 && c != '\n')
    	{
    	    buf.append((char)c);
    	    c = getChar();
    	}
    	return buf.toString();
    }

    private boolean dataWaiting()
    {
    	try
    	{
	    if(is.available() > 0)
	    {
    		return true;
    	    }
    	}
    	catch(IOException ioE)
    	{
    	}
    	return false;
    }

    private boolean isDone()
    {
    	try
    	{
	    p.exitValue();
	    return true;
    	}
    	catch(IllegalThreadStateException itE)
    	{
    	    return false;
    	}
    }

    private int exitValue() throws IllegalThreadStateException
    {
		return p.exitValue();
    }
	
    private static String concatenateCmdLine(String[] list) {
	
		int len = list.length;
		StringBuffer sb = new StringBuffer();
		String ret = null;
		
		for(int i = 0; i < len; i++)
		    sb.append(list[i] + " ");
		
		ret = sb.toString();
		// Drops the space added after the last element, so {"ls","-l"} gives "ls -l".
		ret = ret.substring(0,ret.length() - 1);
		
		return ret;
	}
}
