package com.ibm.wplc.deploy.utils;

import com.ibm.wplc.deploy.model.DeployConstants;

/**
 * Platform ids: 0 all, 1 unix, 2 wintel, 3 solaris, 4 aix, 5 hpux,
 * 6 linux, 7 os400, 8 z/OS, 10 mac-osx.
 */
public class DeployPlatformHelper {

	private static int _platform;
	private static String _osName;
	
		
	static {
		_osName = System.getProperty("os.name");
		// os.name is mapped to an id and back, so _osName holds the canonical name. For example,
		// "Windows XP" becomes 2 and then "wintel".
		_platform = DeployPlatformHelper.convertPlatform(_osName);
		_osName = convertPlatform(_platform);
	}
	
	/**
	 * Returns the platform of this system
	 * @return
	 */
	public static int getPlatform()
	{
		return _platform;
	}
	
		
	/**
	 * Is the OS Linux
	 * @return
	 */
	public static boolean isLinux()
	{
		return _platform == DeployConstants.PLATFORM_LINUX;
	}
	
	/**
	 * Is the OS AIX
	 * @return
	 */
	public static boolean isAix()
	{
		return _platform == DeployConstants.PLATFORM_AIX;
	}
	
	
	/**
	 * Is the OS Solaris
	 * @return
	 */
	public static boolean isSolaris()
	{
		return _platform == DeployConstants.PLATFORM_SOLARIS;
	}
	
	
	/**
	 * Is the OS HPUX
	 * @return
	 */
	public static boolean isHPUX()
	{
		return _platform == DeployConstants.PLATFORM_HPUX;
	}	
	
	/**
	 * Is the OS OSX
	 * @return
	 */
	public static boolean isOSX()
	{
		return _platform == DeployConstants.PLATFORM_OSX;
	}
	/**
	 * Is the OS zOS
	 * @return
	 */
	public static boolean isZOS()
	{
		return _platform == DeployConstants.PLATFORM_ZOS;
	}

	/**
	 * Is this an OS Windows
	 * @return
	 */
	public static boolean isWindows() {
		return _platform == DeployConstants.PLATFORM_WINTEL;
	}
	
	/**
	 * Is this an OS/400
	 * @return
	 */
	public static boolean isOs400() {
		return _platform == DeployConstants.PLATFORM_OS400;
	}
	
	/**
	 * Is this a Unix OS
	 * @return
	 */
	public static boolean isUnix()
	{
		boolean retVal = false;
		
		// Ids 0, 2 and 7 and any unknown id give false. Mac OS X counts as Unix.
		switch(_platform)
		{
		case DeployConstants.PLATFORM_ALL:
		case DeployConstants.PLATFORM_WINTEL:
		case DeployConstants.PLATFORM_OS400:
			retVal=false;
			break;
		case DeployConstants.PLATFORM_UNIX:
		case DeployConstants.PLATFORM_SOLARIS:
		case DeployConstants.PLATFORM_AIX:
		case DeployConstants.PLATFORM_HPUX:
		case DeployConstants.PLATFORM_LINUX:
		case DeployConstants.PLATFORM_ZOS:
		case DeployConstants.PLATFORM_OSX:
			retVal=true;
			break;
		}
		
		
		return retVal;
	}
	
	/**
	 * Is the specified OS a Unix OS
	 * @param platform The platform id to check.
	 * @return
	 */
	public static boolean isUnix(int platform)
	{
		boolean retVal = false;
		
		switch(platform)
		{
		case DeployConstants.PLATFORM_ALL:
		case DeployConstants.PLATFORM_WINTEL:
		case DeployConstants.PLATFORM_OS400:
			retVal=false;
			break;
		case DeployConstants.PLATFORM_UNIX:
		case DeployConstants.PLATFORM_SOLARIS:
		case DeployConstants.PLATFORM_AIX:
		case DeployConstants.PLATFORM_HPUX:
		case DeployConstants.PLATFORM_LINUX:
		case DeployConstants.PLATFORM_ZOS:
		case DeployConstants.PLATFORM_OSX:
			retVal=true;
			break;
		default:
			retVal = false;
			break;
		}
		
		
		return retVal;
	}	
	
	
	/**
	 * Converts a platform string to the corresponding mapping.
	 * @param name The platform name.
	 * @return The mapping int.
	 */
	public static int convertPlatform(String name) {
		// Unmatched names fall back to 0 ("all"). Throws NullPointerException when name is null.
		int platform = DeployConstants.PLATFORM_ALL;

		if (name.equalsIgnoreCase("all")) {
			platform = DeployConstants.PLATFORM_ALL;
		} else if (name.equalsIgnoreCase("unix")) {
			platform = DeployConstants.PLATFORM_UNIX;
		} else if (name.equalsIgnoreCase("wintel") || name.toLowerCase().startsWith("win")) {
			platform = DeployConstants.PLATFORM_WINTEL;  // if starts with "win", could be any Windows platform.
		} else if (name.equalsIgnoreCase("solaris") || name.equalsIgnoreCase("sunos")) {
			platform = DeployConstants.PLATFORM_SOLARIS;
		} else if (name.equalsIgnoreCase("aix")) {
			platform = DeployConstants.PLATFORM_AIX;
		} else if (name.equalsIgnoreCase("hpux") || name.equalsIgnoreCase("hp-ux")) {
			platform = DeployConstants.PLATFORM_HPUX;
		} else if (name.equalsIgnoreCase("linux")) {
			platform = DeployConstants.PLATFORM_LINUX;
		} else if (name.equalsIgnoreCase("os400") || name.equalsIgnoreCase("os/400")) {
			platform = DeployConstants.PLATFORM_OS400;
		}
		else if (name.equalsIgnoreCase("z/OS") || name.equalsIgnoreCase("OS/390") || 
			     name.equalsIgnoreCase("zOS")) {
			platform = DeployConstants.PLATFORM_ZOS;
		}
		else if (name.equalsIgnoreCase("OSX") || name.equalsIgnoreCase("OS-X") ||
				 name.equalsIgnoreCase("mac-osx") || name.equalsIgnoreCase("Mac OS X")) {
				platform = DeployConstants.PLATFORM_OSX;
		}		

		return platform;
	}
	
	/**
	 * Converts an OS constant to its corresponding string representation.
	 * @param platformId The platform ID.
	 * @return The string representation.
	 */		
	public static String convertPlatform(int platformId) {
		String platform = "all";

		switch (platformId) {
			case DeployConstants.PLATFORM_ALL:
				platform = "all";
				break;
			case DeployConstants.PLATFORM_UNIX:
				platform = "unix";
				break;
			case DeployConstants.PLATFORM_WINTEL:
				platform = "wintel";
				break;
			case DeployConstants.PLATFORM_SOLARIS:
				platform = "solaris";
				break;
			case DeployConstants.PLATFORM_AIX:
				platform = "aix";
				break;
			case DeployConstants.PLATFORM_HPUX:
				platform = "hpux";
				break;
			case DeployConstants.PLATFORM_LINUX:
				platform = "linux";
				break;
			case DeployConstants.PLATFORM_OS400:
				platform = "os400";
				break;
			case DeployConstants.PLATFORM_ZOS:
				platform = "z/OS";
				break;
			// Falls through to default without changing the result. Unknown ids give "all".
			case DeployConstants.PLATFORM_OSX:
				platform = "mac-osx";			
			default:
				break;
		}

		return platform;
	}
	
	
	
}
