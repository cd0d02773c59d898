/*
 * Shows a non-modal progress window with a heading, a text line, a progress bar and a Cancel
 * button, stacked in a four-row grid. The constructor builds and centres the window once.
 * setProgressDialogText then swaps in localized texts for one of three stages and packs and
 * recentres, and setPercentDone moves the bar. Cancel does not close anything itself. It only
 * notifies the observers registered through addObserver, which decide what to do. run shows the
 * window, so a caller can show it from a separate thread.
 */
package com.zerog.ia.download.dialogs;

import com.zerog.ia.download.WebInstallerApplet;
import com.zerog.ia.download.shared.DownloadContext;
import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.GridBagUtilImpl;

import java.awt.Button;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.util.Observable;
import java.util.Observer;

/**
 * Non-modal dialog that shows the disk space check, the download and the start of the installer.
 * Cancel notifies the observers.
 */
public class ProgressDialog extends GUIDialog implements Runnable {

    Label lblHeading;
    Label lblText;
    ProgressBar progressBar;
    Button btnCancel;
    /**
     * java.util.Observable only delivers a notification after setChanged, and setChanged is
     * protected, so this subclass calls it inside notifyObservers. The no-argument notifyObservers
     * used on Cancel routes through notifyObservers(null), so it reaches this override too.
     */
    Observable cancelObservable = new Observable() {
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    /**
     * Suffixes added to a MODES prefix to form a resource key, for example ".Download" + TITLE
     * gives ".Download.Title".
     */
    public static final String TITLE = ".Title";
    public static final String HEADING = ".Heading";
    public static final String LABEL = ".Label";
    // indexed by the mode of setProgressDialogText
    static final String[] MODES = { ".StartInstaller", ".Download", ".CheckDiskSpace" };

    /**
     * The title starts empty and is replaced on the first setProgressDialogText call, and the
     * localized Cancel caption is looked up once here.
     */
    public ProgressDialog(DownloadContext _context) {
        super(_context.getParentFrame(), "", false);
        GridBagLayout gbl;
        setLayout(gbl = new GridBagLayout());
        // GridBagUtilImpl keeps the layout in a static field, so it must be pointed at this
        // dialog's layout before any of the adds below.
        GridBagUtilImpl.setLayoutManager(gbl);

        lblHeading = new Label();
        GridBagUtilImpl.add(this, lblHeading, 0, 0, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
        lblText = new Label();
        GridBagUtilImpl.add(this, lblText, 0, 1, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
        progressBar = new ProgressBar();
        // The top inset of 10 separates the bar from the text above it, and NONE keeps the bar at
        // its own preferred size instead of stretching it across the three columns.
        GridBagUtilImpl.add(this, progressBar, 0, 2, 3, 1, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), GridBagConstraints.CENTER);

        // The caption comes from the applet's own bundle entry, not from a key of this class.
        String cancelBttn = AppletResourceBundle.getLocalizedString(WebInstallerApplet.class, WebInstallerApplet.CANCEL_BUTTON);
        // The three spaces on each side widen the button beyond the caption's own width.
        btnCancel = new Button("   " + cancelBttn + "   ");
        GridBagUtilImpl.add(this, btnCancel, 0, 3, 3, 1, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), GridBagConstraints.EAST);

        // center reads the current size, so pack must run first to give the window its preferred
        // size.
        pack();
        center();
    }

    /**
     * Because the dialog is non-modal, show returns straight away on whatever thread runs this.
     */
    public void run() {
        show();
    }

    /**
     * _mode 2 is the disk space check, 1 the download and 0 the start of the installer. The
     * product name, where given, ends the heading; _text (a path) follows the label.
     */
    public void setProgressDialogText(int _mode, String _productName, String _text) {
        // _mode indexes MODES directly, so only 0, 1 and 2 are valid, and any other value throws
        // ArrayIndexOutOfBoundsException. For example, mode 1 selects ".Download", which gives the
        // title key ".Download.Title" and its default "Downloading Installer".
        String mode = MODES[_mode];
        setTitle(AppletResourceBundle.getLocalizedString(this, mode + TITLE));
        String heading = AppletResourceBundle.getLocalizedString(this, mode + HEADING);
        // With a product name of "Example Product" and mode 1, the heading becomes "Downloading
        // the installer for Example Product". With null, only the localized heading shows.
        lblHeading.setText(_productName == null ? heading : heading + " " + _productName);
        lblText.setText(AppletResourceBundle.getLocalizedString(this, mode + LABEL) + " " + _text);
        // New texts change the preferred size, so the window is packed and recentred again.
        pack();
        center();
    }

    public void setPercentDone(int _percentDone) {
        progressBar.setPercentDone(_percentDone);
    }

    /**
     * Observers attach to the inner Observable, because a Dialog cannot be observed itself. Only
     * Cancel clicks are reported to them.
     */
    public void addObserver(Observer _observer) {
        cancelObservable.addObserver(_observer);
    }

    public void deleteObserver(Observer _observer) {
        cancelObservable.deleteObserver(_observer);
    }

    /**
     * Uses the AWT 1.0 event model. Only an action event from the Cancel button is consumed, and
     * every other event goes to the superclass.
     */
    public boolean handleEvent(Event event) {
        if (event.target == btnCancel && event.id == Event.ACTION_EVENT) {
            // The argument reaching observers is null, and the dialog stays visible until an
            // observer hides or disposes it.
            cancelObservable.notifyObservers();
            return true;
        } else {
            return super.handleEvent(event);
        }
    }

    static {
        // Registers per-class fallbacks for all nine keys, three stages times three suffixes. They
        // are used when no localized text is found for the key.
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, ".CheckDiskSpace" + TITLE, "Checking Disk Space");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, ".CheckDiskSpace" + HEADING, "Checking for enough disk space to download the installer");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, ".CheckDiskSpace" + LABEL, "Checking:");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, ".Download" + TITLE, "Downloading Installer");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, ".Download" + HEADING, "Downloading the installer for");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, ".Download" + LABEL, "Saving to:");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, ".StartInstaller" + TITLE, "Starting Installer");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, ".StartInstaller" + HEADING, "Starting the installer");
        AppletResourceBundle.setDefaultLocalizedString(ProgressDialog.class, ".StartInstaller" + LABEL, "Starting:");
    }
}
