/*
 * Tests how PlatformList picks the platform for the running machine and how Platform reads its
 * fields from applet parameters. Each choice test sets the os.name system property, fills a fresh
 * PlatformList, computes the choice and reads it back. restoreOsName puts the property back after
 * every test, so later tests see the real OS name. The parameter test backs an Applet with a stub
 * whose getParameter reads a Hashtable, so parameters can be added and removed between
 * constructions.
 */
package com.zerog.ia.download.shared;

import org.junit.After;
import org.junit.Test;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Hashtable;

import static org.junit.Assert.*;

public class PlatformListTest {
    /**
     * Captured when each test instance is built, before any test changes os.name.
     */
    private final String osName = System.getProperty("os.name");

    @After
    public void restoreOsName() {
        System.setProperty("os.name", osName);
    }

    private static Platform platform(String name, String runOn, boolean pureJava) {
        // Only the name, the comma list of OS names to match and the pure-Java flag vary; the
        // installer name is the name plus .bin, for example Windows.bin.
        return new Platform(name, runOn, name + ".bin", null, 0, 0, pureJava, false, false, false);
    }

    private static Platform runningOn(String os, Platform... platforms) {
        System.setProperty("os.name", os);
        PlatformList list = new PlatformList();
        for (Platform p : platforms)
            list.add(p);
        // The choice is made once, after every add, so it sees the whole list.
        list.computeRunningOnPlatform();
        return list.getRunningOnPlatform();
    }

    @Test
    public void matchesAnyNameOfACommaListWhateverItsCase() {
        Platform windows = platform("Windows", "Windows", false);
        // The entries are padded and in mixed case, so the match must trim and ignore case:
        // os.name Linux matches LINUX.
        Platform unix = platform("Unix", "solaris, LINUX ,hp-ux", false);
        assertSame(unix, runningOn("Linux", windows, unix));
        // Windows 2000 still matches Windows, so os.name only needs to contain a listed name.
        assertSame(windows, runningOn("Windows 2000", windows, unix));
        // No entry names OS/2 and none is pure Java, so no platform is chosen.
        assertNull(runningOn("OS/2", windows, unix));
    }

    @Test
    public void neverChoosesAClassicMacPlatformOnMacOSX() {
        Platform classic = platform("Mac OS", "Mac OS", false);
        Platform macOSX = platform("Mac OS X", "Mac OS X", false);
        assertSame(macOSX, runningOn("Mac OS X", classic, macOSX));
        // Mac OS X contains the text Mac OS, yet the classic platform alone gives null rather than
        // a match.
        assertNull(runningOn("Mac OS X", classic));
        assertSame(classic, runningOn("Mac OS", classic, macOSX));
    }

    @Test
    public void fallsBackToAPureJavaPlatform() {
        Platform windows = platform("Windows", "Windows", false);
        // An empty run-on list with pure Java set acts as the fallback: Linux has no named match
        // and gets this platform, while Windows XP still takes its named one.
        Platform java = platform("Other Java-enabled platforms", "", true);
        assertSame(java, runningOn("Linux", windows, java));
        assertSame(windows, runningOn("Windows XP", windows, java));
    }

    @Test
    public void platformParametersFallBackToTheOlderNames() throws Exception {
        final Hashtable<String, String> params = new Hashtable<String, String>();
        Applet applet = new Applet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        // Only the older names are set here: InstallerName3 and SizeInBytes3 fill the VM fields, a
        // size that is not a number (many) gives 0, and an empty IsNotRunnable3 marks both the VM
        // and no-VM variants unrunnable.
        params.put("PlatformName3", "Linux");
        params.put("InstallerName3", "install.bin");
        params.put("SizeInBytes3", "1234");
        params.put("SizeInBytesNoVM3", "many");
        params.put("IsNotRunnable3", "");
        Platform p = new Platform(applet, 3);
        assertEquals("install.bin", p.installerNameVM);
        assertNull(p.installerNameNoVM);
        assertEquals(1234L, p.sizeInBytesVM);
        assertEquals(0L, p.sizeInBytesNoVM);
        assertEquals("", p.runOnPlatformsContainingString);
        assertTrue(p.isNotRunnableVM && p.isNotRunnableNoVM);
        assertFalse(p.isUnix || p.isPureJava);
        // The clone keeps the parsed fields, including the null no-VM installer name.
        Platform copy = (Platform) p.clone();
        assertEquals("install.bin", copy.installerNameVM);
        assertNull(copy.installerNameNoVM);

        // Newer names win over the older ones when both are present; with IsNotRunnable3 removed,
        // only the no-VM variant stays unrunnable.
        params.put("InstallerNameVM3", "install-vm.bin");
        params.put("SizeInBytesVM3", "99");
        params.remove("IsNotRunnable3");
        params.put("IsNotRunnableNoVM3", "");
        p = new Platform(applet, 3);
        assertEquals("install-vm.bin", p.installerNameVM);
        assertEquals(99L, p.sizeInBytesVM);
        assertFalse(p.isNotRunnableVM);
        assertTrue(p.isNotRunnableNoVM);

        // Index 4 has no PlatformName4, so construction must throw.
        try {
            new Platform(applet, 4);
            fail("a platform without a name");
        } catch (Exception expected) {
        }
    }
}
