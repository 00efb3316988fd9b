package com.ibm.wplc.deploy.utils;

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
		return _platform == 6;
	}
	
	/**
	 * Is the OS AIX
	 * @return
	 */
	public static boolean isAix()
	{
		return _platform == 4;
	}
	
	
	/**
	 * Is the OS Solaris
	 * @return
	 */
	public static boolean isSolaris()
	{
		return _platform == 3;
	}
	
	
	/**
	 * Is the OS HPUX
	 * @return
	 */
	public static boolean isHPUX()
	{
		return _platform == 5;
	}	
	
	/**
	 * Is the OS OSX
	 * @return
	 */
	public static boolean isOSX()
	{
		return _platform == 10;
	}
	/**
	 * Is the OS zOS
	 * @return
	 */
	public static boolean isZOS()
	{
		return _platform == 8;
	}

	/**
	 * Is this an OS Windows
	 * @return
	 */
	public static boolean isWindows() {
		return _platform == 2;
	}
	
	/**
	 * Is this an OS/400
	 * @return
	 */
	public static boolean isOs400() {
		return _platform == 7;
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
		case 0:
		case 2:
		case 7:
			retVal=false;
			break;
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
		case 10:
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
		case 0:
		case 2:
		case 7:
			retVal=false;
			break;
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
		case 10:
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
		int platform = 0;

		if (name.equalsIgnoreCase("all")) {
			platform = 0;
		} else if (name.equalsIgnoreCase("unix")) {
			platform = 1;
		} else if (name.equalsIgnoreCase("wintel") || name.toLowerCase().startsWith("win")) {
			platform = 2;  // if starts with "win", could be any Windows platform.
		} else if (name.equalsIgnoreCase("solaris") || name.equalsIgnoreCase("sunos")) {
			platform = 3;
		} else if (name.equalsIgnoreCase("aix")) {
			platform = 4;
		} else if (name.equalsIgnoreCase("hpux") || name.equalsIgnoreCase("hp-ux")) {
			platform = 5;
		} else if (name.equalsIgnoreCase("linux")) {
			platform = 6;
		} else if (name.equalsIgnoreCase("os400") || name.equalsIgnoreCase("os/400")) {
			platform = 7;
		}
		else if (name.equalsIgnoreCase("z/OS") || name.equalsIgnoreCase("OS/390") || 
			     name.equalsIgnoreCase("zOS")) {
			platform = 8;
		}
		else if (name.equalsIgnoreCase("OSX") || name.equalsIgnoreCase("OS-X") ||
				 name.equalsIgnoreCase("mac-osx") || name.equalsIgnoreCase("Mac OS X")) {
				platform = 10;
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
			case 0:
				platform = "all";
				break;
			case 1:
				platform = "unix";
				break;
			case 2:
				platform = "wintel";
				break;
			case 3:
				platform = "solaris";
				break;
			case 4:
				platform = "aix";
				break;
			case 5:
				platform = "hpux";
				break;
			case 6:
				platform = "linux";
				break;
			case 7:
				platform = "os400";
				break;
			case 8:
				platform = "z/OS";
				break;
			// Falls through to default without changing the result. Unknown ids give "all".
			case 10:
				platform = "mac-osx";			
			default:
				break;
		}

		return platform;
	}
	
	
	
}
