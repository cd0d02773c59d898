package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a browser's applet container. It reads a page's applet tag (code, width, height)
 * and its param tags, gives the applet its stub and context (code base: the page's folder), puts
 * it in a Frame that it shows, and calls init() and start(). showDocument prints the URL that a
 * browser would now fetch.
 */
public class AppletHost implements AppletStub, AppletContext {
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", FLAGS);
    private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", FLAGS);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private URL documentBase;
    private URL codeBase;
    private Hashtable<String, String> parameters = new Hashtable<String, String>();
    private Applet applet;
    private boolean active;

    public static void main(String[] args) throws Exception {
        open(args[0]);
    }

    /**
     * Opens a page, given as a path or a URL, and starts its applet.
     */
    public static Applet open(String page) throws Exception {
        URL url;
        try {
            url = new URL(page);
        } catch (MalformedURLException e) {
            url = new File(page).getAbsoluteFile().toURI().toURL();
        }
        AppletHost host = new AppletHost();
        host.documentBase = url;
        host.codeBase = new URL(url, url.getPath().substring(0, url.getPath().lastIndexOf('/') + 1));
        InputStream in = url.openStream();
        String html = new String(in.readAllBytes(), "ISO-8859-1");
        in.close();
        Matcher tag = APPLET.matcher(html);
        if (!tag.find())
            throw new IllegalArgumentException("No applet tag in " + url);
        Hashtable<String, String> attributes = attributes(tag.group(1));
        Matcher param = PARAM.matcher(tag.group(2));
        while (param.find()) {
            Hashtable<String, String> p = attributes(param.group(1));
            if (p.get("name") != null && p.get("value") != null)
                host.parameters.put(p.get("name").toLowerCase(), p.get("value"));
        }
        String code = attributes.get("code").replaceAll("\\.class$", "");
        host.applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        host.applet.setStub(host);
        host.applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")), Integer.parseInt(attributes.get("height"))));

        final Frame frame = new Frame(url.toString());
        frame.add(host.applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
        host.applet.init();
        host.active = true;
        host.applet.start();
        frame.validate();
        return host.applet;
    }

    private static Hashtable<String, String> attributes(String text) {
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            attributes.put(m.group(1).toLowerCase(), value);
        }
        return attributes;
    }

    // AppletStub

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return parameters.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        // Every clip is null here, while a browser's AppletContext loads the clip at the URL.
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        // Null for every name, even for the one hosted applet; a browser's getApplet finds an
        // applet of the page by its name.
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        System.out.println(url);
    }

    public void showDocument(URL url, String target) {
        // The target is ignored; a browser would show the page in the named frame or window.
        showDocument(url);
    }

    public void showStatus(String status) {
        // Empty status text is dropped and the rest goes to standard error, while a browser shows
        // it in its status bar.
        if (status.length() > 0)
            System.err.println("Status: " + status);
    }

    // the applet keeps no streams in its context

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.<String>emptyList().iterator();
    }
}
