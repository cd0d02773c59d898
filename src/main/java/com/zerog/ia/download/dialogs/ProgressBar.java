/*
 * A canvas that draws a progress bar in its upper half and, below it, a line showing the
 * percentage with an estimate of the time left. Drawing goes into an offscreen image made in
 * addNotify: update redraws that image and paint copies it to the screen. setPercentDone clamps
 * the value to 0..100, starts the timer on the first positive value and asks for a repaint.
 * addNotify must have run before update or paint, since the offscreen image and graphics are null
 * until then.
 */
package com.zerog.ia.download.dialogs;

import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.Gestalt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public class ProgressBar extends Canvas {
    int percentDone = 0;
    int fontHeight;
    /**
     * Zero means the timer has not started; it is set once, on the first positive percentage.
     */
    long timerStarted = 0l;
    Image offscreenImage;
    Graphics offscreenGraphics;

    public static final String PERCENT_DONE = ".PercentDone";
    public static final String ABOUT_PREPEND = ".About.Prepend";
    public static final String ABOUT_POSTPEND = ".About.Postpend";
    public static final String ABOUT_A_MINUTE = ".AboutAMinute";
    public static final String LESS_A_MINUTE = ".AboutLessMinute";
    
    public ProgressBar() {
        this(300, 50);
    }

    public ProgressBar(int width, int height) {
        resize(width, height);
    }

    public void addNotify() {
        super.addNotify();
        fontHeight = getFontMetrics(getFont()).getHeight();        
        // The image is sized to the canvas as it is at this moment, so resizing the canvas
        // afterwards does not resize the image.
        offscreenImage = createImage(size().width, size().height);
        offscreenGraphics = offscreenImage.getGraphics();
        if (Gestalt.getVMVendor().equals(Gestalt.APPLE_VM)) {
            offscreenGraphics.setFont(new Font("SanSerif", Font.PLAIN, 10));
        } else {
            offscreenGraphics.setFont(new Font("Dialog", Font.PLAIN, 12));
        }
        
        // Every later drawing call is shifted by a 2-pixel margin, which is why update clears the
        // background starting from (-2, -2).
        offscreenGraphics.translate(2, 2);
        repaint();
    }

    public void paint(Graphics g) {
        g.drawImage(offscreenImage, 0, 0, this);
    }

    public void update(Graphics g) {
        Dimension sizeOfMe = size();
        Dimension sizeOfBar = size();
        int borderThickness = 2;

        // The bar takes half the height, less twice the 2-pixel border. With the default 300x50
        // size this gives a bar 21 pixels high and 296 pixels wide.
        sizeOfBar.height = (sizeOfMe.height >> 1) - (borderThickness << 1);
        sizeOfBar.width = sizeOfMe.width - (borderThickness << 1);

        String infoString = "" + percentDone + "% " + AppletResourceBundle.getLocalizedString(this, PERCENT_DONE);
        // No time estimate is shown below 10 percent. From 10 percent on, percentDone is never
        // zero, so the division below is safe.
        if (percentDone >= 10) {
            long timeSoFar = System.currentTimeMillis() - timerStarted;
            // Elapsed time is scaled up to a projected total, and the elapsed time is subtracted
            // from it. For example, 20 percent after 30 s gives 150000 ms total, minus 30000 ms,
            // which is 120 s left.
            long secondsLeft = ((100l * timeSoFar / percentDone - timeSoFar) / 1000l);
            if (secondsLeft > 90l) {
                // Adding 30 s before dividing rounds to the nearest minute, so 120 s shows as 2
                // minutes and 91 s also shows as 2.
                infoString += " (" + AppletResourceBundle.getLocalizedString(this, ABOUT_PREPEND) + " " + (secondsLeft + 30l) / 60l + " " + AppletResourceBundle.getLocalizedString(this, ABOUT_POSTPEND) + ")";
            } else if (secondsLeft > 30l) {
                infoString += " (" + AppletResourceBundle.getLocalizedString(this, ABOUT_A_MINUTE) + ")";
            } else {
                infoString += " (" + AppletResourceBundle.getLocalizedString(this, LESS_A_MINUTE) + ")";
            }
        }

        // Length of the filled part; 50 percent of a 296-pixel bar gives 148.
        int progressPoint = percentDone * sizeOfBar.width / 100;

        offscreenGraphics.setColor(getBackground());
        offscreenGraphics.fillRect(-2, -2, sizeOfMe.width, sizeOfMe.height);
        
        offscreenGraphics.setColor(Color.black);
        offscreenGraphics.drawRect(0, 0, sizeOfMe.width - (borderThickness << 1) - 1, sizeOfBar.height - 1);
        int i = 0;
        int divisions = 0;
        // With divisions at 0 the loop runs once, for i = 0, and the inner loop never runs, so the
        // bar is a single fill in the base blue from 0 to progressPoint.
        for (i = 0; i <= divisions; i++) {
            Color barColor = new Color(0, 0, 150);
            for (int j = i; j < divisions; j++) {
                barColor = barColor.darker();
            }
            offscreenGraphics.setColor(barColor);
            offscreenGraphics.fillRect(i, i, progressPoint - i, sizeOfBar.height - 1 - i);
            float colorMagnitude = (float) i / (float) divisions;
            offscreenGraphics.setColor(new Color(colorMagnitude, colorMagnitude, colorMagnitude));
        }
        offscreenGraphics.setColor(Color.black);
        // The text baseline sits below the bar by half a line height plus 5 pixels.
        offscreenGraphics.drawString(infoString, 0, sizeOfBar.height + (fontHeight >> 1) + 5);
        paint(g);
    }

    public void setPercentDone(int _percentDone) {
        // Repeating the same non-zero value returns early without a repaint. A value of 0 always
        // repaints.
        if (_percentDone == percentDone && _percentDone != 0) {
            return;
        }
        percentDone = _percentDone;
        if (percentDone < 0) {
            percentDone = 0;
        } else if (percentDone > 100) {
            percentDone = 100;
        }
        // The raw argument is tested here, so an out-of-range value such as 150, clamped to 100,
        // still starts the timer.
        if (timerStarted == 0l && _percentDone > 0) {
            timerStarted = System.currentTimeMillis();
        }
        repaint();
    }

    public int getPercentDone() {
        return percentDone;
    }
    
    static {
        // English defaults for the status-line pieces that update joins into, for example, "50%
        // done (About 2 minutes remaining)".
        AppletResourceBundle.setDefaultLocalizedString(ProgressBar.class, PERCENT_DONE, "done");
        AppletResourceBundle.setDefaultLocalizedString(ProgressBar.class, ABOUT_PREPEND, "About");
        AppletResourceBundle.setDefaultLocalizedString(ProgressBar.class, ABOUT_POSTPEND, "minutes remaining");
        AppletResourceBundle.setDefaultLocalizedString(ProgressBar.class, ABOUT_A_MINUTE, "About a minute remaining");
        AppletResourceBundle.setDefaultLocalizedString(ProgressBar.class, LESS_A_MINUTE, "Less than a minute remaining");
    }
}
