package com.zerog.ia.download.outputListeners;

public interface DownloadListener
{
    void downloadStarted(String string);
    
    void downloadCompleted();
    
    void downloadCancelled();
    
    void setTotalNumberOfBytesInFile(long l);
    
    void setBytesInFileDownloaded(long l);
    
    void errorOccured();
}
