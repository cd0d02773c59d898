package com.zerog.ia.download.utility.nativelib.unix;

import com.zerog.ia.download.utility.ZGProcess;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Represents UNIX environment variables.
 */
public class Environment
{
	private static Environment env=null;
	private static Hashtable variableTable=new Hashtable();

	/**
	 * Default constructor.
	 */
	private Environment() throws IOException
	{
		makeVariableTable(getEnvironmentVariables());
	}

	/**
	 * Retrieves a singleton instance of this class.
	 */
	public static Environment getInstance() throws IOException
	{
		if (env==null)
		{
			env=new Environment();
		}
		return env;
	}

	/**
	 * Retrieves the value for the specified variable.
	 */
	public String getValue(String variable)
	{
		try
		{
			// An unknown variable yields null here, and the resulting exception is caught, so
			// callers get "" instead.
			return variableTable.get(variable).toString();
		}catch( Exception e )
		{
			return "";
		}
	}

	/**
	 * Builds our internal variable table from the specified set of UNIX environment variables.
	 */
	private void makeVariableTable(String env)
	{
		StringTokenizer lines=new StringTokenizer(env,"\n");
		while (lines.hasMoreTokens())
		{
			String line=lines.nextToken();
			StringTokenizer setting=new StringTokenizer(line,"=");
			String lhs=setting.nextToken();
			String rhs="";
			if (setting.hasMoreTokens())
			{
				// The value keeps only the text up to any next '='; a bare "NAME" line maps to "".
				rhs=setting.nextToken();
			}
			variableTable.put(lhs,rhs);
			// stop at the PATH line
			if (lhs.equalsIgnoreCase("PATH"))
			{
				break;
			}
		}
	}

	/**
	 * Runs "set" in a shell and collects its non-empty output lines up to the PATH line.
	 */
	private String getEnvironmentVariables() throws IOException
	{
		String buffer="";
		int emptyLines=0;
		ZGProcess p=new ZGProcess("/bin/sh -c set");
		StringBuffer output=new StringBuffer();
		if (p==null)
		{
			System.err.println("ZGProcess p = null");
			return null;
		}
		buffer=p.getLine();
		while (buffer!=null)
		{
			if (buffer.trim().equals(""))
			{
				emptyLines++;
				// More than 15 blank lines in total also end reading.
				if (emptyLines>15)
				{
					break;
				}
			}else
			{
				output.append(buffer+"\n");
			}
			// Any line starting with PATH ends reading. It is appended first, so it is the last
			// line collected.
			if (buffer.startsWith("PATH"))
			{
				break;
			}
			buffer=p.getLine();
		}
		return output.toString();
	}
}
