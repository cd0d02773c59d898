package com.zerog.ia.download.utility;

import com.zerog.ia.download.WebInstallerApplet;
import com.zerog.ia.download.dialogs.ErrorDialog;
import com.zerog.ia.download.dialogs.ProgressDialog;
import com.zerog.ia.download.downloaders.BrowserDownloader;
import com.zerog.ia.download.downloaders.FileDownloader;
import com.zerog.ia.download.downloaders.ZGDownloader;
import com.zerog.ia.download.outputListeners.GUIDownloadListener;
import com.zerog.ia.download.outputListeners.TimeoutListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observable;
import java.util.Observer;

import netscape.security.PrivilegeManager;

/**
  * DiskSpaceCheckForDownload is class used to check the validity of
  * a web installation download location on disk (to ensure write
  * permission and to determine sufficient disk space).  To check
  * the space, a placeholder file the size of the download is written
  * to the destination and then removed together with its parent
  * directory.  If the check succeeds, the actual download is started.
  */
public class DiskSpaceCheckForDownload
    implements Runnable, Observer
{
    private URL urlSource = null;
    private File diskSpaceCheckFile = null;
    private ProgressDialog progressDialog = null;
    private WebInstallerApplet applet = null;
    /**
     * Static and shared by all instances. update() closes the input stream that
     * lengthOfDownloadFile() opens.
     */
    public static long contentLength;
    public static InputStream input = null;
    private boolean enoughDiskSpace = false;
    private volatile boolean continueChecking = true;
    private boolean fileAlreadyExists = false;

    /**
      * Constructor for DiskSpaceCheckForDownload.
      * @param urlSource the URL of the source installer
      * @param diskSpaceCheckFile the (File) object representing the destination copy
      * @param progressDialog the GUI progress dialog controller for user feedback
      * @param applet the web installer applet
      */
    public DiskSpaceCheckForDownload(URL urlSource, File diskSpaceCheckFile, ProgressDialog progressDialog, WebInstallerApplet applet)
    {
        super();
        this.urlSource = urlSource;
        this.diskSpaceCheckFile = diskSpaceCheckFile;
        this.progressDialog = progressDialog;
        this.applet = applet;
    }

    /**
      * Run method for DiskSpaceCheckForDownload.  Checks for disk space availability on
      * the user's local machine.
      */    
    public void run()
    {
        boolean otherErrorInSpaceChecking = false;
        System.err.println("DiskSpaceCheck: beginning check for disk space availability...");

        // The Netscape file-access privilege must be enabled before any file is created or written
        // under that security model.
        if (Gestalt.isNetscapeSecurityModelAvailable())
            PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_FILE_ACCESS);

        // create the directories leading to the destination file
        if (!Util.makeLeadingDirectories(diskSpaceCheckFile))
            System.err.println("DiskSpaceCheck: failure to create download directories: '"+ diskSpaceCheckFile.toString() + "'");

        else
        {
            System.err.println("DiskSpaceCheck: download directories created: '"+ diskSpaceCheckFile.toString() + "'");
            lengthOfDownloadFile();
            System.err.println("DiskSpaceCheck: space required for download: " + contentLength);

			// check to see if the installer is already on the user's machine, so we don't have to bother downloading it again
			if(diskSpaceCheckFile.length() == contentLength)
			{
				System.err.println("DiskSpaceCheck: Installer already present on machine (same size), aborting re-download");
	            progressDialog.setProgressDialogText(0, null, diskSpaceCheckFile.toString());
	            progressDialog.pack();
	            progressDialog.show();
				fileAlreadyExists = true;
				// An existing file counts as enough space. No placeholder is written, so this file
				// is never deleted here.
				enoughDiskSpace = true;
				continueChecking = true;
			}
        }

		// if the file doesn't exist, write a placeholder of the download's size to see if there's enough space
		if(fileAlreadyExists == false)
		{
        	System.err.println("DiskSpaceCheck: Installer not present on machine, downloading...");
	        progressDialog.show();
	
	        FileOutputStream FOSoutput = null;
	
	        try
	        {
	            // Opening the stream truncates any existing file of a different size.
	            FOSoutput = new FileOutputStream(diskSpaceCheckFile);
	            System.err.println("DiskSpaceCheck: FileOutputStream created");
	        }
	        catch (IOException e)
	        {
	            System.err.println("DiskSpaceCheck: FileOutputStream failed creation, unable to determine disk space availability");
	            e.printStackTrace();
	            FOSoutput = null; // null this because we cannot use it
	            enoughDiskSpace = false; // assume there is not enough disk space
	            otherErrorInSpaceChecking = true;
	        }
	
	        if (FOSoutput != null)
	        {
	        	byte[] oneKilobyteArray = new byte[1024];
	        	long i=0;
	            long bytesWritten = 0;
	            int percentDone = 0;
	            int prevPercentDone = 0;
	
	            try
	            {
	                // Writes contentLength / 1024 full blocks, then the remainder. For example,
	                // 2500 bytes is written as 2 blocks (2048) plus 452. A cancel stops the loop
	                // at the next block.
	                for (i=0; i < (contentLength / 1024) && continueChecking; i++)
	                {
	                    FOSoutput.write(oneKilobyteArray,0,1024);
	                    bytesWritten += 1024;
	                    // Multiplying in long keeps bytesWritten * 100 from overflowing; for
	                    // example, 2048 * 100 / 2500 = 81. The dialog is updated only when the
	                    // percentage changes.
	                    percentDone = (int) (bytesWritten * 100 / contentLength);
	
	                    if (percentDone != prevPercentDone)
	                    {
	                        progressDialog.setPercentDone(percentDone);
	                        prevPercentDone = percentDone;
	                    }
	                }
	
	                // The remainder is always below 1024 for a non-negative contentLength, so the
	                // int cast is exact.
	                FOSoutput.write(oneKilobyteArray,0,(int)(contentLength % 1024L));
	                enoughDiskSpace = true;
	            }
	
	            catch (Exception e)
	            {
	            	// Any failure while writing, such as a full disk, counts as not enough space.
	            	enoughDiskSpace = false;
	            }
	
	            finally
	            {
	                try
	                {
	                    if (FOSoutput != null)
	                    {
	                        FOSoutput.flush();
	                        FOSoutput.close();
	                        FOSoutput = null;
	                    }
	                }
	
	                catch (IOException ioe)
	                {
	                    ioe.printStackTrace();
	                    enoughDiskSpace = false;
	                }
	
	
	                // The placeholder is removed whether or not the write succeeded, so a fresh
	                // download starts from an empty location.
	                boolean success = false;
	
	                if ( diskSpaceCheckFile.exists() )
	                {
	                    System.err.println("DiskSpaceCheck: attempting to delete disk space check file: "+ diskSpaceCheckFile.toString());
	
	                    success = diskSpaceCheckFile.delete();
	
	                    if( success )
	                        System.err.println("    - disk space check file deleted");
	                }
	
	                else
	                {
	                    System.err.println("DiskSpaceCheck: disk space check file: "+ diskSpaceCheckFile.toString());
	                    System.err.println("    - did not exist. There may not be enough disk space to continue");
	                }
	
	
	                String parentPath = null;
	                File parentFile = null;
	
	                try
	                {
	                    // The canonical path is preferred so getParent() names the real directory;
	                    // the absolute path is the fallback.
	                    parentPath = diskSpaceCheckFile.getCanonicalPath();
	                }
	                catch (Exception ioe)
	                {
	                    parentPath = diskSpaceCheckFile.getAbsolutePath();
	                }
	                if(parentPath != null)
	                    parentPath = (new File(parentPath)).getParent();
	                if(parentPath != null)
	                    parentFile = new File(parentPath);
	
	                System.err.println("DiskSpaceCheck: attempting to delete parent directories: "+ parentFile.toString());
	                // File.delete() removes a directory only when it is empty, so a directory
	                // holding other files is left in place.
	                success = parentFile.delete();
	
	                if( success )
	                    System.err.println("    - disk space check file deleted");
	
	            }
	        }
        }

        // unregister the "cancel" button from the progressDialog
        progressDialog.deleteObserver(this);

        // continueChecking is false only after update() has been called.
        if (continueChecking)
        {
            System.err.println("DiskSpaceCheck: confirming disk space availability results");

            // If there isn't enough disk space, fall back to downloading through the browser
            if ( hasEnoughDiskSpace() != true )
            {
                String errorTitle = null;
                String errorMessage = null;

                if (otherErrorInSpaceChecking)
                {
                    System.err.println("DiskSpaceCheck: an error occurred attempting to verify disk space availability");
                    errorTitle = "An error occurred while determining available disk space.";
                }

                else
                {
                    System.err.println("DiskSpaceCheck: insufficient disk space");
                    errorTitle = "Unable to verify disk space on this volume.";
                }

                errorMessage = "Either write permissions do not exist on this volume or there\n"
                               +"may not have been sufficient space to download the installer.\n\n"
                               +"You will be asked to choose another location on your system\n"
                               +"in which to save the installer.  Once downloaded, the installer\n"
                               +"may be run manually from the new location.";

                new ErrorDialog(applet.getParentFrame(), errorTitle, errorMessage, applet);
                // no download takes the stream opened for the length
                try { if (input != null) input.close(); } catch (IOException e) { e.printStackTrace(); }
                progressDialog.setVisible(false);
                progressDialog.dispose();

                BrowserDownloader browserDownloadProcess = new BrowserDownloader(applet);
                browserDownloadProcess.setFileToDownload(urlSource);
                browserDownloadProcess.start();
                applet.downloadStopped();
            }

            else
            {
                System.err.println("DiskSpaceCheck: disk space okay ("+ continueChecking + "," + progressDialog.isShowing() +")");

                // The download starts only if nothing was cancelled and the dialog is still open.
                // The same progress dialog then reports the download.
                if (continueChecking && progressDialog.isShowing())
                {
                    System.err.println("DiskSpaceCheck: preparing downloader/executor object");

                    FileDownloader downloadProcess = new ZGDownloader(applet, progressDialog);

                    // stop the download if it times out
                    downloadProcess.addDownloadListener(new TimeoutListener(downloadProcess, applet.getTimeoutLength()));
                    downloadProcess.addDownloadListener(new GUIDownloadListener((ZGDownloader)downloadProcess, progressDialog));

                    downloadProcess.setFileToDownload(urlSource);
                    ((ZGDownloader) downloadProcess).setFileDestination(diskSpaceCheckFile);
                    System.err.println("DiskSpaceCheck: destination file = '"+ diskSpaceCheckFile +"'");

                    System.err.println("DiskSpaceCheck: initiating downloader/executor object...");
                    downloadProcess.start();
                }
            }
        }

        else
        {
            System.err.println("DiskSpaceCheck: user has cancelled download/disk space checking");
            progressDialog.setVisible(false);
            progressDialog.dispose();
            applet.downloadStopped();
        }

        return;
    }

    /**
      * Determines the size of the file to be downloaded and stores it in contentLength.
      */
    private void lengthOfDownloadFile()
    {
    	URLConnection urlConnect = null;

    	try
    	{
            urlConnect = urlSource.openConnection();
            urlConnect.connect();
            input = urlConnect.getInputStream();
    	}

    	catch (Exception e)
    	{
            System.err.println("DiskSpaceCheck.lengthOfDownloadFile():  exception establishing URL connection");
            e.printStackTrace();
    	}

    	// URLConnection returns -1 when the length is unknown, and a connection that could not be
    	// opened counts the same. The placeholder loop then does not run, and the remainder write
    	// gets a length of -1 % 1024 = -1, throws, and leaves enoughDiskSpace false.
    	contentLength = (urlConnect == null) ? -1 : urlConnect.getContentLength();
    }

    /**
      * Returns a boolean value specifying whether there is sufficient
      * disk space for the file at the selected download location.  If
      * the thread has yet to run, this method returns false.
      * @return boolean value specifying whether there is sufficient disk space
      */
    public boolean hasEnoughDiskSpace()
    {
        // This is meaningful only after run() has finished the check.
        return enoughDiskSpace;
    }

    /**
      * Receives update events from the progressDialog object.  In this case
      * only a cancellation event should be received.  This method will halt
      * the disk space checking and close the open download stream.  See the run()
      * method for more detail.
      * @param observable the progress dialog object notifying this object
      * @param event the event causing the notification
      */
    public void update(Observable observable, Object event)
    {
        // Clearing the flag ends the placeholder loop at its next block and sends run() to the
        // cancel branch. Closing input releases the connection opened to read the content length.
        this.continueChecking = false;
        System.err.println("DiskSpaceCheck: cancelling disk space check on user request.");

        try
        {
            if (input != null)
                input.close();

            System.err.println("DiskSpaceCheck: streams have been closed");
        }
        catch (Exception ex)
        {
            System.err.println("DiskSpaceCheck: exception while attempting to close streams");
            ex.printStackTrace();
        }
    }
}
