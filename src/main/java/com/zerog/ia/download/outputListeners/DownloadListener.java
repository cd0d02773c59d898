/*
 * Receives download lifecycle events and byte counts, so listeners can show progress or detect
 * stalls.
 */
package com.zerog.ia.download.outputListeners;

public interface DownloadListener
{
    void downloadStarted(String url);
    
    void downloadCompleted();
    
    void downloadCancelled();
    
    void setTotalNumberOfBytesInFile(long totalBytesInFile);
    
    void setBytesInFileDownloaded(long bytesInFileDownloaded);
    
    void errorOccured();
}
