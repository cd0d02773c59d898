/*
 * A dialog that shows one line of status while a trouble report is sent, and stays open until the
 * caller marks the work as finished. The constructor lays out a centered status label above a
 * disabled OK button, then sizes, centers and shows the dialog at once. setStatusLabel swaps the
 * text and refits the window to it. done() lets the user close the dialog with OK.
 */
package com.zerog.ia.download.dialogs;

import com.zerog.ia.download.WebInstallerApplet;
import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.GridBagUtilImpl;

import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

public class EmailProgressDialog extends GUIDialog {

    Button btnOk;
    Label status;

    public static final String TITLE = ".Title";

    public EmailProgressDialog(Frame _parentFrame, String _emailToReportProblemsTo) {
        super(_parentFrame, "", false);

        // set up the title
        String title = AppletResourceBundle.getLocalizedString(this, TITLE);
        setTitle(title);

        // will use constraints
        GridBagLayout gbl;
        setLayout(gbl = new GridBagLayout());
        GridBagUtilImpl.setLayoutManager(gbl);

        // adding the 'status' label
        status = new Label("", Label.CENTER);
        GridBagUtilImpl.add(this, status, 0, 0, 5, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);

        // adding button
        String okBttn = AppletResourceBundle.getLocalizedString(WebInstallerApplet.class, WebInstallerApplet.OK_BUTTON);
        btnOk = new Button("       " + okBttn + "       "); // put extra space around the OK
        // OK starts disabled so the dialog can't be dismissed before done() is called; until then
        // the user just watches the status text.
        btnOk.disable();
        GridBagUtilImpl.add(this, btnOk, 0, 1, 5, 1, GridBagConstraints.NONE, new Insets(25, 0, 0, 0), GridBagConstraints.CENTER);

        pack();
        center();
        show();
    }

    public void setStatusLabel(String _message) {
        status.setText(_message);
        status.invalidate();
        // A new message may be wider than the old one, so pack() runs again to refit the window,
        // and center() comes after it so it works from the new size.
        pack();
        center();
    }

    public void done() {
        // This is the only place OK is enabled, so a caller that never calls done() leaves the
        // dialog open with no way to close it through OK.
        btnOk.enable();
        btnOk.requestFocus();
        repaint();
    }

    public boolean handleEvent(Event event) {
        // Only an action on OK is handled here; it hides the dialog. Every other event goes on to
        // the superclass.
        if (event.target == btnOk && event.id == Event.ACTION_EVENT) {
            hide();
            return true;
        } else {
            return super.handleEvent(event);
        }
    }

    static {
        // Registers the English title used for the TITLE key, which the constructor looks up
        // through AppletResourceBundle.
        AppletResourceBundle.setDefaultLocalizedString(EmailProgressDialog.class, TITLE, "Sending Trouble Report via E-Mail");
    }

}
