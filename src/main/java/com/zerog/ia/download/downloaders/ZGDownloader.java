package com.zerog.ia.download.downloaders;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.zerog.ia.download.dialogs.ProgressDialog;
import com.zerog.ia.download.outputListeners.DownloadListener;
import com.zerog.ia.download.shared.DownloadContext;
import com.zerog.ia.download.utility.DiskSpaceCheckForDownload;
import com.zerog.ia.download.utility.Gestalt;
import com.zerog.ia.download.utility.Util;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Enumeration;

import netscape.security.PrivilegeManager;

/**
 * Downloads the installer to fileDestination, retrying under new file names on failure. Afterwards
 * it may launch the installer and close the progress dialog.
 */
public class ZGDownloader extends FileDownloader
{

	File fileDestination = null;
	private String macFileLocation = null; /* used only on Mac OS systems */
	boolean executeFile = false;
	boolean fileToBeDeletedAfterExecute = true;
	long totalSoFar;
	long expectedFileSize = -1;
	FileExecutor executorObject;
	private ProgressDialog progressDialog = null;
	private boolean fileExists = false; /* set once the installer file is complete on disk */
	private DiskSpaceCheckForDownload diskSpaceCheck = null;
	private InputStream input = null;
	DownloadContext downloadContext;
	
	public ZGDownloader( DownloadContext downloadContext, ProgressDialog progressDialog )
	{
		super(downloadContext);
		this.downloadContext = downloadContext;
		this.progressDialog = progressDialog;		
	}
		
	public void setFileDestination( File fileDest )
	{
		this.fileDestination=fileDest;
		System.err.println("ZGDownloader.setFileDestination(): '" + this.fileDestination.toString() + "'");

		if (Gestalt.getVMVendor().equals(Gestalt.APPLE_VM)) {
			/*
			 * On Mac OS, determine the location of the installer application on the Desktop;
			 * it is shown in the progress dialog instead of the download location.
			 */
			System.err.println("ZGDownloader.setFileDestination(): determining Mac OS download location");
			String installerAppName = "";
			File tempFile = this.fileDestination;
			// Everything before the last ".bin" becomes the app name, so "setup.bin" gives
			// "setup". Without ".bin", macFileLocation is not set here.
			int indexOfBIN = tempFile.getName().lastIndexOf(".bin");
			File macDesktop = null;			

			if (indexOfBIN != -1) {
				installerAppName = tempFile.getName().substring(0, indexOfBIN);
				notifyOutputDiagnosticMessage("ZGDownloader.setFileDestination(): installer application name = '" + installerAppName + "'");
			}

			try {
				if (installerAppName != null && !installerAppName.trim().equals("")) {
					String tempLoc = Util.prepFileName(MRJFileUtils.findFolder(new MRJOSType("desk")).getPath());
					macDesktop = new File(tempLoc, installerAppName);
					/* Try setting macFileLocation to a full path */
					try {
						this.macFileLocation = macDesktop.getCanonicalPath();
						notifyOutputDiagnosticMessage("ZGDownloader.setFileDestination(): Mac OS file location_1: '" + this.macFileLocation + "'");
					} catch (Exception e) {
						/* Otherwise, setMacFileLocation to the absolute path */
						this.macFileLocation = macDesktop.getAbsolutePath();
						notifyOutputDiagnosticMessage("ZGDownloader.setFileDestination(): Mac OS file location_2: '" + this.macFileLocation + "'");						
					}
				} else {
					System.err.println("ZGDownloader.setFileDestination(): error determining Mac OS installer application name");
				}
			} catch (Exception e) {
				System.err.println("ZGDownloader.setFileDestination(): error determining Mac OS Desktop location.");
				e.printStackTrace();
			}
		}
	}
	
	public File getFileDestination()
	{
		return this.fileDestination;
	}
	
	public void setExecuteFile( boolean execute )
	{
		this.executeFile=execute;
	}
	
	public boolean getExecuteFile()
	{
		return executeFile;
	}
	
	public void setFileToBeDeletedAfterExecute( boolean delete )
	{
		this.fileToBeDeletedAfterExecute=delete;
	}
	
	public boolean isFileToBeDeletedAfterExecute()
	{
		return fileToBeDeletedAfterExecute;
	}
	   	   
