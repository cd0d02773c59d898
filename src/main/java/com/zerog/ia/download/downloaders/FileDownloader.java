/*
 * Runs one URL download on its own low-priority thread. Call setFileToDownload before start,
 * because run passes that field to downloadFileNow, an empty hook that subclasses override. Any
 * exception from the hook goes to notifyErrorOccured. Cancellation is a volatile flag set by
 * cancelDownload or by any Observable this object watches, and the download code polls it. The
 * completion, cancel and error paths notify the listeners and also tell the context the download
 * stopped.
 */
package com.zerog.ia.download.downloaders;

import com.zerog.ia.download.outputListeners.DownloadListener;
import com.zerog.ia.download.shared.DownloadContext;

import java.net.URL;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class FileDownloader extends Thread implements Observer
{

	URL fileToDownload;
	DownloadContext context;
	
	/**
	 * Volatile so that a cancel set from another thread is seen by the download thread on its next
	 * check.
	 */
	volatile boolean downloadCancelled = false;
	
	Vector downloadListenerList = new Vector( 3, 1);
	
	public FileDownloader(DownloadContext downloadContext)
	{
		this.context = downloadContext;		
	}
	
	public void start()
	{
		// Set before super.start(), so the new thread begins at MIN_PRIORITY.
		setPriority( Thread.MIN_PRIORITY );
        super.start();
	}
	
	public void run()
	{
		// This thread was built with no Runnable target, so this call does nothing.
		super.run();
		try{
			downloadFileNow(fileToDownload);
		}catch(Exception e)
		{
			notifyErrorOccured(e);
		}
		
	}

   	/**
   	 * Empty here, so a plain FileDownloader's run ends without notifying anyone.
   	 */
   	public void downloadFileNow(URL fileURL) throws Exception{
    }
    
    public void setFileToDownload(URL fileURL)
    {
        this.fileToDownload = fileURL;
    }
    
    public boolean isDownloadCancelled()
    {
    	return downloadCancelled;    	
    }
    
    public void cancelDownload()
    {
    	downloadCancelled = true;
    }
    
    // Any notification from an observed object is treated as a cancel request
	public void update(Observable o, Object arg)
	{
		notifyOutputDiagnosticMessage("FileDownloader:  Cancel download detected, setting downloadCancelled to true");
		downloadCancelled = true;
	}

    public void notifyDownloadStarted(String source)
    {
        Enumeration enumeration = downloadListenerList.elements();
        while( enumeration.hasMoreElements())
        {
            ((DownloadListener) enumeration.nextElement()).downloadStarted( source );
        }        
    }
    
    public void notifyDownloadCompleted()
    {
        Enumeration enumeration = downloadListenerList.elements();
        while( enumeration.hasMoreElements())
        {
            ((DownloadListener) enumeration.nextElement()).downloadCompleted();
        }     
        context.downloadStopped();                  
    }
    
	public void notifyDownloadCancelled()
	{
	    Enumeration enumeration = downloadListenerList.elements();
	    while( enumeration.hasMoreElements())
	    {
	        ((DownloadListener) enumeration.nextElement()).downloadCancelled();
	    }     
		
	    context.downloadStopped();                  
	}

	public void notifySetFriendlyErrorMessage( String msg )
	{
		getContext().notifySetFriendlyErrorMessage( msg );
	}	

	public void notifyOutputDiagnosticMessage( String msg )
	{
		getContext().notifyOutputDiagnosticMessage( msg );
	}	

	
    public void notifyErrorOccured(Throwable e)
    {
        Enumeration enumeration = downloadListenerList.elements();
        while( enumeration.hasMoreElements())
        {
        	DownloadListener listener=(DownloadListener)enumeration.nextElement();
          	listener.errorOccured();
          	System.err.println("DownloadListener = "+listener);
        }     
        // The context hears of the stop before it receives the throwable.
        context.downloadStopped();        
        getContext().notifyErrorOccured( e );
    }
    
    public void addDownloadListener(DownloadListener listener)
    {
        downloadListenerList.addElement(listener);
    }
    
    public void removeDownloadListener(DownloadListener listener)
    {
        downloadListenerList.removeElement(listener);
    }    

    public Vector getDownloadListenerList()
    {
        // Returns the live Vector, so changes made through it alter who is notified.
        return downloadListenerList;
    }

    public DownloadContext getContext()
    {
    	return context;
    }
}
