/*
 * Single callback that tells an observer execution is starting.
 */
package com.zerog.ia.download.outputListeners;

public interface ExecutorListener
{
    void startingExecution();
}
