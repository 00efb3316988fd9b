package com.ibm.wplc.build.utils;

/**
 * Utility to use the current build platform during assembly and installation.
 */
public class PlatformHelper {
	/** value for all/no particular platform */
   public static final int all    = 0;
	/** value for unix */
	public static final int unix   = 1;
	/** value for wintel */
	public static final int wintel = 2;
	/** value for solaris */
	public static final int solaris= 3;
	/** value for aix */
	public static final int aix    = 4;
	/** vlue for hpux */
	public static final int hpux   = 5;
	/** value for linux */
	public static final int linux  = 6;
	/** value for os400 */
	public static final int os400  = 7;
	/** value for zOS */
	public static final int zOS    = 8;
	/**  value for OS X (base) */
	public static final int mac_osx = 10;
	
	
	
   private static int    _platform;
   private static String _osName = System.getProperty("os.name");	
	
	static {
		// os.name is normalized through the code and back; for example "Windows 10" becomes 2 and
		// then "wintel". Unknown names become all.
		_platform = convertPlatform(_osName);
		_osName   = convertPlatform(_platform);
	}
	
	/**
	 *	Get the platform for this JRE 
	 */
	public static int getPlatform() {
		return _platform;
	}

	/**
	 * Is this platform Linux
	 */
	public static boolean isLinux() {
		return (_platform == PlatformHelper.linux);
	}

	/**
	 * Is this platform Aix
	 */
	public static boolean isAix() {
		return (_platform == PlatformHelper.aix);
	}

	/**
	 * Is this platform Solaris
	 */
	public static boolean isSolaris() {
		return (_platform == PlatformHelper.solaris);
	}

	/**
	 * Is this platform HP-UX
	 */
	public static boolean isHPUX() {
		return (_platform == PlatformHelper.hpux);
	}
	
	/**
	 * Is this platform OSX
	 */
	public static boolean isOSX() {
		return (_platform == PlatformHelper.mac_osx);
	}
	
	/**
	 * Is this platform Mainframe
	 */
	public static boolean isZOS() {
		return (_platform == PlatformHelper.zOS);
	}

	/**
	 * Is this platform Windows
	 */
	public static boolean isWindows() {
		return (_platform == PlatformHelper.wintel);
	} // isWindows

	/**
	 * Is this platform OS400
	 */
	public static boolean isOs400() {
		return (_platform == PlatformHelper.os400);
	}

	/**
	 * Is this some kind of unix platform (Linux, Aix, Solaris, HPUX, z/OS, OSX)
	 */
	public static boolean isUnix() {

		boolean retVal = false;

		// This switch has no default, so an unlisted code leaves retVal false, the same result as
		// the overload.
		switch (_platform) {
			case all:
			case wintel:
			case os400:
				retVal = false;
				break;
			case unix:
			case solaris:
			case aix:
			case hpux:
			case linux:
			case zOS:
			case mac_osx:
				retVal = true;
				break;
		}

		return retVal;

	} // isUnix

/**
 * Is this some kind of unix platform (Linux, Aix, Solaris, HPUX, z/OS, OSX)
 */
	public static boolean isUnix(int platform) {

		boolean retVal = false;

		switch (platform) {
			case all:
			case wintel:
			case os400:
				retVal = false;
				break;
			case unix:
			case solaris:
			case aix:
			case hpux:
			case linux:
			case zOS:
			case mac_osx:
				retVal = true;
				break;
			default :
				retVal = false;
		}

		return retVal;

	} // isUnix

	/** 
	 * convert a text token to an platform ID 
	 *
	 * @return the platform code
	 * @param token string representation of the platform 
	 * ( values are unix,wintel,solaris,aix,hpux,linex,os400,zOS )
	 */
	public static int convertPlatform(String token) {
		int platform;
		
		// Any name beginning with "win", in any case, counts as wintel. Other names need an exact
		// match ignoring case, so "Mac OS X" and "HP-UX" fall to all. A null argument throws
		// NullPointerException.
		if			(token.equalsIgnoreCase("all"))    platform    = PlatformHelper.all;
    else if	(token.equalsIgnoreCase("unix"))   platform    = PlatformHelper.unix;
		else if (token.equalsIgnoreCase("wintel")  ||
		         token.toLowerCase().startsWith("win"))
		                                          platform    = PlatformHelper.wintel;
		
		else if (token.equalsIgnoreCase("solaris") || 
		         token.equalsIgnoreCase("sunos"))
		                                          platform    = PlatformHelper.solaris;
		
		else if (token.equalsIgnoreCase("aix"))    platform    = PlatformHelper.aix;
		else if (token.equalsIgnoreCase("hpux"))   platform    = PlatformHelper.hpux;
		else if (token.equalsIgnoreCase("linux"))  platform    = PlatformHelper.linux;
		else if (token.equalsIgnoreCase("os400") ||
		         token.equalsIgnoreCase("os/400")) platform    = PlatformHelper.os400;
		else if (token.equalsIgnoreCase("z/OS")  ||
		         token.equalsIgnoreCase("OS/390")||
		         token.equalsIgnoreCase("zOS"))    platform    = PlatformHelper.zOS;
		else if (token.equalsIgnoreCase("OSX") ||
		         token.equalsIgnoreCase("OS-X") ||
		         token.equalsIgnoreCase("mac-osx"))    platform = PlatformHelper.mac_osx;
		else platform = PlatformHelper.all;
		return platform;
	}	

	/** 
	 * convert a platform constant to a string
	 *
	 * @return the platform string token
	 * @param code platform code
	 */
	public static String convertPlatform(int code) {
		String platform = "all";
		// Code 9 and other unknown codes keep "all". zOS turns into "z/OS", which
		// convertPlatform(String) accepts back.
		switch (code) {
		   case (PlatformHelper.all)    : platform = "all";     break;
		   case (PlatformHelper.unix)   : platform = "unix";    break;
		   case (PlatformHelper.wintel) : platform = "wintel";  break;
		   case (PlatformHelper.solaris): platform = "solaris"; break;
		   case (PlatformHelper.aix)    : platform = "aix";     break;
		   case (PlatformHelper.hpux)   : platform = "hpux";    break;
		   case (PlatformHelper.linux)  : platform = "linux";   break;
		   case (PlatformHelper.os400)  : platform = "os400";   break;
		   case (PlatformHelper.zOS)    : platform = "z/OS";    break;
		   case (PlatformHelper.mac_osx) : platform = "mac-osx";    break;
		   
		}
		
		return platform;	
	}

};
