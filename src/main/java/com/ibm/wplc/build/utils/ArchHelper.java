package com.ibm.wplc.build.utils;

/**
 * Utility to determine and use the current processor architecure.
 * Note to the user:  The systemArch property is derived from the JDK.
 * The system property is not available on some platforms and the default
 * always returns to ia32.
 */
public class ArchHelper {
	/** value for ia32 */
   public static final int ia32       = 0;
	/** value for ia64 */
	public static final int ia64       = 1;
	/** value for 32bit s390 */
	public static final int s390_32     = 2;
	/** value for 64bit s390 */
	public static final int s390_64     = 3;
	/** vlue for ppc32 */
	public static final int ppc32      = 4;
	/** value for ppc64 */
	public static final int ppc64      = 5;
	/** value for pa-risc1x */
	public static final int pa_risc1x   = 6;
	/** value for pa-risc20 */
	public static final int pa_risc20   = 7;
	/** vlue for pa-risc */
	public static final int pa_risc    = 8;
	/** value for x86-64 Intel Architecture */
   public static final int x86_64    = 9;
	/** value for ia64 32bit */
	public static final int ia64_32    = 10;
	/** value for 32bit sparc */
	public static final int sparc_32   = 11;
	/** value for 64bit sparc */
   public static final int sparc_64   = 12;
	/** value for sparc */
   public static final int sparc      = 13;
	/** value for unspecified */
   public static final int unspecified = 14;
	
   private static int     _arch;
   private static String _osArch = System.getProperty("os.arch");	
	
	static {
		// The raw os.arch value becomes a code and is then turned back into a normalized token;
		// for example "x86" becomes 0 and then "ia32". A missing property makes the class fail to
		// initialize.
		_arch   = convertArch(_osArch);
		_osArch = convertArch(_arch);
	}
	
	/** 
	 * convert a text token to an arch ID 
	 *
	 * @return the architecture code
	 * @param token string representation of the architecture 
	 * ( values are ia32,ia64,s390,ppc,x86_64 )
	 */
	public static int convertArch(String token) {
		int arch;
		
		// Matching ignores case, and any unknown token falls back to ia32 rather than unspecified,
		// so "amd64" maps to 0. A null argument throws NullPointerException.
		if			(token.equalsIgnoreCase("ia32"))    arch = ArchHelper.ia32;
		else if (token.equalsIgnoreCase("x86"))     arch = ArchHelper.ia32;
		else if (token.equalsIgnoreCase("ia64"))    arch = ArchHelper.ia64;
		else if (token.equalsIgnoreCase("ia64_32")) arch = ArchHelper.ia64_32;
		else if (token.equalsIgnoreCase("s390_32")) arch = ArchHelper.s390_32;
		else if (token.equalsIgnoreCase("s390"))    arch = ArchHelper.s390_32;
		else if (token.equalsIgnoreCase("s390_64")) arch = ArchHelper.s390_64;
		else if (token.equalsIgnoreCase("ppc32"))   arch = ArchHelper.ppc32;
		else if (token.equalsIgnoreCase("ppc64"))   arch = ArchHelper.ppc64;
		else if (token.equalsIgnoreCase("pa-risc")) arch = ArchHelper.pa_risc;
		else if (token.equalsIgnoreCase("pa-risc1x")) arch = ArchHelper.pa_risc1x;
		else if (token.equalsIgnoreCase("pa-risc20")) arch = ArchHelper.pa_risc20;
		else if (token.equalsIgnoreCase("x86_64"))  arch = ArchHelper.x86_64;
		else if (token.equalsIgnoreCase("opteron")) arch = ArchHelper.x86_64;
		else if (token.equalsIgnoreCase("sparc"))   arch = ArchHelper.sparc;
		else if (token.equalsIgnoreCase("sparc_32"))arch = ArchHelper.sparc_32;
		else if (token.equalsIgnoreCase("sparc_64"))arch = ArchHelper.sparc_64;
		else arch = ArchHelper.ia32;
		
		return arch;
	}	
	
	
	/** 
	 * convert a arch ID to a text token
	 * 
	 * @return string representation of the architecture 
	 * ( values are ia32,ia64,s390,ppc,x86_64 )
	 * 
	 * @param code architecure code
	 */
	public static String convertArch(int code) {
		// Codes outside 0..14 fall through the switch and keep this "ia32" default.
		String arch = "ia32";
		switch (code) {
		   case (ArchHelper.ia32)       : arch = "ia32";         break;
		   case (ArchHelper.ia64)       : arch = "ia64";         break;
		   case (ArchHelper.ia64_32)    : arch = "ia64_32";      break;
		   case (ArchHelper.s390_32)    : arch = "s390_32";      break;
		   case (ArchHelper.s390_64)    : arch = "s390_64";      break;
		   case (ArchHelper.ppc32)      : arch = "ppc32";        break;
		   case (ArchHelper.ppc64)      : arch = "ppc64";        break;
		   case (ArchHelper.pa_risc)    : arch = "pa-risc";      break;
		   case (ArchHelper.pa_risc1x)  : arch = "pa-risc1x";    break;
		   case (ArchHelper.pa_risc20)  : arch = "pa-risc20";    break;
		   case (ArchHelper.x86_64)     : arch = "x86_64";       break;
		   case (ArchHelper.sparc)      : arch = "sparc";        break;
		   case (ArchHelper.sparc_32)   : arch = "sparc_32";      break;
		   case (ArchHelper.sparc_64)   : arch = "sparc_64";      break;
		   // Only here can "unspecified" come out, because convertArch(String) never yields code
		   // 14.
		   case (ArchHelper.unspecified): arch = "unspecified";  break;

		}
		
		return arch;	
	}

}
