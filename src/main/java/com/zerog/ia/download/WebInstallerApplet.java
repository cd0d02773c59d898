/*
 * Offers a web visitor the installer for the platform the applet is running on, then either runs a
 * managed download or hands the file to the browser. init loads localized text and applet
 * parameters and builds a PlatformList from numbered platform parameters. It picks the running
 * platform and decides whether the VM or no-VM installer is offered, then either downloads at once
 * or shows a panel with an action button and an optional VM checkbox. Clicking the button calls
 * startDownloadProcess, which builds the installer URL from the code base and routes to
 * doZGDownload (disk check plus progress threads writing under a per-product folder) or
 * doBrowserDownload. Diagnostics, errors and user-facing failure text are broadcast to every
 * registered ContextListener, and any failure swaps in a fallback panel.
 */
package com.zerog.ia.download;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.zerog.ia.download.dialogs.EmailProgressDialog;
import com.zerog.ia.download.dialogs.ErrorDetailDialog;
import com.zerog.ia.download.dialogs.ErrorDialog;
import com.zerog.ia.download.dialogs.ProgressBar;
import com.zerog.ia.download.dialogs.ProgressDialog;
import com.zerog.ia.download.downloaders.BrowserDownloader;
import com.zerog.ia.download.downloaders.FileDownloader;
import com.zerog.ia.download.outputListeners.ContextListener;
import com.zerog.ia.download.outputListeners.GUIContextListener;
import com.zerog.ia.download.outputListeners.StdErrContextListener;
import com.zerog.ia.download.shared.DownloadContext;
import com.zerog.ia.download.shared.Platform;
import com.zerog.ia.download.shared.PlatformList;
import com.zerog.ia.download.utility.AppletResourceBundle;
import com.zerog.ia.download.utility.DiskSpaceCheckForDownload;
import com.zerog.ia.download.utility.Gestalt;
import com.zerog.ia.download.utility.GridBagUtilImpl;
import com.zerog.ia.download.utility.Util;
import com.zerog.ia.download.utility.nativelib.unix.Environment;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import netscape.security.PrivilegeManager;

/**
 * Passed as the DownloadContext to BrowserDownloader, ProgressDialog and
 * DiskSpaceCheckForDownload, so those objects report back through this instance's listeners and
 * getters.
 */
public class WebInstallerApplet extends Applet implements DownloadContext {
    public static AppletResourceBundle resourceBundle;
    /**
     * Built by loadPlatformData; methods that read getRunningOnPlatform() assume it has been
     * filled and a running platform was found.
     */
    public PlatformList platforms;
    /**
     * Picks installerNameVM or installerNameNoVM in startDownloadProcess and doZGDownload. Changes
     * normally go through the synchronized setter so the button label follows. The Other Platforms
     * branches write the field directly.
     */
    private boolean wantingToDownloadInstallerWithVM;
    /**
     * True only when the SendTroubleEmailTo parameter contains an '@'; decided in init.
     */
    private boolean allowingEmailToBeSent;
    private String productName;
    /**
     * Set by addNotify while walking up the parent chain, so it ends as the outermost Frame
     * ancestor; null if there is none.
     */
    private Frame parentFrame;
    /**
     * Initial capacity 3, growing by 1. Listeners are notified in the order they were added.
     */
    private Vector contextListenerList = new Vector(3, 1);
    /**
     * Assigned only by doBrowserDownload; stays null when the managed download path is taken.
     */
    private FileDownloader downloadProcess;
    private Button btnAction;
    private Checkbox chkIncludeVM;
    /**
     * Loaded from the code base in addNormalAppletGui. While null, paint draws nothing and
     * handleEvent skips the bottom-strip hit test.
     */
    private Image creditImage;
    /**
     * These three panels are built together by createAppletGui. The outcome of init decides which
     * one is added to the applet.
     */
    private Panel pnlNormalGui;
    private Panel pnlExceptionGui;
    private Panel pnlNoInstallerGui;
    private String troubleEmailAddress;
    private Vector filesToBeDeleted = new Vector(1, 1);
    /**
     * From the ImmediateInstall parameter: true for "yes" or "true" in any case, false when the
     * parameter is missing.
     */
    private boolean immediateInstall = false;
    /**
     * Stays true only when the running platform has both installer names. When true,
     * createAppletGui adds the VM checkbox so the user can switch.
     */
    private boolean optionToDownloadEitherInstaller = true;
    /**
     * Default used when the Timeout parameter is missing or empty; otherwise replaced by the
     * parsed integer.
     */
    private int timeoutLength = 30000;
    private Label lblRecommended = null;
    private Font currentFont = null;
    private Font boldFont = null;
    private String buttonTextDownload = null;
    private String buttonTextInstall = null;
    private String vmCheckboxText = null;
    /**
     * Key suffixes registered against this class in AppletResourceBundle. The static block
     * supplies default text, and loadCustomLocale may override each one from applet parameters.
     */
    public static final String DOWNLOAD_BUTTON = ".Button.Download";
    public static final String INSTALL_BUTTON = ".Button.Install";
    public static final String OK_BUTTON = ".Button.OK";
    public static final String CANCEL_BUTTON = ".Button.Cancel";
    public static final String VM_CHECKBOX = ".CheckBox.VM";
    public static final String RECOMMENDED_INSTALLER = ".Label.RecommendedInstaller";
    public static final String NONE_AVAILABLE = ".Label.NoInstallerAvailable";
    public static final String SELECT_FROM_LIST = ".Label.SelectFromList";
    public static final String INSTRUCTIONS = ".Label.Instructions";
    public static final String FAILURE_UNKNOWN = ".Failure.Unknown";
    /**
     * A running platform with this name is always sent to a browser download of installerNameVM,
     * fetched from the directory above InstData.
     */
    private final String otherPlatforms = "Other Platforms";

