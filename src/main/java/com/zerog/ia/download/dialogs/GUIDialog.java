package com.zerog.ia.download.dialogs;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

/**
 * The base of the applet's dialogs.
 */
public class GUIDialog extends Dialog {

    public GUIDialog(Frame _parentFrame, String _title, boolean _modal) {
        super(_parentFrame, _title, _modal);
    }

    /**
     * Places the dialog in the middle of the screen; call it after pack().
     */
    public void center() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = size();
        // Half the spare room goes on each side: a 400x200 dialog on a 1024x768 screen is moved to
        // (312, 284).
        move((screen.width - size.width) / 2, (screen.height - size.height) / 2);
    }
}
