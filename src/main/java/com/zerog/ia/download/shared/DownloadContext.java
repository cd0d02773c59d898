/*
 * Callbacks and data a download component needs from its host: error and diagnostic reporting, the
 * product name, the parent frame and a stop notification.
 */
package com.zerog.ia.download.shared;

import java.awt.Frame;

public interface DownloadContext
{
    void notifyErrorOccured(Throwable throwable);
    
    void notifyOutputDiagnosticMessage(String message);
    
    String getProductName();
    
    Frame getParentFrame();
    
    void notifySetFriendlyErrorMessage(String message);
    
    String getTroubleEmailAddress();
    
    void downloadStopped();
}
