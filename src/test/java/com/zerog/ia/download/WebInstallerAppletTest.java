/*
 * Checks the applet page as a visitor sees it: the recommended-installer panel, the no-installer
 * panel, the VM checkbox, immediate install and page-supplied texts. Each test writes a page into
 * a temporary folder and opens it. Documents the host shows are read from standard output, which
 * is redirected into the browser buffer before each test and restored afterwards. Clicks are
 * queued with AppletTestSupport.click, and results are awaited by polling the buffer or the
 * applet.
 */
package com.zerog.ia.download;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Label;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import static com.zerog.ia.download.AppletTestSupport.*;
import static org.junit.Assert.*;

/**
 * The applet's page as the host joins it: on this VM (vendor Debian) the button hands the download
 * to the browser.
 */
public class WebInstallerAppletTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PrintStream stdout;
    /**
     * Collects everything printed while a test runs, which is where the shown document URLs
     * appear.
     */
    private ByteArrayOutputStream browser = new ByteArrayOutputStream();

    @Before
    public void captureShownDocuments() {
        stdout = System.out;
        // Autoflush makes each println reach the buffer at once, so waitForDocument can see it.
        System.setOut(new PrintStream(browser, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
        // Windows are disposed after the stream is restored, so no window from one test is found
        // by a lookup in the next.
        disposeWindows();
    }

    private String codeBase() {
        // For an existing directory, File.toURI ends in a slash, so appending an installer name
        // gives that installer's URL.
        return folder.getRoot().toURI().toString();
    }

    private void waitForDocument(String url) throws InterruptedException {
        waitFor("the browser to be sent " + url, 5000, () -> browser.toString().contains(url));
    }

    /**
     * Reads only two levels: each direct child of the applet is cast to a Container, and a child
     * that is not one throws ClassCastException. Only showing labels are kept, each followed by a
     * newline.
     */
    private String labels(WebInstallerApplet applet) {
        StringBuilder all = new StringBuilder();
        for (Component panel : applet.getComponents())
            for (Component c : ((java.awt.Container) panel).getComponents())
                if (c instanceof Label && c.isShowing())
                    all.append(((Label) c).getText()).append('\n');
        return all.toString();
    }

    @Test
    public void recommendsTheInstallerForThisPlatform() throws Exception {
        WebInstallerApplet applet = open(folder.getRoot(), LINUX_AND_WINDOWS);
        assertEquals("Recommended Installation for Your Platform:\n", labels(applet));
        // The button caption includes "Linux..." and five trailing spaces, all of which must
        // match.
        assertEquals("Download Installer for Linux...     ", find(applet, Button.class).getLabel());
        Checkbox includeVM = find(applet, Checkbox.class);
        assertTrue(includeVM.isShowing());
        assertEquals("Include VM in download", includeVM.getLabel());
        // The checkbox starts checked, so the installer with a VM is the default choice.
        assertTrue(includeVM.getState());
        // Disposes the first applet's windows before the second page replaces index.html.
        disposeWindows();

        // no choice where the platform has one installer only
        applet = open(folder.getRoot(), "ProductName", "Example Product",
            "PlatformName1", "Linux", "RunOnPlatformsNamed1", "Linux", "InstallerNameVM1", "install-linux-vm.sh");
        // With only a VM installer given for the platform, there is nothing to choose, so no
        // checkbox exists at any depth.
        assertNull(find(applet, Checkbox.class));
    }

    @Test
    public void showsTheNoInstallerPanelWhenNoPlatformMatches() throws Exception {
        WebInstallerApplet applet = open(folder.getRoot(), "ProductName", "Example Product",
            "PlatformName1", "Windows", "RunOnPlatformsNamed1", "Windows", "InstallerNameVM1", "install.exe");
        // A Windows-only page yields two showing labels, in panel order.
        assertEquals("There is no installer available for your platform.\n"
            + "You can download an installer for another platform from the list below.\n", labels(applet));
        assertNull(find(applet, Button.class));
    }

    @Test
    public void checkboxSwitchesTheInstallerTheButtonFetches() throws Exception {
        WebInstallerApplet applet = open(folder.getRoot(), LINUX_AND_WINDOWS);
        Checkbox includeVM = find(applet, Checkbox.class);
        // click builds the ItemEvent from the current state, so the state must be set first.
        includeVM.setState(false);
        click(includeVM);
        // Waits until the applet has taken the unchecked state before pressing the button, so the
        // button acts on the new choice.
        waitFor("the applet to leave the VM out", 5000, () -> !applet.isWantingToDownloadInstallerWithVM());
        click(find(applet, Button.class));
        waitForDocument(codeBase() + "install-linux-novm.sh");
        // "install-linux-vm.sh" is not contained in "install-linux-novm.sh", because of the "no"
        // before "vm". The check therefore really excludes the VM installer.
        assertFalse(browser.toString().contains("install-linux-vm.sh"));
    }

    @Test
    public void buttonHandsTheInstallerToTheBrowser() throws Exception {
        WebInstallerApplet applet = open(folder.getRoot(), LINUX_AND_WINDOWS);
        // Nothing must reach the browser before the button is pressed.
        assertEquals("", browser.toString());
        click(find(applet, Button.class));
        waitForDocument(codeBase() + "install-linux-vm.sh");
    }

    @Test
    public void immediateInstallStartsTheDownloadWithoutTheGui() throws Exception {
        WebInstallerApplet applet = open(folder.getRoot(), with(LINUX_AND_WINDOWS, "ImmediateInstall", "yes"));
        waitForDocument(codeBase() + "install-linux-vm.sh");
        // With ImmediateInstall the download starts while the applet shows no components at all.
        assertEquals(0, applet.getComponentCount());
    }

    @Test
    public void customTextsOfThePageReplaceTheBuiltInOnes() throws Exception {
        // The custom keys end in the default locale's language, so the test matches whatever
        // locale the VM runs in.
        String language = Locale.getDefault().getLanguage();
        WebInstallerApplet applet = open(folder.getRoot(), with(LINUX_AND_WINDOWS,
            "CustomDownloadButtonText_" + language, "Fetch the installer for",
            "CustomRecommendedText_" + language, "Best for you:"));
        assertEquals("Fetch the installer for Linux...     ", find(applet, Button.class).getLabel());
        assertEquals("Best for you:\n", labels(applet));
        disposeWindows();

        // the next page starts afresh
        applet = open(folder.getRoot(), LINUX_AND_WINDOWS);
        // After disposal and a fresh page without custom keys, the built-in caption returns, so
        // custom texts do not carry over to the next applet.
        assertEquals("Download Installer for Linux...     ", find(applet, Button.class).getLabel());
    }
}