    public void init() {
        try {
            super.init();
            // Must run before any getLocalizedString lookup, including those in loadCustomLocale
            // and createAppletGui, because it sets the bundle's language.
            initAppletResourceBundle();
            // Written straight to System.err because no listeners are registered yet; notify calls
            // made now would reach nobody.
            System.err.println("Platform :  " + Gestalt.getPlatform());
            System.err.println("VM Vendor:  " + Gestalt.getVMVendor());
            System.err.println("VM Version: " + Gestalt.getVMVersion());
            System.err.println("IsSupportedVM:  " + Gestalt.isSupportedVM());
            System.err.println("-----------------------");
            // Listeners are registered before the first notify call so every later diagnostic and
            // error reaches both the GUI and stderr.
            addContextListener(new GUIContextListener(this));
            addContextListener(new StdErrContextListener(this));
            // Runs before the FAILURE_UNKNOWN lookup below so a custom failure text supplied as a
            // parameter is the one preloaded.
            loadCustomLocale();
            // Preloads a generic friendly message, so listeners have text to show even if a
            // failure occurs before any specific message is set.
            notifySetFriendlyErrorMessage(AppletResourceBundle.getLocalizedString(this, FAILURE_UNKNOWN));
            notifyOutputDiagnosticMessage("Java Vendor:  " + System.getProperty("java.vendor"));
            notifyOutputDiagnosticMessage("URL:  " + System.getProperty("java.vendor.url"));
            notifyOutputDiagnosticMessage("Java Version:  " + System.getProperty("java.version"));
            notifyOutputDiagnosticMessage("Java Class Version:  " + System.getProperty("java.class.version"));
            notifyOutputDiagnosticMessage("OS Name:  " + System.getProperty("os.name"));
            notifyOutputDiagnosticMessage("OS Architecture:  " + System.getProperty("os.arch"));
            notifyOutputDiagnosticMessage("OS Version:  " + System.getProperty("os.version"));
            notifyOutputDiagnosticMessage("---------------------------------");
            // Unsupported VM: show the "select from list" panel and stop. platforms is never
            // loaded in this case.
            if (!Gestalt.isSupportedVM()) {
                createAppletGui();
                handleError();
                repaint();
                return;
            }

            // Also reads ImmediateInstall, Timeout and SendTroubleEmailTo, so the immediateInstall
            // and email checks below depend on it having run first.
            loadPlatformData();
            platforms.computeRunningOnPlatform();
            // No platform entry matches this machine, so the "no installer available" panel is
            // shown instead of the normal one.
            if (platforms.getRunningOnPlatform() == null) {
                createAppletGui();
                handleNoInstallerError();
                repaint();
                return;
            }

            // Example: installerNameVM null means the no-VM installer is fixed and no checkbox is
            // shown. installerNameNoVM null means the VM installer is fixed. When both exist, the
            // VM installer is the default and the user may toggle it. The setter's label refresh
            // returns early here because btnAction does not exist yet.
            optionToDownloadEitherInstaller = true;
            setWantingToDownloadInstallerWithVM(true);
            if (platforms.getRunningOnPlatform().installerNameVM == null) {
                setWantingToDownloadInstallerWithVM(false);
                optionToDownloadEitherInstaller = false;
            } else if (platforms.getRunningOnPlatform().installerNameNoVM == null) {
                setWantingToDownloadInstallerWithVM(true);
                optionToDownloadEitherInstaller = false;
            }

            // A null address, or one without '@', disables the e-mail option.
            if (troubleEmailAddress != null)
                if (troubleEmailAddress.indexOf('@') >= 0) {
                    setAllowingEmailToBeSent(true);
                } else {
                    setAllowingEmailToBeSent(false);
                }
            else {
                setAllowingEmailToBeSent(false);
            }
            // Immediate install never builds the GUI panels. downloadStopped checks pnlNormalGui
            // for null for this reason.
            if (immediateInstall) {
                notifyOutputDiagnosticMessage("init:  startDownloadProcess called from init");
                startDownloadProcess();
            } else {
                createAppletGui();
                addNormalAppletGui();
            }
        } catch (Throwable t) {
            notifyErrorOccured(t);
            try {
                createAppletGui();
            } catch (Exception e1) {
            }
            handleError();
            repaint();
        }
    }

