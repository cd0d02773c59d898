/*
 * Watches a FileDownloader from its own thread, which the constructor starts, and cancels the
 * download when no progress has been reported for longer than timeoutLength milliseconds. The
 * download callbacks refresh lastHeardFromTime and record the byte count through volatile fields
 * that the watcher thread reads. Completion, cancellation or an error sets stopWaiting, which ends
 * the thread. On timeout it sets a friendly message that depends on whether any bytes arrived,
 * then reports an error.
 */
package com.zerog.ia.download.outputListeners;

import com.zerog.ia.download.downloaders.FileDownloader;

public class TimeoutListener extends Thread implements DownloadListener
{
    volatile long lastHeardFromTime;
    long timeoutLength;
    volatile long bytesInFileDownloaded;
    volatile boolean stopWaiting = false;
    FileDownloader download;
    
    public TimeoutListener(FileDownloader download, long timeoutLength) {
        this.download = download;
        this.timeoutLength = timeoutLength;
        // -1 marks that downloadStarted has not been called yet.
        lastHeardFromTime = -1L;
        this.start();
    }
    
    public void run() {
        // Wait until the download has started before timing it, unless it has already ended
        while (lastHeardFromTime == -1L && !stopWaiting) {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {}
        }
        while (!stopWaiting) {
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {}
            // Checked only every five seconds, so with timeoutLength 60000 the cancellation
            // happens between 60 and about 65 seconds after the last event.
            if (System.currentTimeMillis() - lastHeardFromTime > timeoutLength) {
                download.cancelDownload();
                if (bytesInFileDownloaded > 0L) {
                    download.notifySetFriendlyErrorMessage("The download has not progressed in over " + timeoutLength / 1000L + " seconds.  It is possible your network connection has terminated or the server the installer was coming from has gone down.");
                } else {
                    download.notifySetFriendlyErrorMessage("No data has been retrieved from the server.  It is likely that the server's MIME types are misconfigured.  Please notify the server administrator.");
                }
                download.notifyErrorOccured(new Exception());
                // Ends the loop so the timeout is reported only once.
                stopWaiting = true;
            }
        }
    }
    
    public void downloadStarted(String url) {
        lastHeardFromTime = System.currentTimeMillis();
    }
    
    public void downloadCompleted() {
        stopWaiting = true;
    }
    
    public void downloadCancelled() {
        stopWaiting = true;
    }
    
    public void setTotalNumberOfBytesInFile(long totalBytesInFile) {}
    
    public void setBytesInFileDownloaded(long bytesInFileDownloaded) {
        this.bytesInFileDownloaded = bytesInFileDownloaded;
        lastHeardFromTime = System.currentTimeMillis();
    }
    
    public void errorOccured() {
        stopWaiting = true;
    }
}
