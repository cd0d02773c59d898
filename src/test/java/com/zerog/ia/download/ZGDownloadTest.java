/*
 * Drives the applet's own downloader over HTTP. user.home is pointed at a temporary folder, so
 * downloads land under IA_Installers there. A loopback HttpServer serves the page and several
 * installer paths: a complete copy, one that breaks off the first time, a slow one and one that
 * stalls after its headers. Each test opens the page, calls doZGDownload directly with the code
 * base plus an installer name, then watches the file system and the open windows. A file with
 * ".ran" appended to the download's name becoming non-empty is taken as the installer having run.
 */
package com.zerog.ia.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zerog.ia.download.dialogs.ErrorDialog;
import com.zerog.ia.download.dialogs.ProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Button;
import java.awt.TextArea;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static com.zerog.ia.download.AppletTestSupport.*;
import static org.junit.Assert.*;

/**
 * The applet's own download, reached through doZGDownload as startDownloadProcess calls it, from
 * a server on the loopback address.
 */
public class ZGDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String userHome = System.getProperty("user.home");
    /**
     * The reference bytes are read from a path relative to the working directory, and every
     * download is compared against them.
     */
    private final byte[] installer = read(new File("stubs/page/install-linux-vm.sh"));
    /**
     * Holds stalled handlers until shutDown counts it down.
     */
    private final CountDownLatch stop = new CountDownLatch(1);
    /**
     * Counts requests for broken.sh, so only the first one is cut short.
     */
    private final AtomicInteger brokenRequests = new AtomicInteger();
    private HttpServer server;
    private String page;
    private File downloaded;

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void serve() throws Exception {
        // Must be set before the applet opens, so the applet resolves its download folder inside
        // the temporary folder.
        System.setProperty("user.home", folder.getRoot().getPath());
        // Port 0 lets the system pick a free port, which startDownload later reads back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each exchange gets its own thread, so a slow or stalled response does not hold up
        // requests for the page or other files.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath();
            OutputStream out = exchange.getResponseBody();
            try {
                if (path.equals("/index.html")) {
                    // The page is sent as US-ASCII, one byte per character, so its character count
                    // is its byte count.
                    exchange.sendResponseHeaders(200, page.length());
                    out.write(page.getBytes("US-ASCII"));
                } else if (path.equals("/install-linux-vm.sh")) {
                    exchange.sendResponseHeaders(200, installer.length);
                    out.write(installer);
                } else if (path.equals("/broken.sh")) {
                    // the first copy breaks off half-way
                    exchange.sendResponseHeaders(200, installer.length);
                    // The headers promise the full length, but the first request gets only half.
                    // For a 1000-byte installer, that is 500 bytes and then a close, so the client
                    // sees a short stream. Every later request gets the whole file.
                    out.write(installer, 0, brokenRequests.getAndIncrement() == 0 ? installer.length / 2 : installer.length);
                } else if (path.equals("/slow.sh")) {
                    // 100 KB over ten seconds
                    exchange.sendResponseHeaders(200, 100000);
                    // 100 writes of 1000 bytes, each followed by 100 ms of sleep, take about ten
                    // seconds. That gives the cancel test time to see a partial file.
                    for (int i = 0; i < 100; i++) {
                        out.write(new byte[1000]);
                        out.flush();
                        Thread.sleep(100);
                    }
                } else {
                    // headers, then nothing
                    exchange.sendResponseHeaders(200, 1000);
                    // Flushing sends the headers, promising 1000 bytes, and then no body follows
                    // until the latch opens.
                    out.flush();
                    stop.await();
                }
            } catch (Exception e) {
                // the client has gone
            }
            // Runs after the catch too, so an exchange that failed mid-write still releases its
            // connection.
            exchange.close();
        });
        server.start();
    }

    @After
    public void shutDown() {
        // Opens the latch before stopping the server, so stalled handlers can return instead of
        // waiting forever.
        stop.countDown();
        server.stop(0);
        disposeWindows();
        // Restores the real home directory so later tests do not write into a deleted temporary
        // folder.
        System.setProperty("user.home", userHome);
    }

    private WebInstallerApplet startDownload(String installerName, String... params) throws Exception {
        // The name is added after the Linux VM installer name and wins for InstallerNameVM1. Extra
        // params such as Timeout follow it.
        page = page(with(with(LINUX_AND_WINDOWS, "InstallerNameVM1", installerName), params));
        WebInstallerApplet applet = (WebInstallerApplet) host.AppletHost.open("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/index.html");
        // The expected location: the product name with its space turned into an underscore, under
        // IA_Installers in the redirected home.
        downloaded = new File(folder.getRoot(), "IA_Installers/Example_Product/" + installerName);
        // Calls the download directly instead of clicking, as startDownloadProcess would.
        applet.doZGDownload(new URL(applet.getCodeBase() + installerName));
        return applet;
    }

    private void waitForTheInstallerToRun() throws InterruptedException {
        waitFor("the installer to run", 20000, () -> new File(downloaded.getPath() + ".ran").length() > 0);
    }

    @Test
    public void downloadsTheInstallerAndStartsIt() throws Exception {
        startDownload("install-linux-vm.sh");
        waitForTheInstallerToRun();
        // The file on disk must match the served bytes exactly.
        assertArrayEquals(installer, read(downloaded));
        assertTrue(new String(read(new File(downloaded.getPath() + ".ran"))).startsWith("Example Product installer with VM ran"));
        // other users may not change the installer
        waitFor("the installer's mode", 5000, () -> mode(downloaded).equals("rwxr-xr-x"));
    }

    private static String mode(File file) {
        try {
            return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aCopyThatBreaksOffIsDownloadedAgainUnderTheNextName() throws Exception {
        // an older, longer file has the next name
        File next = new File(folder.getRoot(), "IA_Installers/Example_Product/broken2.sh");
        next.getParentFile().mkdirs();
        Files.write(next.toPath(), new byte[installer.length * 2]);
        startDownload("broken.sh");
        // The test now expects the second, complete copy under broken2.sh, replacing the older
        // file's contents.
        downloaded = next;
        waitForTheInstallerToRun();
        assertArrayEquals(installer, read(next));
    }

    @Test
    public void cancelRemovesThePartialFileAndClosesTheDialog() throws Exception {
        startDownload("slow.sh");
        final ProgressDialog progress = waitForWindow(ProgressDialog.class, 10000);
        // Waits until the dialog shows the download stage and the file is partly written, between
        // 1 and 99999 bytes, before pressing Cancel.
        waitFor("the download", 10000, () -> "Downloading Installer".equals(progress.getTitle()) && downloaded.length() > 0 && downloaded.length() < 100000);
        click(find(progress, Button.class));
        waitFor("the dialog to close", 5000, () -> !progress.isShowing());
        // Cancel must remove the partial file as well as close the dialog.
        assertFalse(downloaded.exists());
    }

    @Test
    public void anInstallerAlreadyPresentIsNotDownloadedAgain() throws Exception {
        // The existing copy differs only in upper-case text, so the .ran output shows which copy
        // was started.
        byte[] present = new String(installer, "US-ASCII").replace("with VM ran", "WITH VM RAN").getBytes("US-ASCII");
        downloaded = new File(folder.getRoot(), "IA_Installers/Example_Product/install-linux-vm.sh");
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), present);
        startDownload("install-linux-vm.sh");
        waitForTheInstallerToRun();
        // The pre-existing bytes stay unchanged, meaning nothing was fetched over them.
        assertArrayEquals(present, read(downloaded));
        assertTrue(new String(read(new File(downloaded.getPath() + ".ran"))).startsWith("Example Product installer WITH VM RAN"));
    }

    @Test
    public void aStalledServerEndsInTheTimeOutMessageAfterThePagesTimeout() throws Exception {
        // stalled.sh hits the server's default branch, which sends headers and then nothing, and
        // the page asks for a 2000 ms timeout.
        startDownload("stalled.sh", "Timeout", "2000");
        // the time-out is checked every 5 seconds
        ErrorDialog error = waitForWindow(ErrorDialog.class, 20000);
        assertTrue(find(error, TextArea.class).getText().startsWith("No data has been retrieved from the server."));
        // The progress window must be gone once the error is shown.
        assertNull(showing(ProgressDialog.class));
    }
}