     // This method executes within the calling thread.
    public void downloadFileNow(URL fileURL) throws Exception{	
    	

		System.err.println("ZGDownloader.downloadFileNow(): attempting to download:");
		System.err.println("    from: " + fileURL.toString());
		System.err.println("      to: " + fileDestination.toString());
		    	
        super.downloadFileNow(fileURL);
        
        boolean continueTrying = true;
        // The counter starts at 1 and every failure renames the target first. The original name
        // plus suffixes 2 through 11 gives 11 attempts; the failure at 11 ends the loop.
        int failureCounter = 1;
        while (continueTrying) {
        	try {
        		copyFileFromServer(fileURL, fileDestination);
        		continueTrying = false;
        	} catch (Exception e) {
        		if (failureCounter > 10) {
		        	notifySetFriendlyErrorMessage(
		        		"ZGDownloader.downloadFileNow(): Unable to open file '" +
		        		fileDestination.toString() + "'\n    " +
		        		"most likely because the file is marked as 'read-only'.");
		        	closeInput();
		        	// Only the last failure's message is kept. The IOException type is what makes
		        	// run() offer a Save dialog.
		        	throw new IOException(e.getMessage());
        		}
        		// The suffix goes before the last dot of the name, or at the end if that dot lies
        		// in a directory part. Example: /tmp/v1.0/install becomes /tmp/v1.0/install2.
        		// Suffixes pile up, so install2.exe later becomes install23.exe.
        		int insertPoint = fileDestination.toString().lastIndexOf('.');
        		if (insertPoint <= fileDestination.toString().lastIndexOf(File.separatorChar)) {
        			insertPoint = fileDestination.toString().length();
        		}
        		try {
        			setFileDestination(new File(
        				// example: installDownload2.exe
        				fileDestination.toString().substring(0, insertPoint) +
        				++failureCounter +
        				fileDestination.toString().substring(insertPoint)));
        		} catch (Exception e2) {
        			// Pushes the counter past 10 so the next failure ends the loop.
        			failureCounter = 100;
        		}
        	}
        }
                
        // Reached after a cancelled copy as well. Completion is reported only when the download
        // was not cancelled.
        if (!isDownloadCancelled())
            notifyDownloadCompleted();
        else
        	 notifyDownloadCancelled();
            
    }
    
    /**
     * Downloads, then launches unless cancelled. Any IOException on this path lets the user pick
     * another location, and run() then starts over on this same thread.
     */
    public void run()
	{
		System.err.println("ZGDownloader.run(): begin...");
		try{
			downloadFileNow(fileToDownload);
			setFileExecutor();
			// A cancelled download skips launching and only closes the dialog.
			if (executorObject != null && !isDownloadCancelled()) {
				notifyOutputDiagnosticMessage("ZGDownloader.run(): Preparing to start installer...");
				notifyOutputDiagnosticMessage("    - installer exists = " + fileExists);
				if (Gestalt.getVMVendor().equals(Gestalt.APPLE_VM)) {
					// On the Apple VM the dialog shows the Desktop location worked out in
					// setFileDestination instead of the download path.
					this.progressDialog.setProgressDialogText(0, null, this.macFileLocation);
				} else {
					this.progressDialog.setProgressDialogText(0, null, this.fileDestination.toString());
				}
				notifyOutputDiagnosticMessage("ZGDownloader.run(): attempting to initiate executor object...");
				executorObject.start();
				// Keeps the dialog up five seconds after launching before closing it.
				Thread.sleep(5000);
				this.progressDialog.setVisible(false);
				this.progressDialog.dispose();
			} else
				if (progressDialog != null) {
					this.progressDialog.setVisible(false);
					this.progressDialog.dispose();
				}
		} catch (IOException ioEx) {
												System.err.println("ZGDownloader.run(): an IOException occurred while attempting to launch the installer...");
												ioEx.printStackTrace();
												FileDialog fd = new FileDialog(this.context.getParentFrame(), "Save Installer",FileDialog.SAVE);							
												// Default file name offered per platform.
												if(Gestalt.getPlatform()==Gestalt.MAC_OS_X_PLATFORM)
												{
													fd.setFile("install.zip");
												}
												else if(Gestalt.getPlatform()==Gestalt.WINDOWS_PLATFORM)
												{
													fd.setFile("install.exe");
												}
												else
												{
													fd.setFile("install.bin");
												}
												fd.show();
												String dir = fd.getDirectory(), name = fd.getFile();
												
												// A null directory or name means the dialog was
												// dismissed, and the download then counts as
												// cancelled.
												if (dir != null && name != null) {
													System.err.println("ZGDownloader.run(): new Directory path = '" + dir + "'");
													System.err.println("ZGDownloader.run(): new File name = '" + name + "'");
													// Approved: define new download directory and file name
													setFileDestination(new File(dir, name));
													// Clears any earlier cancel so the repeated run does
													// not stop at once.
													this.downloadCancelled = false;
													// Restarts the whole sequence, including the retry
													// loop and a new executor.
													this.run();
												} else {
													notifyDownloadCancelled();
													if (this.progressDialog != null) {
														this.progressDialog.setVisible(false);
														this.progressDialog.dispose();
													}
												}
												
		} catch (Exception e) {
								System.err.println("ZGDownloader.run(): an Exception occurred while attempting to launch the installer...");
								e.printStackTrace();
								// Any other failure goes to the error listeners and the context.
								notifyErrorOccured(e);
		}
	}

