/*
 * Holds the configured platforms in insertion order and picks the one that matches the running OS.
 * The first platform with a comma-separated substring contained, case-insensitively, in the
 * os.name property wins, except that a classic Mac platform is skipped on Mac OS X. If none
 * matches, a pure Java platform is used. The choice is made once and cached, and the lookup and
 * getters are synchronized.
 */
package com.zerog.ia.download.shared;

import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class PlatformList
{
    private Vector platformList;
    private Platform runningOnPlatform;
    /**
     * Stays true until the first search completes. It is then set false even when nothing matched,
     * so the search runs only once.
     */
    private boolean platformNotFound = true;
    
    public PlatformList() {
        platformList = new Vector(4, 1);
    }
    
    public void add(Platform newPlatform) {
        platformList.addElement(newPlatform);
    }
    
    public synchronized void computeRunningOnPlatform() {
        if (platformNotFound) {
            String currentOS = System.getProperty("os.name");
            System.err.println("currentOS = " + currentOS);
            runningOnPlatform = null;
            Enumeration platformEnumerator = platformList.elements();
            while (platformNotFound && platformEnumerator.hasMoreElements()) {
                Platform curPlatform = (Platform)platformEnumerator.nextElement();
                System.err.println("runOnPlatformsContainingString = " + curPlatform.runOnPlatformsContainingString);
                StringTokenizer platformContainsString = new StringTokenizer(curPlatform.runOnPlatformsContainingString, ",");
                while (platformNotFound && platformContainsString.hasMoreTokens()) {
                    String curPlatformSubstring = platformContainsString.nextToken();
                    System.err.println("curPlatformSubstring = " + curPlatformSubstring);
                    if (currentOS.toUpperCase(Locale.ENGLISH).trim().indexOf(curPlatformSubstring.toUpperCase(Locale.ENGLISH).trim()) >= 0) {
                        // A classic Mac platform is never chosen when running on Mac OS X
                        if (curPlatform.platformName.trim().toUpperCase(Locale.ENGLISH).indexOf("MAC") >= 0 && curPlatform.platformName.trim().toUpperCase(Locale.ENGLISH).indexOf("X") == -1 && currentOS.trim().toUpperCase(Locale.ENGLISH).indexOf("MAC OS X") >= 0) {
                            runningOnPlatform = null;
                            platformNotFound = true;
                        } else {
                            System.err.println("* Found: Running on platform: " + curPlatform.getPlatformName());
                            runningOnPlatform = curPlatform;
                            platformNotFound = false;
                        }
                    }
                }
            }
            // No match: fall back to a pure Java platform
            if (platformNotFound) {
                Enumeration pureJavaEnumerator = platformList.elements();
                while (pureJavaEnumerator.hasMoreElements()) {
                    Platform curPlatform = (Platform)pureJavaEnumerator.nextElement();
                    // There is no break, so when several platforms are pure Java, the last one in
                    // the list is chosen.
                    if (curPlatform.isPureJava) {
                        runningOnPlatform = curPlatform;
                    }
                }
            }
        }
        platformNotFound = false;
    }
    
    public synchronized Vector getPlatformList() {
        return platformList;
    }
    
    public synchronized Platform getRunningOnPlatform() {
        if (runningOnPlatform == null) {
            // After the first search this leaves a null result unchanged, since platformNotFound
            // is already false.
            computeRunningOnPlatform();
        }
        return runningOnPlatform;
    }
}
