package com.zerog.ia.download.utility;

import com.zerog.ia.download.utility.nativelib.unix.Environment;

import java.io.File;
import java.util.StringTokenizer;

import netscape.security.PrivilegeManager;

/**
 * Implements some machinery for determining what platform we are running on and
 * what virtual machine is being used.
 */
public class Gestalt
{

	public static String NETSCAPE_VM = "netscape";

	public static String MICROSOFT_VM = "microsoft";

	public static String SUN_VM = "sun";

	public static String APPLE_VM = "apple";

	public static String IBM_VM = "ibm";

	public static String WINDOWS_PLATFORM = "windows";

	public static String MAC_OS_PLATFORM = "mac os";

	public static String MAC_OS_X_PLATFORM = "mac os x";

	public static String SOLARIS_PLATFORM = "solaris";

	public static String HPUX_PLATFORM = "hp-ux";

	public static String LINUX_PLATFORM = "linux";

	public static String DGUX_PLATFORM = "dg-ux";

	public static String IRIX_PLATFORM = "irix";

	public static String AIX_PLATFORM = "aix";

	public static String OS2_PLATFORM = "os/2";

	public static String NETSCAPE_FILE_ACCESS = "UniversalFileAccess";

	public static String NETSCAPE_EXEC_ACCESS = "UniversalExecAccess";

	public static String NETSCAPE_PROPERTY_READ =
		"UniversalPropertyRead";

	private static String vmVendor;

	private static String platform;

	private static String vmVersion;

	private static String mrjVersion;

	private static boolean determinedAbleToCreateFiles = false;

	private static boolean determinedAbleToExecuteFiles = false;

	private static boolean determinedAbleToReadSystemProperties = false;
	
	private static boolean ableToCreateFiles = false;

	private static boolean ableToExecuteFiles = false;

	private static boolean ableToReadSystemProperties = false;

	private static boolean ableToBeSuperUser = false;

	private static boolean pathChecked;

	private static boolean checkPathResult;

	/**
	 * On a Netscape VM, probe all three privileges once at class load so the cached answers exist
	 * before any caller asks. This block runs after the field initializers above, so its results
	 * are not reset.
	 */
	static
	{
		if (isNetscapeSecurityModelAvailable())
		{
			isAbleToExecuteFiles();
			isAbleToCreateFiles();
			isAbleToReadSystemProperties();
		}
		pathChecked = false;
		checkPathResult = false;
	}

	/**
	 * Returns the vendor of the virtual machine.
	 */
	public static String getVMVendor()
	{
		// The result is cached on the first call. The order of tests matters: a vendor string
		// containing both "netscape" and "sun" maps to NETSCAPE_VM. Any vendor containing "java"
		// maps to SUN_VM. A vendor that matches nothing is kept as its lowercased text.
		if (vmVendor == null)
		{
			String vendorName = System.getProperty("java.vendor").toLowerCase();
			if (vendorName.indexOf("netscape") >= 0)
			{
				vmVendor = NETSCAPE_VM;
			}
			else
			{
				if (vendorName.indexOf("microsoft") >= 0)
				{
					vmVendor = MICROSOFT_VM;
				}
				else
				{
					if (vendorName.indexOf("sun") >= 0 || vendorName.indexOf("java") >= 0)
					{
						vmVendor = SUN_VM;
					}
					else
					{
						if (vendorName.indexOf("apple") >= 0 || vendorName.indexOf("mac") >= 0)
						{
							vmVendor = APPLE_VM;
						}
						else
						{
							if (vendorName.indexOf("ibm") >= 0)
							{
								vmVendor = IBM_VM;
							}
							else
							{
								vmVendor = vendorName.toLowerCase();
							}
						}
					}
				}
			}
		}
		return vmVendor;
	}

	/**
	 * Returns the version of the virtual machine.
	 */
	public static String getVMVersion()
	{
		if (vmVersion == null)
		{
			// This is kept as the lowercased java.version text and compared elsewhere by exact
			// string, for example "1.1.4".
			vmVersion = System.getProperty("java.version").toLowerCase();
		}
		return vmVersion;
	}

