/*
 * Checks the error dialog the applet opens when notifyErrorOccured is called, and the trouble
 * report it can mail. failure opens a page with SendTroubleEmailTo and raises the error on its own
 * thread, because the modal dialog blocks that thread. The tests then set the dialog's checkbox
 * and address fields and press its buttons. listenForMail runs a minimal SMTP server on loopback
 * port 25 that records every line the client sends, so a test can check the whole session after
 * the progress dialog reports the outcome.
 */
package com.zerog.ia.download.dialogs;

import com.zerog.ia.download.WebInstallerApplet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static com.zerog.ia.download.AppletTestSupport.*;
import static org.junit.Assert.*;

/**
 * The error dialog as the applet opens it on a failure, with the trouble report sent through the
 * SMTP server on the code base's host (this machine for a page on disk).
 */
public class ErrorDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerSocket smtpServer;
    /**
     * StringBuffer is synchronized, because the server thread appends while the test thread reads.
     */
    private final StringBuffer smtpSession = new StringBuffer();

    @After
    public void close() throws Exception {
        disposeWindows();
        // Stays null in tests that never call listenForMail.
        if (smtpServer != null)
            smtpServer.close();
    }

    private ErrorDialog failure() throws Exception {
        // support@localhost goes to the local SMTP server, and the checkbox label shows it.
        final WebInstallerApplet applet = open(folder.getRoot(), with(LINUX_AND_WINDOWS, "SendTroubleEmailTo", "support@localhost"));
        // the modal dialog holds the failing thread until it closes
        new Thread(() -> applet.notifyErrorOccured(new Exception("the test failure"))).start();
        // Only the dialog is returned. The thread that raised the error stays blocked until the
        // dialog closes.
        return waitForWindow(ErrorDialog.class, 5000);
    }

    private void sendTo(ErrorDialog dialog, String address) {
        // The state is set before the click, because the click's ItemEvent reports the current
        // state. The address is typed before OK is queued.
        dialog.chkSendEmail.setState(true);
        click(dialog.chkSendEmail);
        dialog.txtEmailAddress.setText(address);
        click(dialog.btnOk);
    }

    /** A line as a strict server reads it: up to CR LF, a bare LF being part of the line. */
    private static String crlfLine(InputStream in) throws IOException {
        // Collects characters until the last two are CR LF. For example, "HELO x\r\n" gives "HELO
        // x", and "a\nb\r\n" gives "a\nb". At end of stream it returns null and drops any
        // unfinished line.
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            line.append((char) c);
            if (line.length() > 1 && line.charAt(line.length() - 2) == '\r' && c == '\n')
                return line.substring(0, line.length() - 2);
        }
        return null;
    }

    /** Answers one SMTP session on port 25 and records what the client sent. */
    private void listenForMail() throws Exception {
        // Backlog 1 and a single accept: only one SMTP session is answered per test.
        smtpServer = new ServerSocket(25, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket client = smtpServer.accept()) {
                InputStream in = new BufferedInputStream(client.getInputStream());
                PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                // The client is expected to wait for this greeting before sending HELO.
                out.print("220 test\r\n");
                out.flush();
                // True while message text is being received. In that state, lines are recorded but
                // not answered until the lone "." that ends the text.
                boolean data = false;
                for (String line; (line = crlfLine(in)) != null; ) {
                    smtpSession.append(line).append('\n');
                    if (data) {
                        if (line.equals(".")) {
                            data = false;
                            out.print("250 queued\r\n");
                        }
                    } else if (line.equals("DATA")) {
                        data = true;
                        out.print("354 go on\r\n");
                    } else {
                        // Every other command gets a plain 250, and QUIT gets 221. The loop still
                        // reads until the client closes the connection.
                        out.print(line.equals("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
                    }
                    out.flush();
                }
            } catch (Exception e) {
                // closed by the test
            }
        }).start();
    }

    private EmailProgressDialog waitForStatus(final String status, long millis) throws Exception {
        final EmailProgressDialog progress = waitForWindow(EmailProgressDialog.class, 5000);
        // Both the status text and an enabled OK button are required, so a matching text shown
        // while sending is still in progress does not count.
        waitFor(status, millis, () -> status.equals(progress.status.getText()) && progress.btnOk.isEnabled());
        return progress;
    }

    @Test
    public void sendsTheTroubleReportFromTheVisitorToThePagesAddress() throws Exception {
        listenForMail();
        ErrorDialog dialog = failure();
        assertTrue(dialog.chkSendEmail.isShowing());
        assertEquals("Send an e-mail to 'support@localhost' about this problem", dialog.chkSendEmail.getLabel());
        sendTo(dialog, "visitor@example.com");
        waitForStatus("The trouble report has been sent.", 10000);
        String session = smtpSession.toString();
        // The session must open with HELO and the local host's name.
        assertTrue(session, session.startsWith("HELO " + InetAddress.getLocalHost().getHostName() + "\n"));
        // Sender, recipient and DATA must come in this order with nothing in between. The sender
        // is the visitor's address and the recipient is the page's address.
        assertTrue(session, session.contains("MAIL FROM:<visitor@example.com>\nRCPT TO:<support@localhost>\nDATA\n"));
        assertTrue(session, session.contains("java.lang.Exception: the test failure"));
        // The message ends with the lone dot, and QUIT follows directly.
        assertTrue(session, session.endsWith("\n.\nQUIT\n"));
    }

    @Test
    public void reportsAReportThatCouldNotBeSent() throws Exception {
        // No server is opened here, so this test expects the failure status within 15 seconds.
        sendTo(failure(), "visitor@example.com");
        waitForStatus("The trouble report could not be sent.", 15000);
    }

    @Test
    public void anAddressWithoutAnAtKeepsTheDialogOpen() throws Exception {
        ErrorDialog dialog = failure();
        sendTo(dialog, "visitor");
        // The refusal is shown by replacing the address text itself, and the dialog stays open.
        waitFor("the refusal", 5000, () -> "Not a valid e-mail address".equals(dialog.txtEmailAddress.getText()));
        assertTrue(dialog.isShowing());
        assertNull(showing(EmailProgressDialog.class));

        // unchecked, OK closes the dialog and sends nothing
        dialog.chkSendEmail.setState(false);
        click(dialog.chkSendEmail);
        click(dialog.btnOk);
        waitFor("the dialog to close", 5000, () -> !dialog.isShowing());
        // Gives a late progress dialog half a second to appear before checking that none did.
        Thread.sleep(500);
        assertNull(showing(EmailProgressDialog.class));
    }

    @Test
    public void showsTheErrorDetail() throws Exception {
        ErrorDialog dialog = failure();
        click(dialog.btnShowDetail);
        ErrorDetailDialog detail = waitForWindow(ErrorDetailDialog.class, 5000);
        // The detail window shows the same text as the dialog's log field, which includes the
        // stack trace.
        assertEquals(dialog.log, detail.txtDetail.getText());
        assertTrue(detail.txtDetail.getText().contains("Stack trace:\njava.lang.Exception: the test failure"));
    }
}
