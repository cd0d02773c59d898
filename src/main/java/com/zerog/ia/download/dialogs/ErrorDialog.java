/*
 * Shows an installation error message and lets the user view the full log or email it as a trouble
 * report. The constructor always builds the message, detail button and OK. It adds the email
 * checkbox, address label and address field only when the applet allows email and Gestalt reports
 * this machine can send it. handleEvent reacts to OK, the checkbox and the detail button. When OK
 * is pressed with the box ticked and an address containing '@', the dialog hides and run() sends
 * the log on a new thread while an EmailProgressDialog reports the outcome.
 */
package com.zerog.ia.download.dialogs;

import com.zerog.ia.download.WebInstallerApplet;
import com.zerog.ia.download.shared.DownloadContext;
import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.Gestalt;
import com.zerog.ia.download.utility.GridBagUtilImpl;
import com.zerog.ia.download.utility.Mail;
import com.zerog.ia.download.utility.Util;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.net.InetAddress;

/**
 * A class to show a message describing an error using a TextArea.
 */
public class ErrorDialog extends GUIDialog implements Runnable {
    
    TextArea txtErrorMessage;
    Button btnOk;
    Button btnShowDetail;
    Checkbox chkSendEmail;
    TextField txtEmailAddress;
    Label lblEmailAddress;
    Label lblDetail;
    /**
     * This field must hold a WebInstallerApplet; the constructor and run() cast it to one and
     * would throw ClassCastException otherwise.
     */
    DownloadContext context;
    String log;
    /**
     * Stays null until the detail button is first used; after that the same detail window is
     * reshown, so each error dialog has at most one.
     */
    ErrorDetailDialog edd;
    String errorMessage;
    
    public static final String TITLE = ".Title";
    public static final String HEADING = ".Heading";
    public static final String SHOW_DETAIL = ".Show.Detail";
    public static final String SEND_TO = ".Send.To";
    public static final String SEND_TO_ABOUT = ".Send.To.About";
    public static final String ENTER_EMAIL = ".Enter.Email";
    public static final String INVALID_EMAIL = ".Invalid.Email";
    
    public ErrorDialog(Frame _parentFrame, String _errorMessage, String _log, DownloadContext _context) {
        super(_parentFrame, "", true);
        context = _context;
        errorMessage = _errorMessage;
        log = _log;
        Font errorFont = new Font("Courier",  Font.PLAIN, 12);

    
        GridBagLayout gbl;
        setLayout(gbl = new GridBagLayout()); 
        GridBagUtilImpl.setLayoutManager(gbl); 
        setTitle(AppletResourceBundle.getLocalizedString(this ,TITLE));

        // initialize the label
        Label label = new Label(AppletResourceBundle.getLocalizedString(this ,HEADING));
        GridBagUtilImpl.add(this, label, 0, 0, 3, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST);

        System.err.println("ErrorDialog:  _errorMessage = " + _errorMessage);

        // initialize the display of the error message
        txtErrorMessage = new TextArea(Util.addNewlines(_errorMessage, 60), 4, 60);
        txtErrorMessage.setForeground(Color.black);
        txtErrorMessage.setBackground(Color.white);
        txtErrorMessage.setFont(errorFont);
        txtErrorMessage.setEditable(false);
        GridBagUtilImpl.add(this, txtErrorMessage, 0, 1, 3, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0);
        
        // initialize a button to show the details of this error
        String detail = AppletResourceBundle.getLocalizedString(this, SHOW_DETAIL);
        btnShowDetail = new Button(detail);
        GridBagUtilImpl.add(this, btnShowDetail, 0, 2, 3, 1, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), GridBagConstraints.WEST, 0.0, 0.0);

        // initialize a checkbox to allow an email of this log and/or an email address text field
        String emailAddress = context.getTroubleEmailAddress();
        String sendTo = AppletResourceBundle.getLocalizedString(this, SEND_TO);
        String sendAbout = AppletResourceBundle.getLocalizedString(this, SEND_TO_ABOUT);
        // The checkbox is built even when it is never added, because handleEvent reads its state
        // on OK. Left unadded, it stays unselected, so OK just hides the dialog and never touches
        // the address field, which is then null.
        chkSendEmail = new Checkbox(sendTo + " '" + emailAddress + "' " + sendAbout);
        
        // show this checkbox only if the context allows it and this machine is able to send email
        if (((WebInstallerApplet) context).isAllowingEmailToBeSent() && Gestalt.isAbleToSendEmail()) {
            GridBagUtilImpl.add(this, chkSendEmail, 0, 3, 3, 1, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 0), GridBagConstraints.WEST);
    
            // default unselected
            chkSendEmail.setState(false);
    
            // add the text field for the email address and a label to it
            String emailLblString = AppletResourceBundle.getLocalizedString(this, ENTER_EMAIL);
            lblEmailAddress = new Label(emailLblString);
    
