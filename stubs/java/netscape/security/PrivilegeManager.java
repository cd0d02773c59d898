package netscape.security;

/**
 * Stand-in for the Netscape browser's privilege API: it grants every privilege asked for, as a
 * browser that trusts the applet does.
 */
public class PrivilegeManager {
    private static final PrivilegeManager manager = new PrivilegeManager();

    public static PrivilegeManager getPrivilegeManager() {
        return manager;
    }

    /**
     * Never prompts or throws, where the browser may refuse by throwing.
     */
    public static void enablePrivilege(String privilege) {
    }
}
