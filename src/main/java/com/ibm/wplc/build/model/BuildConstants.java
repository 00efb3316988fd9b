/*
 * Holds the build model's shared int codes and string property keys as public static final fields,
 * with nothing to create or call. Each int group numbers its members from 0 upward without gaps,
 * so the same value appears in several groups (0 is both a project type and a platform), and a
 * code means something only together with the group it came from. The string fields are keys and
 * tokens read by other classes. Being compile-time constants, they are inlined into the code that
 * reads them, so changing a value means rebuilding those callers too.
 */
package com.ibm.wplc.build.model;

/**
 * Only static constants are declared, so the class is used by qualified name and never needs an
 * instance.
 */
public class BuildConstants
{
  // --Project Types
  public static final int PROJECT_TYPE_JAVA                = 0;
  public static final int PROJECT_TYPE_EJB                 = 1;
  public static final int PROJECT_TYPE_WAR                 = 2;
  public static final int PROJECT_TYPE_WAR_WITH_STRUTS     = 3;
  public static final int PROJECT_TYPE_TEST                = 4;
  public static final int PROJECT_TYPE_TEST_WAR            = 5;
  public static final int PROJECT_TYPE_TEST_WAR_WITH_STRUTS= 6;
  public static final int PROJECT_TYPE_ECLIPSE_PLUGIN      = 7;
  public static final int PROJECT_TYPE_ECLIPSE_FRAGMENT    = 8;
  public static final int PROJECT_TYPE_ECLIPSE_FEATURE     = 9;
  public static final int PROJECT_TYPE_EAR                 = 10;
  public static final int PROJECT_TYPE_APP_CLIENT          = 11;
  public static final int PROJECT_TYPE_FILESET             = 12;
  public static final int PROJECT_TYPE_CUSTOM_ACTION       = 13;
  public static final int PROJECT_TYPE_PORTAL_CONFIG       = 14;
  public static final int PROJECT_TYPE_WP_MANAGER_CMD      = 15;
  public static final int PROJECT_TYPE_MBEAN_CMD           = 16;
  public static final int PROJECT_TYPE_PRE_INSTALLED_EAR   = 17;
  /**
   * This type takes 18, after the pre-installed EAR, rather than sitting next to the other WAR
   * types. Anything stored or compared by number must use these exact values, not their place in
   * the list.
   */
  public static final int PROJECT_TYPE_WAR_WITH_JWL        = 18;
  
  // --Component Types
  public static final int COMPONENT_TYPE_SOURCE     = 0;
  public static final int COMPONENT_TYPE_BINARY     = 1;
  
  // --Deploy Locations
  public static final int TARGET_ALL         = 0;
  public static final int TARGET_DEVELOPMENT = 1;
  public static final int TARGET_PRODUCTION  = 2;

  // --Asset Types
  public final static int TYPE_JAR         = 0;
  public final static int TYPE_SCRIPT      = 1;
  public final static int TYPE_PROPERTIES  = 2;
  public final static int TYPE_LIBRARY     = 3;
  public final static int TYPE_EXECUTABLE  = 4;
  public final static int TYPE_FILE        = 5;
  public final static int TYPE_DIRECTORY   = 6;
  public final static int TYPE_APP_COMP    = 7;
  public final static int TYPE_EAR         = 8;
  public final static int TYPE_WAR         = 9;
  
  // --Accessibility
  public final static int VISIBILITY_PUBLIC      = 0;
  public final static int VISIBILITY_PRIVATE     = 1;
  public final static int VISIBILITY_EXTERNAL    = 2;
  public final static int VISIBILITY_FE_PRIVATE  = 3;
  public final static int VISIBILITY_PROTECTED   = 4;
  
  // --Platforms
  public final static int PLATFORM_ALL       = 0;
  public final static int PLATFORM_UNIX      = 1;
  public final static int PLATFORM_WINTEL    = 2;
  public final static int PLATFORM_SOLARIS   = 3;
  public final static int PLATFORM_AIX       = 4;
  public final static int PLATFORM_HPUX      = 5;
  public final static int PLATFORM_LINUX     = 6;
  public final static int PLATFORM_OS400     = 7;
  public final static int PLATFORM_ZOS       = 8;
  public final static int PLATFORM_SINGLE    = 9;
  public final static int PLATFORM_OSX       = 10;

