/*
 * Collects diagnostic messages in a log. When an error is reported, it shows them with the stack
 * trace in an ErrorDialog owned by the context's parent frame.
 */
package com.zerog.ia.download.outputListeners;

import com.zerog.ia.download.dialogs.ErrorDialog;
import com.zerog.ia.download.shared.DownloadContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class GUIContextListener implements ContextListener
{
    long totalBytesInFile;
    long bytesDownloaded;
    DownloadContext context;
    StringBuffer log = new StringBuffer(800);
    String friendlyErrorMessage;
    
    public GUIContextListener(DownloadContext context) {
        this.context = context;
    }
    
    public void outputDiagnosticMessage(String outputString) {
        log.append(outputString + "\n");
    }
    
    public void setFriendlyErrorMessage(String friendlyErrorMessage) {
        this.friendlyErrorMessage = friendlyErrorMessage;
    }
    
    public void errorOccured(Throwable e) {
        log.append("Downloaded " + bytesDownloaded + " out of " + totalBytesInFile + "\n");
        ByteArrayOutputStream stackBaos = new ByteArrayOutputStream();
        // The stack trace is captured into memory so it can be placed in the log text the dialog
        // shows. The friendly message must be set beforehand, or the dialog receives null.
        e.printStackTrace(new PrintStream(stackBaos, true));
        log.append("\nStack trace:\n" + stackBaos.toString());
        new ErrorDialog(context.getParentFrame(), friendlyErrorMessage, log.toString(), context);
    }
}