    /**
     * Builds all three panels on every call but adds none of them; the caller adds the one it
     * needs. Row 0 holds the label across three columns. Row 1 holds the button across two columns
     * with weight 2, and the checkbox in column 2 with weight 1.
     */
    void createAppletGui()
            throws Exception {
        setBackground(Color.white);
        pnlExceptionGui = new Panel();
        pnlExceptionGui.setLayout(new FlowLayout());
        String txt = AppletResourceBundle.getLocalizedString(this, SELECT_FROM_LIST);
        pnlExceptionGui.add(new Label(txt, Label.CENTER));
        pnlNormalGui = new Panel();
        pnlNoInstallerGui = new Panel();
        pnlNoInstallerGui.setLayout(new GridLayout(2, 1));
        txt = AppletResourceBundle.getLocalizedString(this, NONE_AVAILABLE);
        pnlNoInstallerGui.add(new Label(txt, Label.CENTER));
        txt = AppletResourceBundle.getLocalizedString(this, INSTRUCTIONS);
        pnlNoInstallerGui.add(new Label(txt, Label.CENTER));
        GridBagLayout gbManager;
        pnlNormalGui.setLayout(gbManager = new GridBagLayout());
        // Gives the layout to GridBagUtilImpl before its add calls below place components into
        // pnlNormalGui.
        GridBagUtilImpl.setLayoutManager(gbManager);
        txt = AppletResourceBundle.getLocalizedString(this, RECOMMENDED_INSTALLER);
        lblRecommended = new Label(txt, Label.CENTER);
        currentFont = getFont();
        // Two points larger than the applet font. It is applied to the label only when the VM
        // vendor is not Gestalt.APPLE_VM.
        boldFont = new Font(currentFont.getName(), Font.BOLD, currentFont.getSize() + 2);
        if (!Gestalt.getVMVendor().equals(Gestalt.APPLE_VM))
            lblRecommended.setFont(boldFont);
        GridBagUtilImpl.add(pnlNormalGui, lblRecommended, 0, 0, 3, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0);
        btnAction = new Button();
        GridBagUtilImpl.add(pnlNormalGui, btnAction, 0, 1, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 2.0, 1.0);
        txt = AppletResourceBundle.getLocalizedString(this, VM_CHECKBOX);
        chkIncludeVM = new Checkbox(txt);
        // The checkbox is added only when both installers exist. Its left inset is 2 on Unix and 5
        // elsewhere.
        if (optionToDownloadEitherInstaller)
            if (Gestalt.isThisPlatformUnix())
                GridBagUtilImpl.add(pnlNormalGui, chkIncludeVM, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), GridBagConstraints.NORTH, 1.0, 1.0);
            else
                GridBagUtilImpl.add(pnlNormalGui, chkIncludeVM, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), GridBagConstraints.NORTH, 1.0, 1.0);
    }

    /**
     * Expects createAppletGui to have run, because it uses pnlNormalGui, chkIncludeVM,
     * lblRecommended and currentFont.
     */
    public void addNormalAppletGui() {
        add(pnlNormalGui);
        // Syncs the checkbox with the mode chosen in init, so its tick matches the installer the
        // button will fetch.
        chkIncludeVM.setState(isWantingToDownloadInstallerWithVM());
        Font f = new Font("Dialog", Font.PLAIN, 12);
        btnAction.setFont(f);
        // On Unix the label is bold at the base size instead of two points larger, and the button
        // and checkbox drop to 9-point type.
        if (Gestalt.isThisPlatformUnix()) {
            lblRecommended.setFont(new Font(currentFont.getName(), Font.BOLD, currentFont.getSize()));
            chkIncludeVM.setFont(new Font("Dialog", Font.PLAIN, 9));
            btnAction.setFont(new Font("Dialog", Font.PLAIN, 9));
        }
        try {
            // Applet.getImage returns at once; the image loads later, and paint passes this as the
            // ImageObserver.
            URL url = new URL(getCodeBase() + "/images/credit.gif");
            creditImage = getImage(url);
        } catch (Throwable t) {
            notifyOutputDiagnosticMessage("init: Credits gif couldn't be loaded.");
            creditImage = null;
        }
        // The first call that can actually set the label, since btnAction now exists; the earlier
        // setter calls in init returned early.
        updateActionButtonText();
        repaint();
    }

    /**
     * Shows the "select from list" panel. Each step is guarded separately so a failed remove (for
     * example, the panel was never added) does not stop the add.
     */
    void handleError() {
        try {
            remove(pnlNormalGui);
        } catch (Throwable e1) {
            System.err.println("WebInstallerApplet:  Unable to remove pnlNormalGui.");
        }
        try {
            add(pnlExceptionGui);
        } catch (Throwable e2) {
            System.err.println("WebInstallerApplet:  Unable to add pnlExceptionGui.");
            e2.printStackTrace();
        }
        repaint();
    }

    /**
     * Same pattern as handleError, but it shows the "no installer available" panel with its
     * instructions.
     */
    void handleNoInstallerError() {
        try {
            remove(pnlNormalGui);
        } catch (Throwable e1) {
            System.err.println("WebInstallerApplet:  Unable to remove pnlNormalGui.");
        }
        try {
            add(pnlNoInstallerGui);
        } catch (Throwable e2) {
            System.err.println("WebInstallerApplet:  Unable to add pnlNoInstallerGui.");
            e2.printStackTrace();
        }
        repaint();
    }

    /**
     * Failures are routed to the listeners instead of propagating to the browser.
     */
    public void start() {
        try {
            super.start();
        }
        catch (Throwable t) {
            notifyErrorOccured(t);
        }
    }

    /**
     * After the peer exists, walks from this applet up through its parents, printing each one to
     * stderr and remembering Frame ancestors for getParentFrame.
     */
    public void addNotify() {
        try {
            super.addNotify();
            for (Component component = this; component != null; component = component.getParent()) {
                System.err.println(component);
                if (component instanceof Frame)
                    parentFrame = (Frame) component;
            }

        } catch (Throwable t) {
            notifyErrorOccured(t);
        }
    }

    /**
     * Synchronized with the setter, so the flag can be read safely from threads other than the one
     * that sets it.
     */
    public synchronized boolean isWantingToDownloadInstallerWithVM() {
        return wantingToDownloadInstallerWithVM;
    }

    /**
     * Every change refreshes the button text, which depends on this flag.
     */
    public synchronized void setWantingToDownloadInstallerWithVM(boolean wantingToDownloadInstallerWithVM) {
        this.wantingToDownloadInstallerWithVM = wantingToDownloadInstallerWithVM;
        updateActionButtonText();
    }

    public String getTroubleEmailAddress() {
        return troubleEmailAddress;
    }

    public PlatformList getPlatforms() {
        return platforms;
    }

    /**
     * Platforms are numbered 1 to 20. Each Platform constructor reads its own parameters; a throw
     * means that slot is absent and it is skipped, so gaps in the numbering are tolerated.
     */
    public void loadPlatformData()
            throws Exception {
        int numPlatforms = 20;
        productName = getParameter("ProductName");
        String immediateInstallStr = getParameter("ImmediateInstall");
        String timeoutString = getParameter("Timeout");
        // Example: no Timeout parameter keeps 30000; Timeout=60000 sets 60000.
        if (timeoutString == null || timeoutString.equals(""))
            timeoutLength = 30000;
        else
            timeoutLength = Integer.parseInt(getParameter("Timeout"));
        notifyOutputDiagnosticMessage("Timeout set to :" + timeoutLength);
        try {
            // When the parameter is missing, trim() throws on null; the catch turns that into
            // false.
            immediateInstall = immediateInstallStr.trim().equalsIgnoreCase("yes") || immediateInstallStr.trim().equalsIgnoreCase("true");
        } catch (Exception e) {
            immediateInstall = false;
        }
        notifyOutputDiagnosticMessage("immediateInstall:  " + immediateInstall);
        troubleEmailAddress = getParameter("SendTroubleEmailTo");
        notifyOutputDiagnosticMessage("Trouble e-mail address:  " + troubleEmailAddress);
        platforms = new PlatformList();
        Platform platform;
        // Each platform that is found is added to the list before computeRunningOnPlatform is
        // called in init.
        for (int i = 1; i <= numPlatforms; i++)
            try {
                platform = new Platform(this, i);
                platforms.add(platform);
                notifyOutputDiagnosticMessage("Reading applet parameters: Reading in data for platform #" + i + "; platform name = " + platform.platformName);
            } catch (Throwable e) {
                notifyOutputDiagnosticMessage("Reading applet parameters: Platform #" + i + " not found.");
            }

        if (platforms.getRunningOnPlatform() == null) {
        }
    }

    /**
     * Uses the AWT 1.0 event model. Returns true after handling the button, the checkbox or a
     * credit click; returns super's result on mouse exit or hover; returns false if anything
     * throws.
     */
    public boolean handleEvent(Event event) {
        try {
            if (event.target == btnAction && event.id == Event.ACTION_EVENT) {
                // Disables the panel so a second click cannot start another download;
                // downloadStopped re-enables it.
                pnlNormalGui.disable();
                notifyOutputDiagnosticMessage("handleEvent:  startDownloadProcess called from handleEvent");
                startDownloadProcess();
            } else if (event.target == chkIncludeVM && event.id == Event.ACTION_EVENT)
                setWantingToDownloadInstallerWithVM(chkIncludeVM.getState());
            else {
                if (event.id == Event.MOUSE_EXIT) {
                    getAppletContext().showStatus("");
                    return super.handleEvent(event);
                }

                // Without the credit image there is no hit zone, so the status text is cleared and
                // the event passes on.
                if (creditImage == null) {
                    getAppletContext().showStatus("");
                    return super.handleEvent(event);
                }
                // The hit zone is the bottom strip as tall as the image. Example: applet height
                // 200 and image height 30 mean y of 170 or more. A mouse-down there opens a fixed
                // web page; any other event there shows that page's address in the status bar.
                if (event.id == Event.MOUSE_DOWN && event.y >= size().height - creditImage.getHeight(this))
                    try {
                        getAppletContext().showDocument(new URL("http://www.vendor.example"));
                    } catch (Throwable t) {
                        notifyOutputDiagnosticMessage("HandleEvent: User clicked on credit GIF; applet couldn't open www.vendor.example.");
                    }
                else if (event.y >= size().height - creditImage.getHeight(this)) {
                    getAppletContext().showStatus("http://www.vendor.example");
                    return super.handleEvent(event);
                }
            }
            super.handleEvent(event);
            return true;
        } catch (Throwable t2) {
            notifyErrorOccured(t2);
            super.handleEvent(event);
        }
        return false;
    }

    /**
     * Returns early until createAppletGui has made the button. The runnable test must stay in step
     * with startDownloadProcess, which decides the real download route the same way.
     */
    void updateActionButtonText() {
        if (btnAction == null) {
            return;
        }
        String name = platforms.getRunningOnPlatform().platformName;
        boolean runnable = true;
        // With the VM bundled, only the platform flag matters. Without it, Unix also requires Java
        // on the PATH.
        if (isWantingToDownloadInstallerWithVM()) {
            runnable = !platforms.getRunningOnPlatform().isNotRunnableVM;
        } else {
            runnable = !platforms.getRunningOnPlatform().isNotRunnableNoVM;
            if (Gestalt.isThisPlatformUnix()) {
                boolean onPATH = Gestalt.checkPathForVM();
                if (!onPATH) {
                    runnable = false;
                }
            }
        }
        // The VM flag is cleared by a direct field write because the setter would call this method
        // again.
        if (name.equals(otherPlatforms)) {
            wantingToDownloadInstallerWithVM = false;
            runnable = false;
        }

        notifyOutputDiagnosticMessage("");
        notifyOutputDiagnosticMessage("Does Installer with VM exist: " + (platforms.getRunningOnPlatform().installerNameVM != null));
        notifyOutputDiagnosticMessage("Does Installer no VM exist:   " + (platforms.getRunningOnPlatform().installerNameNoVM != null));
        notifyOutputDiagnosticMessage("Is this Platform Unix:        " + Gestalt.isThisPlatformUnix());
        // Diagnostics only. An Environment lookup failure is printed and does not change the
        // label.
        if (Gestalt.isThisPlatformUnix()) {
            notifyOutputDiagnosticMessage("Is Java on the PATH:          " + Gestalt.checkPathForVM());
            try {
                notifyOutputDiagnosticMessage("** PATH = " + Environment.getInstance().getValue("PATH"));
            } catch (Exception e3) {
                notifyOutputDiagnosticMessage("IE: I'm being checked to see if I am unix ");
                e3.printStackTrace();
            }
        }
        notifyOutputDiagnosticMessage("");
        // Example with default text: platform "Linux", runnable and able to execute files gives "
        // Start Installer for Linux...     ". If either check fails, the label reads "Download
        // Installer for Linux...     ".
        if (Gestalt.isAbleToExecuteFiles() && runnable) {
            notifyOutputDiagnosticMessage("able to execute and runnable " + runnable);
            name = AppletResourceBundle.getLocalizedString(this, INSTALL_BUTTON) + " " + name;
            btnAction.setLabel(name + "...     ");
        } else {
            if (!runnable)
                notifyOutputDiagnosticMessage("Installer is not runnable by default, due to platform");
            if (!Gestalt.isAbleToExecuteFiles())
                notifyOutputDiagnosticMessage("Is unable to execute files because of permissions");
            name = AppletResourceBundle.getLocalizedString(this, DOWNLOAD_BUTTON) + " " + name;
            btnAction.setLabel(name + "...     ");
        }
    }

    /**
     * Draws the credit image centred horizontally and 1 pixel above the bottom edge.
     */
    public void paint(Graphics g) {
        super.paint(g);
        try {
            if (creditImage != null) {
                Dimension size = size();
                // Shift binds looser than minus, so x is (width - imageWidth) / 2. Example: width
                // 400 and image width 100 give x = 150.
                g.drawImage(creditImage, size.width - creditImage.getWidth(this) >> 1, size.height - 1 - creditImage.getHeight(this), this);
            }
        } catch (Throwable t) {
            notifyErrorOccured(t);
        }
    }

    /**
     * Applies the same runnable rules as updateActionButtonText to choose between the managed
     * download and the browser download. A malformed URL sets a specific friendly message and is
     * rethrown to the caller's catch.
     */
    public void startDownloadProcess()
            throws Exception {
        boolean zgDownload = false;
        String fileName = null;
        if (isWantingToDownloadInstallerWithVM()) {
            fileName = getCodeBase().toString() + platforms.getRunningOnPlatform().installerNameVM;
        } else {
            fileName = getCodeBase().toString() + platforms.getRunningOnPlatform().installerNameNoVM;
        }
        if (isWantingToDownloadInstallerWithVM()) {
            zgDownload = !platforms.getRunningOnPlatform().isNotRunnableVM;
        } else {
            zgDownload = !platforms.getRunningOnPlatform().isNotRunnableNoVM;
            if (Gestalt.isThisPlatformUnix()) {
                boolean onPATH = Gestalt.checkPathForVM();
                if (!onPATH) {
                    zgDownload = false;
                }
            }
        }
        if (platforms.getRunningOnPlatform().platformName.equals(otherPlatforms)) {
            wantingToDownloadInstallerWithVM = false;
            zgDownload = false;
            String tempURL = getCodeBase().toString();
            String propertiesFile = tempURL.substring(0, getCodeBase().toString().indexOf("InstData"));
            fileName = propertiesFile + platforms.getRunningOnPlatform().installerNameVM;
        }
        URL downloadFileURL;
        try {
            downloadFileURL = new URL(fileName);
        } catch (MalformedURLException e) {
            notifySetFriendlyErrorMessage("Installer '" + fileName + "' not found.");
            throw e;
        }
        notifyOutputDiagnosticMessage("Handle Event: File to copy is '" + fileName + "'.");
        // The managed path is used only when the installer is runnable and the environment can
        // execute files; every other case falls back to the browser.
        if (zgDownload == false)
            doBrowserDownload(downloadFileURL);
        else if (zgDownload && Gestalt.isAbleToExecuteFiles())
            doZGDownload(downloadFileURL);
        else
            doBrowserDownload(downloadFileURL);
    }

    /**
     * Starts the disk space check and progress display on separate threads and returns without
     * waiting for them.
     */
    public void doZGDownload(URL downloadLocation) {
        // Property reads are needed by getIALogFileDirectory, which reads user.home.
        if (Gestalt.isNetscapeSecurityModelAvailable())
            PrivilegeManager.enablePrivilege(Gestalt.NETSCAPE_PROPERTY_READ);
        String rootDir = getIALogFileDirectory();
        System.err.println("logDir" + rootDir);
        String installerName = null;
        if (isWantingToDownloadInstallerWithVM()) {
            installerName = platforms.getRunningOnPlatform().installerNameVM;
            System.err.println("platforms.getRunningOnPlatform()" + platforms.getRunningOnPlatform());
        } else {
            installerName = platforms.getRunningOnPlatform().installerNameNoVM;
            System.err.println("platforms.getRunningOnPlatform()" + platforms.getRunningOnPlatform());
        }
        // Keeps only the last path segment of the configured installer name.
        installerName = installerName.substring(installerName.lastIndexOf('/') + 1);
        System.err.println("WIA.doZGDownload(): initial installer name: '" + installerName + "'");
        // Example: "MyProductInstallerForMacOS9.bin" has a 27-character body. endIndex is min(31,
        // 26) = 26 and binIndex is 27, so the body is cut to 26 characters and the result is
        // "MyProductInstallerForMacOS.bin".
        if (Gestalt.getPlatform() == Gestalt.MAC_OS_PLATFORM) {
            // Keep at most 26 characters of the name (without any ".bin") and end it in ".bin"
            int endIndex = Math.min(installerName.length(), 26);
            int binIndex = installerName.toLowerCase().endsWith(".bin") ? installerName.toLowerCase().lastIndexOf(".bin") : endIndex;
            endIndex = Math.min(26, binIndex);
            String installerNameBody = installerName.substring(0, endIndex);
            installerNameBody = installerNameBody.trim();
            installerName = installerNameBody + ".bin";
        }
        installerName = installerName.trim();
        installerName = installerName.replace(' ', '_');
        notifyOutputDiagnosticMessage("handleEvent: installer name is" + installerName);
        String productName = this.getProductName();
        // Product folder name: first 30 characters, trimmed, spaces turned into underscores.
        // Example: "My App" becomes "My_App".
        productName = productName.substring(0, Math.min(30, productName.length()));
        productName = productName.trim();
        productName = productName.replace(' ', '_');
        // The target is rootDir + product + "/" + installer, e.g. rootDir + "My_App/setup.exe",
        // passed through Util.prepFileName.
        File tempFile = new File(Util.prepFileName(rootDir + productName + "/" + installerName));
        System.err.println("WIA.doZGDownload(): logDir = '" + rootDir + "'");
        System.err.println("WIA.doZGDownload(): productNameDir (final) = '" + productName + "'");
        System.err.println("WIA.doZGDownload(): installerName  (final) = '" + installerName + "'");
        notifyOutputDiagnosticMessage("The temp file has been created: " + tempFile.toString());
        notifyOutputDiagnosticMessage("Creating the ProgressDialog for the disk space check");
        ProgressDialog progress = new ProgressDialog(this);
        progress.setProgressDialogText(2, null, tempFile.toString());
        notifyOutputDiagnosticMessage("Creating the class to check for disk space");
        notifyOutputDiagnosticMessage("Source location: " + downloadLocation);
        DiskSpaceCheckForDownload diskChecker = new DiskSpaceCheckForDownload(downloadLocation, tempFile, progress, this);
        // The checker observes the progress dialog. It is registered before either thread starts
        // so no update is missed.
        progress.addObserver(diskChecker);
        Thread progressThread = new Thread(progress);
        // The progress dialog thread runs at maximum priority so it stays responsive while the
        // check runs.
        progressThread.setPriority(Thread.MAX_PRIORITY);
        progressThread.start();
        Thread t = new Thread(diskChecker);
        t.start();
        notifyOutputDiagnosticMessage("Disk space checking has started");
    }

    /**
     * Keeps the downloader in downloadProcess so getDownloadProcess can return it.
     */
    public void doBrowserDownload(URL downloadLocation) {
        notifyOutputDiagnosticMessage("Preparing browser download object.");
        downloadProcess = new BrowserDownloader(this);
        downloadProcess.setFileToDownload(downloadLocation);
        notifyOutputDiagnosticMessage("Starting the download process from doBrowserDownload");
        downloadProcess.start();
    }

    public int getTimeoutLength() {
        return timeoutLength;
    }

    public Frame getParentFrame() {
        return parentFrame;
    }

    public String getProductName() {
        return productName;
    }

    public URL getCodeBase() {
        String urlFromApplet = super.getCodeBase().toString();
        // Drop the trailing "." of a code base ending in "/."
        if (urlFromApplet.substring(urlFromApplet.length() - 2).equals("/."))
            urlFromApplet = urlFromApplet.substring(0, urlFromApplet.length() - 1);
        try {
            return new URL(urlFromApplet);
        } catch (MalformedURLException mue) {
            notifyOutputDiagnosticMessage("getCodeBase: Unable to retrieve code base (currently showing up as '" + urlFromApplet + "'.");
        }
        return null;
    }

    /**
     * Each custom text is looked up under a parameter named root + "_" + language. Any text not
     * supplied keeps its default.
     */
    public void loadCustomLocale() {
        Locale locale = getLocale();
        notifyOutputDiagnosticMessage("Locale from System. Language: " + locale.getDisplayLanguage());
        notifyOutputDiagnosticMessage("Locale from System.  Country: " + locale.getDisplayCountry());
        loadLocalizedStringResource("CustomOKButtonLabel", WebInstallerApplet.class, OK_BUTTON);
        loadLocalizedStringResource("CustomCancelButtonLabel", WebInstallerApplet.class, CANCEL_BUTTON);
        loadLocalizedStringResource("CustomRecommendedText", WebInstallerApplet.class, RECOMMENDED_INSTALLER);
        loadLocalizedStringResource("CustomDownloadButtonText", WebInstallerApplet.class, DOWNLOAD_BUTTON);
        loadLocalizedStringResource("CustomInstallButtonText", WebInstallerApplet.class, INSTALL_BUTTON);
        loadLocalizedStringResource("CustomVMCheckboxText", WebInstallerApplet.class, VM_CHECKBOX);
        loadLocalizedStringResource("CustomNoInstallersAvailableText", WebInstallerApplet.class, NONE_AVAILABLE);
        loadLocalizedStringResource("CustomSelectInstallerFromListText", WebInstallerApplet.class, SELECT_FROM_LIST);
        loadLocalizedStringResource("CustomSelectInstructionsText", WebInstallerApplet.class, INSTRUCTIONS);
        loadLocalizedStringResource("CustomUnknownFailureText", WebInstallerApplet.class, FAILURE_UNKNOWN);
        loadLocalizedStringResource("CustomEmailDialogTitle", EmailProgressDialog.class, EmailProgressDialog.TITLE);
        loadLocalizedStringResource("CustomErrorDetailDialogTitle", ErrorDetailDialog.class, ErrorDetailDialog.TITLE);
        loadLocalizedStringResource("CustomErrorDetailDialogHeading", ErrorDetailDialog.class, ErrorDetailDialog.HEADING);
        loadLocalizedStringResource("CustomErrorDialogTitle", ErrorDialog.class, ErrorDialog.TITLE);
        loadLocalizedStringResource("CustomErrorDialogHeading", ErrorDialog.class, ErrorDialog.HEADING);
        loadLocalizedStringResource("CustomErrorDialogShowDetail", ErrorDialog.class, ErrorDialog.SHOW_DETAIL);
        loadLocalizedStringResource("CustomErrorDialogSendTo", ErrorDialog.class, ErrorDialog.SEND_TO);
        loadLocalizedStringResource("CustomErrorDialogSendToAbout", ErrorDialog.class, ErrorDialog.SEND_TO_ABOUT);
        loadLocalizedStringResource("CustomErrorDialogEnterEmail", ErrorDialog.class, ErrorDialog.ENTER_EMAIL);
        loadLocalizedStringResource("CustomErrorDialogInvalidEmail", ErrorDialog.class, ErrorDialog.INVALID_EMAIL);
        // ProgressDialog keys are passed as literals here rather than as constants.
        loadLocalizedStringResource("CustomProgressDialogCheckDiskSpaceTitle", ProgressDialog.class, ".CheckDiskSpace.Title");
        loadLocalizedStringResource("CustomProgressDialogDownloadTitle", ProgressDialog.class, ".Download.Title");
        loadLocalizedStringResource("CustomProgressDialogStartInstallerTitle", ProgressDialog.class, ".StartInstaller.Title");
        loadLocalizedStringResource("CustomProgressDialogCheckDiskSpaceHeading", ProgressDialog.class, ".CheckDiskSpace.Heading");
        loadLocalizedStringResource("CustomProgressDialogDownloadHeading", ProgressDialog.class, ".Download.Heading");
        loadLocalizedStringResource("CustomProgressDialogStartInstallerHeading", ProgressDialog.class, ".StartInstaller.Heading");
        loadLocalizedStringResource("CustomProgressDialogCheckDiskSpaceLabel", ProgressDialog.class, ".CheckDiskSpace.Label");
        loadLocalizedStringResource("CustomProgressDialogDownloadLabel", ProgressDialog.class, ".Download.Label");
        loadLocalizedStringResource("CustomProgressDialogStartInstallerLabel", ProgressDialog.class, ".StartInstaller.Label");
        loadLocalizedStringResource("CustomProgressBarPercentDoneText", ProgressBar.class, ProgressBar.PERCENT_DONE);
        loadLocalizedStringResource("CustomProgressBarAboutPrependText", ProgressBar.class, ProgressBar.ABOUT_PREPEND);
        loadLocalizedStringResource("CustomProgressBarAboutPostpendText", ProgressBar.class, ProgressBar.ABOUT_POSTPEND);
        loadLocalizedStringResource("CustomProgressBarAboutAMinuteRemainingText", ProgressBar.class, ProgressBar.ABOUT_A_MINUTE);
        loadLocalizedStringResource("CustomProgressBarLessThanAMinuteRemainingText", ProgressBar.class, ProgressBar.LESS_A_MINUTE);
    }

    /**
     * Example: root "CustomOKButtonLabel" in a French locale reads parameter
     * "CustomOKButtonLabel_fr" and, if present, replaces the OK_BUTTON text for this class. This
     * lookup uses getLocale, not the "lang" parameter used by initAppletResourceBundle.
     */
    public void loadLocalizedStringResource(String parameterRoot, Class c, String nameSuffix) {
        Locale locale = getLocale();
        String tempString = getParameter(parameterRoot + "_" + locale.getLanguage());
        if (tempString == null)
            notifyOutputDiagnosticMessage(parameterRoot + "_" + locale.getLanguage() + " not found");
        else
            AppletResourceBundle.setLocalizedString(c, nameSuffix, tempString);
    }

    public void addContextListener(ContextListener l) {
        contextListenerList.addElement(l);
    }

    public void removeContextListener(ContextListener l) {
        contextListenerList.removeElement(l);
    }

    /**
     * Listeners receive errorOccured first. The friendly message is then reset to the generic
     * failure text, replacing any specific one, such as the "not found" text from
     * startDownloadProcess, that was set before the throw.
     */
    public void notifyErrorOccured(Throwable t) {
        Enumeration e = contextListenerList.elements();
        while (e.hasMoreElements())
            ((ContextListener) e.nextElement()).errorOccured(t);
        notifySetFriendlyErrorMessage(AppletResourceBundle.getLocalizedString(this, FAILURE_UNKNOWN));
    }

    /**
     * Fans out to each listener in registration order; with no listeners the message is dropped.
     */
    public void notifyOutputDiagnosticMessage(String message) {
        Enumeration e = contextListenerList.elements();
        while (e.hasMoreElements())
            ((ContextListener) e.nextElement()).outputDiagnosticMessage(message);
    }

    public void notifySetFriendlyErrorMessage(String message) {
        Enumeration e = contextListenerList.elements();
        while (e.hasMoreElements())
            ((ContextListener) e.nextElement()).setFriendlyErrorMessage(message);
    }

    public FileDownloader getDownloadProcess() {
        return downloadProcess;
    }

    public boolean isAllowingEmailToBeSent() {
        return allowingEmailToBeSent;
    }

    public void setAllowingEmailToBeSent(boolean allowingEmailToBeSent) {
        this.allowingEmailToBeSent = allowingEmailToBeSent;
    }

    public Vector getContextListenerList() {
        return contextListenerList;
    }

    /**
     * Re-enables the panel disabled by handleEvent. pnlNormalGui is null when an immediate install
     * skipped the GUI.
     */
    public void downloadStopped() {
        if (pnlNormalGui != null)
            pnlNormalGui.enable();
    }

    /**
     * Returns the base folder for managed downloads. On Windows it is the part of the prepped
     * user.home before its first '/', plus "/IA_Installers/". On Mac OS it is the found folder
     * (user.home on failure) with a trailing separator and no IA_Installers suffix.
     */
    public String getIALogFileDirectory() {
        String rootDir;
        if (Gestalt.getPlatform().equals(Gestalt.WINDOWS_PLATFORM)) {
            String userDir = System.getProperty("user.home");
            userDir = Util.prepFileName(userDir);
            rootDir = userDir.substring(0, userDir.indexOf('/'));
        } else if (Gestalt.getPlatform().equals(Gestalt.MAC_OS_PLATFORM)) {
            String results = null;
            try {
                notifyOutputDiagnosticMessage("Finding download location for Mac");
                results = Util.prepFileName(MRJFileUtils.findFolder(new MRJOSType("desk")).getPath());
            } catch (FileNotFoundException f) {
                notifyOutputDiagnosticMessage("Error: Unable to find temporary items folder.  Defaulting to /Mac_OS_9/");
                results = System.getProperty("user.home");
                f.printStackTrace();
            } catch (Throwable t) {
                notifyOutputDiagnosticMessage("Exception found");
                results = System.getProperty("user.home");
                t.printStackTrace();
            }
            rootDir = results;
            if (!rootDir.endsWith(File.separator))
                rootDir = rootDir + File.separator;
            notifyOutputDiagnosticMessage("handleEvent: rootDir = '" + rootDir + "'.");
            return rootDir;
        } else {
            rootDir = System.getProperty("user.home");
            // Example: user.home "/home/u/.netscape" gives index 8; cutting to index 7 gives
            // "/home/u", so the result is "/home/u/IA_Installers/".
            int netscapeIdx = rootDir.toLowerCase().lastIndexOf(".netscape");
            if (netscapeIdx >= 0)
                rootDir = rootDir.substring(0, netscapeIdx - 1);
        }
        notifyOutputDiagnosticMessage("handleEvent: rootDir = '" + rootDir + "'.");
        return rootDir + "/IA_Installers/";
    }

    /**
     * A missing or empty "lang" parameter falls back to "en".
     */
    private void initAppletResourceBundle() {
        String lang = getParameter("lang");
        if (lang == null || lang.length() == 0)
            lang = "en";
        AppletResourceBundle.initialize(lang);
    }

    static {
        // Runs at class load, before init, so these keys have default text even when no custom
        // parameter is supplied.
        AppletResourceBundle.setDefaultLocalizedString(WebInstallerApplet.class, OK_BUTTON, "OK");
        AppletResourceBundle.setDefaultLocalizedString(WebInstallerApplet.class, CANCEL_BUTTON, "Cancel");
        AppletResourceBundle.setDefaultLocalizedString(WebInstallerApplet.class, DOWNLOAD_BUTTON, "Download Installer for");
        AppletResourceBundle.setDefaultLocalizedString(WebInstallerApplet.class, INSTALL_BUTTON, "     Start Installer for");
        AppletResourceBundle.setDefaultLocalizedString(WebInstallerApplet.class, VM_CHECKBOX, "Include VM in download");
        AppletResourceBundle.setDefaultLocalizedString(WebInstallerApplet.class, RECOMMENDED_INSTALLER, "Recommended Installation for Your Platform:");
        AppletResourceBundle.setDefaultLocalizedString(WebInstallerApplet.class, NONE_AVAILABLE, "There is no installer available for your platform.");
        AppletResourceBundle.setDefaultLocalizedString(WebInstallerApplet.class, SELECT_FROM_LIST, "Please select an installer to download from the list below.");
        AppletResourceBundle.setDefaultLocalizedString(WebInstallerApplet.class, INSTRUCTIONS, "You can download an installer for another platform from the list below.");
        AppletResourceBundle.setDefaultLocalizedString(WebInstallerApplet.class, FAILURE_UNKNOWN, "The applet has failed for an unknown reason, possibly because of an incompatibility between this applet and your browser.");
    }
}
