/*
 * Describes one installer platform: its name, the OS-name substrings it runs on, the installer
 * names and sizes for the VM and NoVM variants, and a set of flags. It is built either from
 * explicit values or from applet parameters whose names end in the platform number, with older
 * parameter names as fallbacks. clone builds a new Platform from the current field values.
 */
package com.zerog.ia.download.shared;

import java.applet.Applet;

public class Platform implements Cloneable
{
    public String platformName = "";
    /**
     * Comma-separated substrings that PlatformList matches against the os.name property.
     */
    public String runOnPlatformsContainingString = "";
    public String installerNameVM = "";
    public String installerNameNoVM = "";
    public long sizeInBytesVM = 0L;
    public long sizeInBytesNoVM = 0L;
    public boolean isPureJava = false;
    public boolean isUnix = false;
    public boolean isNotRunnableVM = false;
    public boolean isNotRunnableNoVM = false;
    
    public Platform(Applet applet, int platformID) throws Exception {
        readParameters(applet, platformID);
    }
    
    public Platform(String platformName, String runOnPlatformsContainingString, String installerNameVM, String installerNameNoVM, long sizeInBytesVM, long sizeInBytesNoVM, boolean isPureJava, boolean isUnix, boolean isNotRunnableVM, boolean isNotRunnableNoVM) {
        this.platformName = platformName;
        this.runOnPlatformsContainingString = runOnPlatformsContainingString;
        this.installerNameVM = installerNameVM;
        this.installerNameNoVM = installerNameNoVM;
        this.sizeInBytesVM = sizeInBytesVM;
        this.sizeInBytesNoVM = sizeInBytesNoVM;
        this.isPureJava = isPureJava;
        this.isUnix = isUnix;
        this.isNotRunnableVM = isNotRunnableVM;
        this.isNotRunnableNoVM = isNotRunnableNoVM;
    }
    
    public String getPlatformName() {
        return platformName;
    }
    
    /**
     * Parameters are read by name plus the number, so number 3 reads "PlatformName3" and
     * "InstallerNameVM3". A missing PlatformName aborts with an exception, so no Platform is
     * constructed from it.
     */
    void readParameters(Applet applet, int platformNumber) throws Exception {
        String number = "" + platformNumber;
        platformName = applet.getParameter("PlatformName" + number);
        
        if (platformName == null) {
            throw new Exception("No platform with ID # " + platformNumber);
        }
        runOnPlatformsContainingString = applet.getParameter("RunOnPlatformsNamed" + number);
        
        if (runOnPlatformsContainingString == null) {
            runOnPlatformsContainingString = "";
        }
        System.err.println("installerNameVM: " + installerNameVM);
        installerNameVM = applet.getParameter("InstallerNameVM" + number);
        System.err.println("installerNameVM: " + installerNameVM);
        
        // Fall back to the older parameter names when the VM-specific ones are missing
        if (installerNameVM == null) {
            installerNameVM = applet.getParameter("InstallerName" + number);
            
            System.err.println("installerNameVM: " + installerNameVM);
        }
        installerNameNoVM = applet.getParameter("InstallerNameNoVM" + number);
        
        try {
            // A missing or non-numeric value makes parseLong throw, so SizeInBytes is tried next
            // and 0 is the final default. For example, with only SizeInBytes3=1048576 set, the
            // size is 1048576.
            sizeInBytesVM = Long.parseLong(applet.getParameter("SizeInBytesVM" + number));
        } catch (Exception e) {
            try {
                sizeInBytesVM = Long.parseLong(applet.getParameter("SizeInBytes" + number));
            } catch (Exception e2) {
                sizeInBytesVM = 0L;
            }
        }
        try {
            sizeInBytesNoVM = Long.parseLong(applet.getParameter("SizeInBytesNoVM" + number));
        } catch (Exception e) {
            sizeInBytesNoVM = 0L;
        }
        // These flags depend only on whether the parameter is present; any value, even "false",
        // counts as true.
        isPureJava = applet.getParameter("IsPureJava" + number) != null;
        isUnix = applet.getParameter("IsUnix" + number) != null;
        String isNotRunn = applet.getParameter("IsNotRunnable" + number);
        
        // The combined IsNotRunnable parameter, when present, overrides the two separate flags and
        // sets both true.
        if (isNotRunn != null) {
            isNotRunnableVM = isNotRunn != null;
            isNotRunnableNoVM = isNotRunnableVM;
        } else {
            isNotRunnableVM = applet.getParameter("IsNotRunnableVM" + number) != null;
            isNotRunnableNoVM = applet.getParameter("IsNotRunnableNoVM" + number) != null;
        }
    }
    
    public Object clone() {
        // The two installer names are passed as they stand, so a null name stays null in the
        // clone.
        return new Platform(new String(platformName), new String(runOnPlatformsContainingString), installerNameVM, installerNameNoVM, sizeInBytesVM, sizeInBytesNoVM, isPureJava, isUnix, isNotRunnableVM, isNotRunnableNoVM);
    }
}