	/*
	 * This method controls the downloading and writing of the installer file.  The streams are also
	 * closed in this method.
	 * <br><br>
	 * Order of operations:
	 * <br><br>
	 * 1)  get the input stream and the total number of bytes in the URL file from the disk space
	 *     check and pass the total to the download listeners.
	 * 2)  if the total number of bytes in the URL file EXACTLY matches the installer on disk, return
	 *     without any further processing and the 'installer exists' will be flagged 'true'.
	 * 3)  otherwise make the needed directories (exception if failed),
	 *     create the file (exception if failed), and prepare and execute the download.
	 * 4)  netscape security is enabled to write to the disk in desired location during the
	 *     download in total
	 * 5)  the streams are closed when the copy ends
	 * 6)  if the download is cancelled, delete the partially downloaded installer file and its
	 *     parent directory -- the directory only if it is empty.
	 * 7)  if the download did not fail or is not cancelled, check to make sure the file is the
	 *     same size as the total number of bytes in the URL file -- if not, throw an exception
	 *     otherwise the file is downloaded correctly -- ready for execution!
	 * 
	 * @param sourceURL - URL for the installer to be downloaded
	 * @param destinationFile - location on disk to save the installer -- copy of the installer file
	 * 
	 */
	private void copyFileFromServer(URL sourceURL, File destinationFile) throws Exception {		
			
		notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): sourceURL = '" + sourceURL.toString() + "'");
		notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): destinationFile = '" + destinationFile.toString() + "'");
		// set the security manager to permit downloading to local disk
			if( Gestalt.isNetscapeSecurityModelAvailable() ) {
				notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): Netscape Security Model = true");		
				PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_FILE_ACCESS);
			}

		// take the stream opened by the disk space check, or a new one once a copy has closed it -- closed at conclusion of method
		input = (diskSpaceCheck.input != null) ? diskSpaceCheck.input : sourceURL.openStream();
		// determine the size of the URL file
		long bytesInFile = diskSpaceCheck.contentLength;
		notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): total bytes in url file: " + bytesInFile);
		Enumeration tempEnum = downloadListenerList.elements();
		while (tempEnum.hasMoreElements()) {
			((DownloadListener) tempEnum.nextElement()).setTotalNumberOfBytesInFile(bytesInFile);
		}
		// A file already on disk with exactly this length is taken as the finished installer and
		// not fetched again. A file of any other length is truncated below.
		if (destinationFile.length() == bytesInFile) {
			notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): destination file matches source file -- aborting additional download");
			fileExists = true;
			closeInput();
			return;
		}

		// set the security manager to permit downloading to local disk
			if (Gestalt.isNetscapeSecurityModelAvailable() )
				PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_FILE_ACCESS);				
		// create the needed directories
		if (Util.makeLeadingDirectories(destinationFile) == false) {
			notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): failure to create download directories: '" + destinationFile.getPath() + "'");
			notifySetFriendlyErrorMessage("This volume is not writeable, you will be asked to choose a new location.");
			throw new IOException("Disk is not writeable.");
		} else {
			notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): download directories created:  '" + destinationFile.getPath() + "'");
		}
		// create the destination file
		RandomAccessFile output = null;
		try {
			output=new RandomAccessFile( destinationFile, "rw" );
			// Truncate so no bytes from a longer earlier file remain past the new data.
			output.setLength(0);
		} catch (Exception e) {
								System.err.println("ZGDownloader.copyFileFromServer(): exception creating random access");
								e.printStackTrace();
								// Either throw makes downloadFileNow retry under a new name. The
								// type only tells the cause apart in the log.
								if (!destinationFile.exists()) {
									notifySetFriendlyErrorMessage("ZGDownloader.copyFileFromServer(): unable to access destination file '" + destinationFile + "'.");
									throw e;
								} else {
									/*
									 * if output did not initialize properly and the destination file name already exists, an InterruptedIOException
									 * is thrown which will generate a new destination file name.
									 */
									throw new InterruptedIOException(e.getMessage());
								}
		}
		// begin the actual copy between the URL and the destination file, downloading to disk
		totalSoFar=0;                
		notifyDownloadStarted(sourceURL.toString());
		notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): preparing download...");
		int numBytesRead = 0;
		int bufferSIZE = 4096;
		byte[] buffer = new byte[bufferSIZE];
		try {
			// Cancel is checked before each read, so it takes effect within one 4096-byte block,
			// once any blocking read returns.
			while (true) {
				if (isDownloadCancelled()) {
					notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): download cancelled by user.");
					notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): download should be complete!");
					break;
				}
				numBytesRead = input.read(buffer);
				// End of stream returns -1. A zero-byte read also ends the copy.
				if (numBytesRead > 0) {
					totalSoFar += numBytesRead;
					output.write(buffer, 0, numBytesRead);
					Enumeration enumeration = downloadListenerList.elements();
					while (enumeration.hasMoreElements()) {
						((DownloadListener) enumeration.nextElement()).setBytesInFileDownloaded(totalSoFar);
					}
				} else {
					notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): download should be complete!");
					break;
				}
			}
		} catch (Exception e) {
					throw e;
		} finally {
			// Both streams are closed on every path, including cancel and read errors.
			closeInput();
			if (output != null) {
				output.close();
			}
			notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): streams closed");
		}
		notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): downloadCancelled = " + downloadCancelled);
		notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): bytes downloaded = " + totalSoFar);
		notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): destinationFile size = " + destinationFile.length());
		notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): expected content length = " + bytesInFile);
		// is this download cancelled -- if so delete the destination file and its parent directory
		if (isDownloadCancelled()) {
			notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): download cancelled; attempting to delete: '" + destinationFile.toString() + "'");
			if (destinationFile.delete())
				notifyOutputDiagnosticMessage("    - deletion successful");
			File parentFile = null;
			String fileParentDirectory = null;
			try {
				// The canonical path comes first so getParent works on a resolved path. The
				// absolute path is the fallback.
				fileParentDirectory = destinationFile.getCanonicalPath();
			} catch (IOException exIgnore) {
				fileParentDirectory = destinationFile.getAbsolutePath();
			}
			if (fileParentDirectory != null) {
				fileParentDirectory = new File(fileParentDirectory).getParent();
			}
			if (fileParentDirectory != null) {
				parentFile = new File(fileParentDirectory);
			}
			notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): attempting to parent directories: '" + parentFile.toString() + "'");
			if (parentFile.delete())
				notifyOutputDiagnosticMessage("    - deletion successful");
			executorObject = null;
			notifyOutputDiagnosticMessage("ZGDownloader.copyFileFromServer(): download cancelled successfully");
		} else {
			// Any length other than the content length, short or long, fails this attempt, and
			// downloadFileNow then retries under a new name.
			if (destinationFile.length() != bytesInFile) {
				notifySetFriendlyErrorMessage("ZGDownloader.copyFileFromServer(): installer was not completely downloaded -- disk may be full.");
				throw new Exception("Unable to successfully complete download");
			} else {
				notifySetFriendlyErrorMessage("ZGDownloader.copyFileFromServer(): downloaded completed successfully.");
				fileExists = true;
			}
		}
	}

	// the next copy opens the stream anew
	private void closeInput() throws IOException {
		if (input != null) {
			input.close();
			diskSpaceCheck.input = null;
		}
	}

	public long getTotalSoFar()
	{
		return totalSoFar;
	}
	
	// Set the executor for later use
	void setFileExecutor()
	{
		// The executor gets the final destination, which may carry a retry suffix.
		this.setExecutorObject(new FileExecutor(fileDestination, this));		
	}

	public void setExecutorObject( FileExecutor executorObject )
	{
		this.executorObject=executorObject;		
	}
	
	
}
