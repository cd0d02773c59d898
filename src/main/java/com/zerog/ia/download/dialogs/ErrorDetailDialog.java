/*
 * A dialog that shows a log under a heading, in a read-only text area, with an OK button that
 * hides it. The constructor builds the layout from top to bottom: the heading, then the text area,
 * then OK. It shows the dialog offset from a given parent dialog rather than centered on the
 * screen. ErrorDialog creates one the first time its detail button is used and shows the same
 * instance again after that.
 */
package com.zerog.ia.download.dialogs;

import com.zerog.ia.download.WebInstallerApplet;
import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.GridBagUtilImpl;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextArea;

/**
 * A class to show the detail behind an error using a TextArea.
 */
public class ErrorDetailDialog extends GUIDialog {
    
    Label lblDetail;
    TextArea txtDetail;
    Button btnOk;

    public static final String TITLE = ".Title";
    public static final String HEADING = ".Heading";
    
    public ErrorDetailDialog(Frame _parentFrame, GUIDialog _parentDialog, String _log) {
        super(_parentFrame, "", true);
        GridBagLayout gbl;
        setLayout(gbl = new GridBagLayout()); 
        GridBagUtilImpl.setLayoutManager(gbl); 
        setTitle(AppletResourceBundle.getLocalizedString(this ,TITLE));

        lblDetail = new Label(AppletResourceBundle.getLocalizedString(this ,HEADING));
        GridBagUtilImpl.add(this, lblDetail, 0, 0, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0.0, 0.0);
        
        // The log is shown whole in a 10-row, 60-column area; longer or wider text is reached by
        // scrolling, because the area is read-only and does not reflow.
        txtDetail = new TextArea(_log,10, 60);
        txtDetail.setForeground(Color.black);
        txtDetail.setBackground(Color.white);
        txtDetail.setEditable(false);
        // Weights of 1.0 in both directions give the text area all extra space when the window
        // grows, while the heading and OK, with weights of 0.0, keep their natural size.
        GridBagUtilImpl.add(this, txtDetail, 0, 1, 3, 3, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0);
        
        String okBttn = AppletResourceBundle.getLocalizedString(WebInstallerApplet.class, WebInstallerApplet.OK_BUTTON);
        btnOk = new Button("           " + okBttn + "           ");
        GridBagUtilImpl.add(this, btnOk, 0, 4, 3, 1, GridBagConstraints.NONE, new Insets(20, 0, 0, 0), GridBagConstraints.EAST, 0.0, 0.0);

        btnOk.requestFocus();
    
        pack();
        // The dialog opens 80 pixels right of and 60 pixels below the parent dialog's top-left
        // corner; a parent at (100, 200) puts this one at (180, 260). This is why _parentDialog
        // must not be null.
        move(_parentDialog.location().x + 80, _parentDialog.location().y + 60);
        show();
    }
    
    public boolean handleEvent(Event event) {
        if (event.target == btnOk && event.id == Event.ACTION_EVENT) {
            // OK only hides the dialog and does not dispose of it, so ErrorDialog can show the
            // same instance, with the same log, again later.
            hide();
            return true;
        } else {
            return super.handleEvent(event);
        }
    }

    static {
        // English defaults for the title and heading keys, read by the constructor through
        // AppletResourceBundle.
        AppletResourceBundle.setDefaultLocalizedString(ErrorDetailDialog.class, TITLE, "Error Detail");
        AppletResourceBundle.setDefaultLocalizedString(ErrorDetailDialog.class, HEADING, "Error detail:");
    }

}
