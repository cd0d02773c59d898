/*
 * Reports context events on standard error. Diagnostics are printed as they arrive, and an error
 * prints the friendly message last set, possibly null, followed by the stack trace.
 */
package com.zerog.ia.download.outputListeners;

import com.zerog.ia.download.shared.DownloadContext;

public class StdErrContextListener implements ContextListener
{
    DownloadContext context;
    String friendlyErrorMessage;
    
    public StdErrContextListener(DownloadContext context) {
        this.context = context;
    }
    
    public void setFriendlyErrorMessage(String friendlyErrorMessage) {
        this.friendlyErrorMessage = friendlyErrorMessage;
    }
    
    public void errorOccured(Throwable e) {
        System.err.println(friendlyErrorMessage);
        e.printStackTrace();
    }
    
    public void outputDiagnosticMessage(String s) {
        System.err.println(s);
    }
}
