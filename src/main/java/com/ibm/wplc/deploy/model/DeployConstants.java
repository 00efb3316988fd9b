/*
 * Holds the integer codes shared by the deploy model (project types, component types, targets,
 * output types, visibility levels and platforms), plus string names for build properties and
 * component metadata XML. Each group numbers its values from 0, so one int means different things
 * in different groups: 0 is PROJECT_TYPE_JAVA, TARGET_ALL and TYPE_JAR at once, and the field that
 * holds it decides which. ComponentCtxHelper converts project types, targets and output types to
 * and from strings.
 */
package com.ibm.wplc.deploy.model;

/**
 * This class contains a number of constants, primarily
 * for determining project, component and output types, etc.
 */
public class DeployConstants
{
    // project types
    public static final int PROJECT_TYPE_JAVA = 0;
    /**
     * These values are case labels in ComponentCtxHelper.convertProjectType(int), so they must
     * stay compile-time constants and distinct; a duplicate would stop that switch compiling.
     */
    public static final int PROJECT_TYPE_EJB = 1;
    public static final int PROJECT_TYPE_WAR = 2;
    public static final int PROJECT_TYPE_WAR_WITH_STRUTS = 3;
    public static final int PROJECT_TYPE_TEST = 4;
    public static final int PROJECT_TYPE_TEST_WAR = 5;
    public static final int PROJECT_TYPE_TEST_WAR_WITH_STRUTS = 6;
    public static final int PROJECT_TYPE_ECLIPSE_PLUGIN = 7;
    public static final int PROJECT_TYPE_ECLIPSE_FRAGMENT = 8;
    public static final int PROJECT_TYPE_ECLIPSE_FEATURE = 9;
    public static final int PROJECT_TYPE_EAR = 10;
    public static final int PROJECT_TYPE_APP_CLIENT = 11;
    public static final int PROJECT_TYPE_FILESET = 12;
    public static final int PROJECT_TYPE_CUSTOM_ACTION = 13;
    public static final int PROJECT_TYPE_PORTAL_CONFIG = 14;
    public static final int PROJECT_TYPE_WP_MANAGER_CMD = 15;
    public static final int PROJECT_TYPE_MBEAN_CMD = 16;
    public static final int PROJECT_TYPE_PRE_INSTALLED_EAR = 17;
    public static final int PROJECT_TYPE_CUSTOMIZE_APPLICATION = 18;
    
    //component types
    public static final int COMPONENT_TYPE_SOURCE = 0;
    public static final int COMPONENT_TYPE_BINARY = 1;
    

    // target types
    public static final int TARGET_ALL = 0;
    /**
     * Unrecognised or null target text maps to TARGET_ALL, so 0 is also the fallback target.
     */
    public static final int TARGET_DEVELOPMENT = 1;
    public static final int TARGET_PRODUCTION = 2;

    // output types
    public static final int TYPE_JAR = 0;
    /**
     * Codes 1 to 4 and 7 have no string name in ComponentCtxHelper: converting them to text gives
     * "file", and no text converts back to them.
     */
    public static final int TYPE_SCRIPT = 1;    
    public static final int TYPE_PROPERTIES = 2;
    public static final int TYPE_LIBRARY = 3;
    public static final int TYPE_EXECUTABLE = 4;
    public static final int TYPE_FILE = 5;
    public static final int TYPE_DIRECTORY = 6;
    public static final int TYPE_APP_COMP = 7;
    public static final int TYPE_EAR = 8;
    public static final int TYPE_WAR = 9;

    // visibility levels
    public static final int VISIBILITY_PUBLIC = 0;
    public static final int VISIBILITY_PRIVATE = 1;
    public static final int VISIBILITY_EXTERNAL = 2;
    public static final int VISIBILITY_FE_PRIVATE = 3;
    public static final int VISIBILITY_PROTECTED = 4;

    // platform types
    public static final int PLATFORM_ALL = 0;
    public static final int PLATFORM_UNIX = 1;
    public static final int PLATFORM_WINTEL = 2;
    public static final int PLATFORM_SOLARIS = 3;
    public static final int PLATFORM_AIX = 4;
    public static final int PLATFORM_HPUX = 5;
    public static final int PLATFORM_LINUX = 6;
    public static final int PLATFORM_OS400 = 7;
    public static final int PLATFORM_ZOS = 8;
    public static final int PLATFORM_SINGLE = 9;
    public static final int PLATFORM_OSX = 10;

    // build system-level properties
    public static final String CMVC_RELEASE = "CMVC_RELEASE";
    public static final String DIST_FE_ROOT = "DIST_FE_ROOT";
    
    //component metadata xml constants
    public static final String COMPONENT_METADATA_TAG = "component";
    /**
     * Names from the component metadata XML, paired with the output names below.
     */
    public static final String COMPONENT_METADATA_NAME = "name";
    public static final String COMPONENT_METADATA_ORDER = "order";
    public static final String COMPONENT_METADATA_DEPLOYPROPS = "deployProperties";
    public static final String COMPONENT_METADATA_OFFERING = "offering";
    public static final String COMPONENT_METADATA_PROJECTTYPE = "projectType";
    
    //outputs
    public static final String OUTPUT_METADATA_TAG = "output";
    public static final String OUTPUT_METADATA_LOCATION = "location";
    public static final String OUTPUT_METADATA_TYPE = "type";
    public static final String OUTPUT_METADATA_KEY = "key";
}