            GridBagUtilImpl.add(this, lblEmailAddress, 1, 4, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 0.0, 0.0);
            txtEmailAddress = new TextField(25);
            txtEmailAddress.setForeground(Color.black);
            txtEmailAddress.setBackground(Color.white);
            GridBagUtilImpl.add(this, txtEmailAddress, 2, 4, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0.0, 0.0);
        
            // With the box unticked this leaves the address field read-only and its label
            // disabled, until the user ticks the box.
            calculateEmailGuiState();
        }
        
        String okBttn = AppletResourceBundle.getLocalizedString(WebInstallerApplet.class, WebInstallerApplet.OK_BUTTON);
        btnOk = new Button("           " + okBttn + "           ");
        GridBagUtilImpl.add(this, btnOk, 0, 5, 3, 1, GridBagConstraints.NONE, new Insets(20, 0, 0, 0), GridBagConstraints.EAST, 0.0, 0.0);

        btnOk.requestFocus();
    
        pack();
        center();
        show();
    }
    
    public boolean handleEvent(Event event) {
        if (event.target == btnOk && event.id == Event.ACTION_EVENT) {
            if (chkSendEmail.getState()) {
                // The only check on the address is that it contains an '@', so "a@b" is accepted
                // and "user" is not.
                if (txtEmailAddress.getText().indexOf('@') >= 0) {
                    hide();
                    // the trouble report is sent on a thread of its own
                    new Thread(this).start();
                } else {
                    // put the invalid address message into the email field
                    String temp = AppletResourceBundle.getLocalizedString(this, INVALID_EMAIL);
                    // The error text replaces whatever was typed. calculateEmailGuiState then
                    // selects all of it, so the user's next typing overwrites the message.
                    txtEmailAddress.setText(temp);
                    calculateEmailGuiState();
                }
            } else {
                hide();
            }

            // Every OK path returns true, so the event is consumed even when the dialog stays open
            // because the address was rejected.
            return true;
        } else if (event.target == chkSendEmail && event.id == Event.ACTION_EVENT) {
            calculateEmailGuiState();
            return true;
        } else if (event.target == btnShowDetail && event.id == Event.ACTION_EVENT) {
            // open the detail dialog
            if (edd == null) {
                edd = new ErrorDetailDialog(context.getParentFrame(), this, log);
            } else {
                // Later clicks reshow the hidden detail dialog instead of building a new one, so
                // it keeps its first log and position.
                edd.show();
            }
            
            return true;
        } else {
            return super.handleEvent(event);
        }
    }

    /**
     * Sends the log from the entered address to the page's trouble address, through the SMTP
     * server on the code base's host, and shows how that went.
     */
    public void run() {
        // The progress dialog is created on this worker thread and is not modal-blocking for it,
        // so the send below starts as soon as it is shown.
        EmailProgressDialog progress = new EmailProgressDialog(context.getParentFrame(), context.getTroubleEmailAddress());
        progress.setStatusLabel("Sending the trouble report to " + context.getTroubleEmailAddress() + "...");
        boolean sent = false;
        try {
            // The mail server is the host part of the applet's code base, which is the host the
            // applet was loaded from.
            String smtpServer = ((WebInstallerApplet) context).getCodeBase().getHost();
            // Any exception, including a failure to look up the local host name, is caught below
            // and leaves sent false, so the user always gets a final status.
            sent = new Mail(smtpServer, InetAddress.getLocalHost().getHostName(), txtEmailAddress.getText(), context.getTroubleEmailAddress(), log).sendMail();
        } catch (Exception e) {
            context.notifyOutputDiagnosticMessage("ErrorDialog: the trouble report could not be sent: " + e);
        }
        // These status texts are fixed English and do not come from AppletResourceBundle.
        progress.setStatusLabel(sent ? "The trouble report has been sent." : "The trouble report could not be sent.");
        // Enables OK on the progress dialog, which is the only way the user can close it.
        progress.done();
    }

    /**
     * Makes the address field and its label match the checkbox: editable, fully selected and
     * focused when ticked, read-only and disabled when not. It must only run when the email
     * controls were added, since otherwise txtEmailAddress and lblEmailAddress are null.
     */
    void calculateEmailGuiState() {
        if (chkSendEmail.getState()) {
            txtEmailAddress.setEditable(true);
            // Selecting all existing text, such as the invalid-address message, lets the user type
            // over it without clearing it first.
            txtEmailAddress.select(0, txtEmailAddress.getText().length());
            txtEmailAddress.requestFocus();
            lblEmailAddress.enable();
        } else {
            txtEmailAddress.setEditable(false);
            txtEmailAddress.select(0, 0);
            lblEmailAddress.disable();
        }
    }

    static {
        // English defaults for every key the dialog looks up, registered once when the class
        // loads.
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, TITLE, "Installation Error Occured");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, HEADING, "The following error occured:");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, SHOW_DETAIL, "Show error detail...");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, SEND_TO, "Send an e-mail to");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, SEND_TO_ABOUT, "about this problem");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, ENTER_EMAIL, "Please enter an e-mail address so we can help with this problem:");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDialog.class, INVALID_EMAIL, "Not a valid e-mail address");
    }

}