	/**
	 * Returns the MRJ version of the virtual machine.
	 */
	public static String getMRJVersion()
	{
		if (mrjVersion == null)
		{
			// This is read only by isSupportedVM, and only on MAC_OS_X_PLATFORM.
			mrjVersion = System.getProperty("mrj.version").toLowerCase();
		}
		return mrjVersion;
	}

	/**
	 * Returns the platform that the JVM is running on.
	 */
	public static String getPlatform()
	{
		if (platform == null)
		{
			// The order of tests matters because "win" is tested first. For a Mac name, any "x"
			// selects Mac OS X: "Mac OS X" gives "mac os x" and "Mac OS" gives "mac os". "SunOS"
			// gives SOLARIS_PLATFORM. IRIX, DG-UX and OS/2 are never assigned here. They match
			// their constants only when the lowercased os.name equals them exactly.
			String osName = System.getProperty("os.name").toLowerCase();
			if (osName.indexOf("win") != -1)
			{
				platform = WINDOWS_PLATFORM;
			}
			else
			{
				if (osName.indexOf("apple") != -1 || osName.indexOf("mac") != -1)
				{
					if (osName.indexOf("x") != -1)
					{
						platform = MAC_OS_X_PLATFORM;
					}
					else
					{
						platform = MAC_OS_PLATFORM;
					}
				}
				else
				{
					if (osName.indexOf("sun") != -1 || osName.indexOf("solaris") != -1)
					{
						platform = SOLARIS_PLATFORM;
					}
					else
					{
						if (osName.indexOf("linux") != -1)
						{
							platform = LINUX_PLATFORM;
						}
						else
						{
							if (osName.indexOf("hp") != -1)
							{
								platform = HPUX_PLATFORM;
							}
							else
							{
								if (osName.indexOf("aix") != -1)
								{
									platform = AIX_PLATFORM;
								}
								else
								{
									platform = osName.toLowerCase();
								}
							}
						}
					}
				}
			}
		}
		return platform;
	}

