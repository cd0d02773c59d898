/*
 * Builds an applet page from name/value pairs, writes it as index.html and opens it through
 * AppletHost, then offers helpers that tests use to act on the result. find searches component
 * trees depth-first. click posts AWT events to the system queue, so their effects arrive later on
 * the event thread. waitFor and waitForWindow poll until those effects show. disposeWindows clears
 * every window between tests.
 */
package com.zerog.ia.download;

import host.AppletHost;

import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Opens pages in the host stand-in and works the applet's AWT components as a visitor would.
 */
public class AppletTestSupport {

    /** The example page's product and platforms; a test's own parameters, added after, win. */
    public static final String[] LINUX_AND_WINDOWS = {
        "ProductName", "Example Product",
        "PlatformName1", "Linux", "RunOnPlatformsNamed1", "Linux", "IsUnix1", "yes",
        "InstallerNameVM1", "install-linux-vm.sh", "InstallerNameNoVM1", "install-linux-novm.sh",
        "PlatformName2", "Windows", "RunOnPlatformsNamed2", "Windows", "InstallerNameVM2", "install-windows.exe" };

    /** A page holding the applet with the given parameter names and values. */
    public static String page(String... params) {
        // The applet tag always names the WebInstallerApplet class and fixes a 480 by 100 area.
        StringBuilder html = new StringBuilder("<html><body>\n<applet code=\"com.zerog.ia.download.WebInstallerApplet.class\" width=\"480\" height=\"100\">\n");
        // The array is read as name, value, name, value. An odd length throws
        // ArrayIndexOutOfBoundsException on the last name, and values are written without HTML
        // escaping.
        for (int i = 0; i < params.length; i += 2)
            html.append("  <param name=\"").append(params[i]).append("\" value=\"").append(params[i + 1]).append("\">\n");
        return html.append("</applet>\n</body></html>\n").toString();
    }

    /**
     * Concatenates the two arrays with params first. Paired with page, a name repeated in more
     * therefore appears later in the page.
     */
    public static String[] with(String[] params, String... more) {
        String[] all = new String[params.length + more.length];
        System.arraycopy(params, 0, all, 0, params.length);
        System.arraycopy(more, 0, all, params.length, more.length);
        return all;
    }

    /** Writes the page into the folder and opens it in the host, as a browser would. */
    public static WebInstallerApplet open(File folder, String... params) throws Exception {
        // Every call writes to the same file name, so opening a second page in the same folder
        // replaces the first one.
        File file = new File(folder, "index.html");
        FileWriter out = new FileWriter(file);
        out.write(page(params));
        out.close();
        return (WebInstallerApplet) AppletHost.open(file.getPath());
    }

    /**
     * Depth-first in component order, so the first match found inside the first matching branch
     * wins. The container itself is never tested, and null means no match at any depth.
     */
    public static <T extends Component> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Queues a click on a button, or on a checkbox after setting its state. */
    public static void click(Component c) {
        // A checkbox event carries the checkbox's current state, so a caller must set the state
        // before clicking. Every other component gets an ActionEvent with an empty command.
        AWTEvent event = c instanceof Checkbox
            ? new ItemEvent((Checkbox) c, ItemEvent.ITEM_STATE_CHANGED, ((Checkbox) c).getLabel(), ((Checkbox) c).getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED)
            : new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "");
        // Posting returns at once, and the event is handled later on the event dispatch thread.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
    }

    /**
     * Polls every 50 ms until the deadline. The condition is checked once more inside the
     * assertion, so a condition that turns true right at the deadline still passes.
     */
    public static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    /**
     * Returns the first showing window of the type in Window.getWindows order, or null.
     */
    public static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return type.cast(w);
        return null;
    }

    public static <T extends Window> T waitForWindow(final Class<T> type, long millis) throws InterruptedException {
        waitFor(type.getSimpleName(), millis, () -> showing(type) != null);
        // The window is looked up again after waiting, so this can still return null if it closed
        // in between.
        return showing(type);
    }

    public static void disposeWindows() {
        // Disposes every window the VM knows of, hidden ones included, so later showing lookups
        // see none left from an earlier page.
        for (Window w : Window.getWindows())
            w.dispose();
    }
}
