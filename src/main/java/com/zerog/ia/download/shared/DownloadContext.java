package com.zerog.ia.download.shared;

import java.awt.Frame;

public interface DownloadContext
{
    void notifyErrorOccured(Throwable throwable);
    
    void notifyOutputDiagnosticMessage(String string);
    
    String getProductName();
    
    Frame getParentFrame();
    
    void notifySetFriendlyErrorMessage(String string);
    
    String getTroubleEmailAddress();
    
    void downloadStopped();
}
