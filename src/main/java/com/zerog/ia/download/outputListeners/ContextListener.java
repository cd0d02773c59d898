/*
 * Receives errors, a user-facing error message and diagnostic text from a download context.
 */
package com.zerog.ia.download.outputListeners;

public interface ContextListener
{
    void errorOccured(Throwable throwable);
    
    void setFriendlyErrorMessage(String message);
    
    void outputDiagnosticMessage(String message);
}
