/*
 * Launches a downloaded file in the way suited to the platform Gestalt reports, first enabling the
 * Netscape exec privilege when that model is available. The FileDownloader supplies diagnostics
 * and error messages, and on other platforms the context used to check for Unix. A launch failure
 * sets a friendly message and is rethrown. Otherwise the registered listeners are told that
 * execution is starting.
 */
package com.zerog.ia.download.downloaders;

import com.zerog.ia.download.WebInstallerApplet;
import com.zerog.ia.download.downloaders.macexecutils.MacFileRunner;
import com.zerog.ia.download.downloaders.macosx.ExecuteMacOSXInstaller;
import com.zerog.ia.download.outputListeners.ExecutorListener;
import com.zerog.ia.download.utility.Gestalt;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import netscape.security.PrivilegeManager;

public class FileExecutor
{
	
	Vector executorListenerList = new Vector( 2, 1);
	FileDownloader download;
	File fileToExecute;
	
	
	public FileExecutor( File fileToExecute, FileDownloader download)
	{
		this.fileToExecute=fileToExecute;
		this.download=download;
	}
    
		
	public void start() throws Exception 
	{
		try
		{
	 		download.notifyOutputDiagnosticMessage("execute: Trying to run "+fileToExecute.toString());
		
			if( Gestalt.isNetscapeSecurityModelAvailable() )
				PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_EXEC_ACCESS);
			
			if( Gestalt.getPlatform()==Gestalt.WINDOWS_PLATFORM )
				Runtime.getRuntime().exec(new String[] { fileToExecute.getPath() });
			else if( Gestalt.getPlatform()==Gestalt.MAC_OS_PLATFORM )
				new MacFileRunner(fileToExecute, download ).runMacFile();
			else if( Gestalt.getPlatform()==Gestalt.MAC_OS_X_PLATFORM )	{

				ExecuteMacOSXInstaller.execute(fileToExecute);
			
			}
			else
			{
            	// Needs the context to be a WebInstallerApplet; on a non-Unix platform nothing is
            	// run, yet listeners are still notified.
            	if( ((WebInstallerApplet) download.getContext()).getPlatforms().getRunningOnPlatform().isUnix )
            	{
                	Runtime.getRuntime().exec(new String[] { "chmod", "755", fileToExecute.getPath() });            
                	// sh reads the file as a script, so it does not depend on the execute bit, and
                	// neither exec is waited on.
                	Runtime.getRuntime().exec(new String[] { "sh", fileToExecute.getPath() });                                 
                }
            }        		
		}
		catch(Exception e)				
		{
			download.notifySetFriendlyErrorMessage(
				"File '"+fileToExecute.toString()+"' "+
				"could not be run.  You may still run the installer "+
				"yourself outside of the browser by executing the file directly "+
				"at the aforementioned location." );
			// Rethrowing skips the listener notice below.
			throw e;
		}
				
		Enumeration enumeration = executorListenerList.elements();
    	while( enumeration.hasMoreElements())
			((ExecutorListener)enumeration.nextElement()).startingExecution();
	}

	public void addExecutorListener(ExecutorListener listener)
	{
    	executorListenerList.addElement(listener);
	}
	
    public boolean removeExecutorListener(ExecutorListener listener)
    {
    	// True only if the listener was registered; removes its first entry.
    	return executorListenerList.removeElement(listener);
    }
}
