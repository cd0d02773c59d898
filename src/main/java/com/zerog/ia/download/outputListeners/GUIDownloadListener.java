/*
 * Drives a ProgressDialog from download events. When a download starts, it resets and labels the
 * dialog and registers the downloader as its observer. It updates the percentage as bytes arrive
 * and hides the dialog on error or cancellation. The constructor also starts a log with the date
 * and the JVM and OS properties.
 */
package com.zerog.ia.download.outputListeners;

import com.zerog.ia.download.dialogs.ProgressDialog;
import com.zerog.ia.download.downloaders.ZGDownloader;

import java.util.Date;

public class GUIDownloadListener implements DownloadListener
{
    ProgressDialog pd;
    long totalBytesInFile;
    long bytesDownloaded;
    ZGDownloader download;
    private ProgressDialog progressDialog = null;
    StringBuffer log = new StringBuffer(800);
    String friendlyErrorMessage;
    
    public GUIDownloadListener(ZGDownloader download, ProgressDialog progressDialog) {
        this.download = download;
        this.progressDialog = progressDialog;
        
        log.append("Date:  " + new Date().toString() + "\n");
        log.append("Java Vendor:  " + System.getProperty("java.vendor") + "\n");
        log.append("URL:  " + System.getProperty("java.vendor.url") + "\n");
        log.append("Java Version:  " + System.getProperty("java.version") + "\n");
        log.append("Java Class Version:  " + System.getProperty("java.class.version") + "\n");
        log.append("OS Name:  " + System.getProperty("os.name") + "\n");
        log.append("OS Architecture:  " + System.getProperty("os.arch") + "\n");
        log.append("OS Version:  " + System.getProperty("os.version") + "\n");
        log.append("---------------------------------\n");
    }
    
    public void downloadStarted(String url) {
        progressDialog.setPercentDone(0);
        progressDialog.setProgressDialogText(1, download.getContext().getProductName(), download.getFileDestination().toString());
        progressDialog.addObserver(download);
        try {
            // Blocks the calling thread for two seconds after the dialog is set up; an interrupt
            // just ends the pause early.
            Thread.sleep(2000L);
        } catch (InterruptedException e) {}
    }
    
    public void downloadCompleted() {}
    
    public void downloadCancelled() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dispose();
            // Only cancellation disposes the dialog and detaches the downloader; an error merely
            // hides it.
            progressDialog.deleteObserver(download);
        }
        log.append("Download cancelled.\n");
    }
    
    public void setTotalNumberOfBytesInFile(long totalBytesInFile) {
        this.totalBytesInFile = totalBytesInFile;
    }
    
    public void setBytesInFileDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
        // Multiplies before dividing in long arithmetic: 512 of 2048 bytes gives 51200 / 2048 = 25
        // percent. The total must have been set to a nonzero value first.
        progressDialog.setPercentDone((int)(bytesDownloaded * 100L / totalBytesInFile));
    }
    
    public void errorOccured() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }
}