  // --Architecture
  public final static int ARCH_IA32         = 0;
  public final static int ARCH_IA64         = 1;
  public final static int ARCH_S390_32      = 2;
  public final static int ARCH_S390_64      = 3;
  public final static int ARCH_PPC32        = 4;
  public final static int ARCH_PPC64        = 5;
  public final static int ARCH_PA_RISC1X      = 6;
  public final static int ARCH_PA_RISC20      = 7;
  public final static int ARCH_PA_RISC        = 8;
  public final static int ARCH_X86_64       = 9;
  public final static int ARCH_IA64_32      = 10;
  public final static int ARCH_SPARC_32     = 11;
  public final static int ARCH_SPARC_64     = 12;
  public final static int ARCH_SPARC        = 13;
  /**
   * Unspecified is the last value, not 0, so an int architecture field left at its default reads
   * as ARCH_IA32, not as unspecified.
   */
  public final static int ARCH_UNSPECIFIED  = 14;
  
  //-- Properties
  public static final String PROP_COMPONENT_NAME            = "component.name";
  public static final String PROP_COMPONENT_SPEC_VERSION    = "component.version.spec";
  public static final String PROP_COMPONENT_BUILD_VERSION   = "component.version.build";
  public static final String PROP_COMPONENT_TYPE            = "component.type";
  public static final String PROP_COMPONENT_DESCRIPTION     = "component.description";
  public static final String PROP_RECURSE_CLASSPATH         = "recurse.classpath";
  public static final String PROP_BUILD_LEVEL               = "build.level";
  public static final String PROP_RELEASE_NAME              = "release.name";
  
  // -- Component Properties
  public static final String PROP_ROOT = "wsbld";
  public static final String DIST_FE_ROOT = "DIST_FE_ROOT";
  public static final String DWNLD_BLD_LABEL = "DOWNLOAD_BUILD_LABEL";
  public static final String CFB_PROP = "component.fails.build";
  public static final String COMP_DEP_CHECKERS = "component.dependency.checkers";
  public static final String SHAD_ROOT = "shadow.root";
  public static final String DIR_FUNCTION_GROUPS = "funcgroups";
  public static final String PROP_ALT_FE_CONTAINERS = "alt.fe.containers";
  public static final String CMVC_RELEASE = "CMVC_RELEASE";
  
  // -- Build Levels
  public static final String ACTIVE_TOKEN = "active";
  /**
   * The numbering starts at 0, so an unassigned int level means last committed.
   */
  public static final int BUILD_LEVEL_LAST_COMMITTED = 0;
  public static final int BUILD_LEVEL_LAST_GOOD_COMMITTED = 1;
  public static final int BUILD_LEVEL_LAST_GOOD = 2;
  public static final int BUILD_LEVEL_LAST = 3;
  public static final int BUILD_LEVEL_SPECIFIED = 4;
  
  // -- Output Types
  public static final int FE_OUTPUT_TYPE_INSTALL_IMAGE = 0;
  public static final int FE_OUTPUT_TYPE_INFOCENTER    = 1;
  public static final int FE_OUTPUT_TYPE_JAVADOC       = 2;
  public static final int FE_OUTPUT_TYPE_HELP          = 3;
  public static final int FE_OUTPUT_TYPE_SPX_COMMON_COMPONENT = 4;
  public static final int FE_OUTPUT_TYPE_SPX_ASSEMBLY  = 5;
  public static final int FE_OUTPUT_TYPE_SPX_OFFERING  = 6;
  
  // -- Output Quality Ratings
  public static final int FE_FITNESS_QUALITY_GOOD = 0;
  public static final int FE_FITNESS_QUALITY_BAD = 1;
  public static final int FE_FITNESS_QUALITY_UNKNOWN = 2;
  
  //-- Additional Properties
  public static final String PROP_OFFERING_TARGET = "offering-target";
  public static final String PROP_IGNORE_OUTPUT_VISIBILITY = "ignoreOutputVisibility";
  
}