	/**
	 * @return boolean if we're running unix
	 */
	public static boolean isThisPlatformUnix()
	{
		if (getPlatform().equals(SOLARIS_PLATFORM))
		{
			return true;
		}
		if (getPlatform().equals(HPUX_PLATFORM))
		{
			return true;
		}
		if (getPlatform().equals(LINUX_PLATFORM))
		{
			return true;
		}
		if (getPlatform().equals(IRIX_PLATFORM))
		{
			return true;
		}
		if (getPlatform().equals(AIX_PLATFORM))
		{
			return true;
		}
		if (getPlatform().equals(DGUX_PLATFORM))
		{
			return true;
		}
		if (getPlatform().equals(MAC_OS_X_PLATFORM))
		{
			return true;
		}
		// An unrecognised os.name counts as Unix only if its lowercased text contains "unix".
		if (getPlatform().indexOf("unix") >= 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * There are certain VMs that have known bugs and certain combinations of
	 * VM/OS that cannot be used for installation or web downloads. This method
	 * returns true if we're using a good VM.
	 */
	public static boolean isSupportedVM()
	{
		// Microsoft 1.1.4 on Mac OS
		if (getPlatform().equals(MAC_OS_PLATFORM))
		{
			// Versions are matched exactly, so "1.1.4" is rejected but "1.1.4a" passes.
			if (getVMVendor().equals(MICROSOFT_VM) && getVMVersion().equals("1.1.4"))
			{
				return false;
			}
		}
		// Netscape 1.02 on Solaris
		else if (getPlatform().equals(SOLARIS_PLATFORM))
		{
			if (getVMVendor().equals(NETSCAPE_VM) && getVMVersion().equals("1.02"))
			{
				return false;
			}
		}
		// JVM 1.1.6 on OS/2
		else if (getPlatform().equals(OS2_PLATFORM))
		{
			if (getVMVendor().equals(IBM_VM) && getVMVersion().equals("1.1.6"))
			{
				return false;
			}
		}
		// MRJ 3.0 on Mac OS X
		else if(getPlatform().equals(MAC_OS_X_PLATFORM))
		{
		    if (getMRJVersion().equals("3.0"))
		    {
		        return false;
		    }
		}
		
		return true;
	}

	/**
	 * We only know how to use the Netscape security model on the
	 * Windows and Unix platforms.
	 */
	public static boolean isNetscapeSecurityModelAvailable()
	{
		// This is true for a Netscape VM on every platform except classic Mac OS. It is false for
		// all other vendors.
		if (getVMVendor().equals(NETSCAPE_VM))
		{
			if (getPlatform().equals(MAC_OS_PLATFORM))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Alert!  If you modify this logic then you should first scan through the code
	 * and see if someone is already relying on this logic.  Merely for convenience/laziness
	 * you should not define a new method and modify that one or more times in your
	 * code and then clear those flags at a later time.  Use specific methods, like
	 * isAbleToCreateFiles or isAbleToExecuteFiles when you absolutely have to.
	 */
	public static boolean vmCanSupportUnsecureActivities()
	{
		// Microsoft qualifies only on Windows, Netscape only on Windows or Solaris, and Apple on
		// either Mac platform. Every other vendor, Sun included, gets false.
		if (getVMVendor().equals(MICROSOFT_VM))
		{
			if (getPlatform().equals(WINDOWS_PLATFORM))
			{
				return true;
			}
		}
		else if (getVMVendor().equals(NETSCAPE_VM))
		{
			if (getPlatform().equals(WINDOWS_PLATFORM))
			{
				return true;
			}
			else if (getPlatform().equals(SOLARIS_PLATFORM))
			{
				return true;
			}
		}
		else if (getVMVendor().equals(APPLE_VM))
		{
			return getPlatform().equals(MAC_OS_PLATFORM) || getPlatform().equals(MAC_OS_X_PLATFORM);
		}
		return false;
	}


	public static boolean isAbleToReadSystemProperties()
	{   
		// The answer is computed once and cached, even when it is false.
		if (!determinedAbleToReadSystemProperties)
		{
			if (isNetscapeSecurityModelAvailable()) {
				try
				{
					PrivilegeManager.enablePrivilege("UniversalPropertyAccess");
					ableToReadSystemProperties = true;
				}
				catch (Exception e)
				{
					ableToReadSystemProperties = false;
				}
			} else {
				if (getVMVendor().equals(MICROSOFT_VM) || getVMVendor().equals(APPLE_VM)) {
					try
					{
						// This is a probe: a security refusal throws, and the catch records false.
						// Vendors other than Netscape, Microsoft and Apple stay false.
						System.getProperty("user.home");
						ableToReadSystemProperties = true;
					} catch (Throwable t) {
						ableToReadSystemProperties = false;
					}
				}
			}
			determinedAbleToReadSystemProperties = true;
		}
		return ableToReadSystemProperties;
	}



	/**
	 * returns boolean of whether the VM thinks we can send email
	 * this basically returns false if we're netscape
	 * @return false on a Netscape VM, true otherwise
	 */
	public static boolean isAbleToSendEmail()
	{
		// Reference comparison holds because getVMVendor stores the NETSCAPE_VM object itself
		// whenever the vendor mentions "netscape".
		if (getVMVendor() == Gestalt.NETSCAPE_VM)
			return false;
		else
			return true;
	}

	public static boolean checkPathForVM()
	{
		// on Mac OS X the PATH is not searched
		if(getPlatform() == MAC_OS_X_PLATFORM) {
			pathChecked = true;
			checkPathResult = true;
		}
		
		// The PATH search runs at most once per class load. Any early exit leaves pathChecked set,
		// so later calls return the cached false. Platforms that are neither Unix nor Mac OS X
		// always get false.
		if (!pathChecked && isThisPlatformUnix())
		{
			pathChecked = true;
			// Throwable is caught, so any error, including a refused privilege, ends the check
			// with false.
			try
			{
				PrivilegeManager manager = PrivilegeManager.getPrivilegeManager();
				manager.enablePrivilege(NETSCAPE_FILE_ACCESS);
			}
			catch (Throwable a)
			{
				System.err.println("Not permitted to access system files:\n   " + a);
				checkPathResult = false;
				return checkPathResult;
			}
			try
			{
				PrivilegeManager manager = PrivilegeManager.getPrivilegeManager();
				manager.enablePrivilege(NETSCAPE_EXEC_ACCESS);
			}
			catch (Throwable a)
			{
				System.err.println("Not permitted to exec files:\n   " + a);
				checkPathResult = false;
				return checkPathResult;
			}
			String path = null;
			try
			{
				path = Environment.getInstance().getValue("PATH");
			}
			catch (Throwable a)
			{
				System.err.println("Unable to verify system PATH:\n   " + a);
				checkPathResult = false;
				return checkPathResult;
			}
			if (path == null || path.trim().equals(""))
			{
				return false;
			}
			System.err.println("PATH = " + path);
			// For example, PATH "/usr/bin:/opt/jdk/bin" checks /usr/bin/jre and /usr/bin/java
			// first. The loop stops at the first directory holding either entry.
			StringTokenizer stPath = new StringTokenizer(path, ":");
			while (!checkPathResult && stPath.hasMoreTokens())
			{
				String pathString = stPath.nextToken();
				File jreFile = new File(pathString, "jre");
				File javaFile = new File(pathString, "java");
				if (jreFile.exists() || javaFile.exists())
				{
					System.err.println("Java has been found on the system PATH");
					checkPathResult = true;
				}
			}
			if (!checkPathResult)
				System.err.println("Java could not be found on the system PATH");
		}
		return checkPathResult;
	}


	/**
	 * Netscape's VMs on Unix require an enablePrivilege call to
	 * create files.  Check that now.
	 */
	public static boolean isAbleToCreateFiles()
	{
		if (!determinedAbleToCreateFiles)
		{
			if (isNetscapeSecurityModelAvailable()) {
				try
				{
					PrivilegeManager.enablePrivilege(NETSCAPE_FILE_ACCESS);
					ableToCreateFiles = true;
				}
				catch (Exception e)
				{
					ableToCreateFiles = false;
				}
			} else {
				// On Microsoft and Apple VMs, being able to read user.home is taken as permission
				// to create files. Other non-Netscape vendors stay false.
				if (getVMVendor().equals(MICROSOFT_VM) || getVMVendor().equals(APPLE_VM)) {
					try
					{
						System.getProperty("user.home");
						ableToCreateFiles = true;
					} catch (Throwable t) {
						ableToCreateFiles = false;
					}
				}
			}
			determinedAbleToCreateFiles = true;
		}
		return ableToCreateFiles;
	}

	public static boolean isAbleToExecuteFiles()
	{
		if (!determinedAbleToExecuteFiles)
		{
			if (isNetscapeSecurityModelAvailable()) {
				try
				{
					PrivilegeManager.enablePrivilege(NETSCAPE_EXEC_ACCESS);
					ableToExecuteFiles = true;
				}
				catch (Exception e)
				{
					ableToExecuteFiles = false;
				}
			} else {
				if (getVMVendor().equals(MICROSOFT_VM) || getVMVendor().equals(APPLE_VM)) {
					try
					{
						System.getProperty("user.home");
						ableToExecuteFiles = true;
					} catch (Throwable t) {
						ableToExecuteFiles = false;
					}
				} else {
					// Sun VMs are granted execution without any probe.
					if (getVMVendor().equals(SUN_VM)) {
						ableToExecuteFiles = true;
					}
				}
			}
			determinedAbleToExecuteFiles = true;
		}
		return ableToExecuteFiles;
	}
}
