/*
 * Holds one output of a component and turns the text forms of its type and visibility into integer
 * codes from BuildConstants. The constructor takes every attribute of the element but keeps only
 * type, visibility, location, preferred install location and key. Type and visibility pass through
 * convertType and convertVisibility on the way in, so the getters return codes, not text. The
 * static converters can also be called on their own, and convertPlatform goes the other way, from
 * a platform code back to a name.
 */
package com.ibm.wplc.build.model;

/**
 * Class to model an &lt;output&gt; element of a component.xml.
 */
public class OutputInfo
{
    /**
     * Holds the code from convertType, so any unrecognised type text, null included, is stored as
     * TYPE_FILE.
     */
    protected int _type;
    protected int _visibility;
    protected String _location;
    protected String _preferredInstallLocation;
    protected String _key;

    /**
     * Takes the attribute values of the &lt;output&gt; element as written. Only the values that
     * the build and deploy code read are kept.
     */
    public OutputInfo(String type, String visibility, String platform,
        String excludePlatforms, String preserveSymlinks, String preserveFilePermissions,
        String arch, String location, String preferredInstallLocation,
        String preserveFilePermissions2, String convertToCodepage, String key, String excludes)
    {
        // The other parameters, such as platform, arch and excludes, are accepted but not stored,
        // so no getter returns them.
        _type = convertType(type);
        _visibility = convertVisibility(visibility);
        _location = location;
        _preferredInstallLocation = preferredInstallLocation;
        _key = key;
    }

    public int getType()
    {
        return _type;
    }

    public int getVisibility()
    {
        return _visibility;
    }

    public String getLocation()
    {
        return _location;
    }

    public String getPreferredInstallLocation()
    {
        return _preferredInstallLocation;
    }

    public String getKey()
    {
        return _key;
    }

    /**
     * Converts an output or dependency type name to its BuildConstants code. An unknown or
     * missing name is a file.
     */
    public static int convertType(String type)
    {
        // This is the result when no branch matches. A null type gives TYPE_FILE without throwing,
        // because equalsIgnoreCase called on a literal returns false for null.
        int toReturn = BuildConstants.TYPE_FILE;
        if ("jar".equalsIgnoreCase(type)) {
            toReturn = BuildConstants.TYPE_JAR;
        }
        else if ("script".equalsIgnoreCase(type)) {
            toReturn = BuildConstants.TYPE_SCRIPT;
        }
        else if ("properties".equalsIgnoreCase(type)) {
            toReturn = BuildConstants.TYPE_PROPERTIES;
        }
        else if ("library".equalsIgnoreCase(type)) {
            toReturn = BuildConstants.TYPE_LIBRARY;
        }
        else if ("executable".equalsIgnoreCase(type)) {
            toReturn = BuildConstants.TYPE_EXECUTABLE;
        }
        else if ("dir".equalsIgnoreCase(type) || "directory".equalsIgnoreCase(type)) {
            // Both spellings, dir and directory, map to the same code.
            toReturn = BuildConstants.TYPE_DIRECTORY;
        }
        else if ("app-component".equalsIgnoreCase(type)) {
            toReturn = BuildConstants.TYPE_APP_COMP;
        }
        else if ("ear".equalsIgnoreCase(type)) {
            toReturn = BuildConstants.TYPE_EAR;
        }
        else if ("war".equalsIgnoreCase(type)) {
            toReturn = BuildConstants.TYPE_WAR;
        }
        return toReturn;
    }

    /**
     * Converts a visibility name to its BuildConstants code; a missing one is public.
     */
    public static int convertVisibility(String visibility)
    {
        // This is the result for null or for any name not listed below. For example, "internal"
        // stays public, while "PRIVATE" matches because the comparison ignores case.
        int toReturn = BuildConstants.VISIBILITY_PUBLIC;
        if ("private".equalsIgnoreCase(visibility)) {
            toReturn = BuildConstants.VISIBILITY_PRIVATE;
        }
        else if ("external".equalsIgnoreCase(visibility) || "exported".equalsIgnoreCase(visibility)) {
            // external and exported are synonyms here, as fe-private and fe_private are in the
            // next branch.
            toReturn = BuildConstants.VISIBILITY_EXTERNAL;
        }
        else if ("fe-private".equalsIgnoreCase(visibility) || "fe_private".equalsIgnoreCase(visibility)) {
            toReturn = BuildConstants.VISIBILITY_FE_PRIVATE;
        }
        else if ("protected".equalsIgnoreCase(visibility)) {
            toReturn = BuildConstants.VISIBILITY_PROTECTED;
        }
        return toReturn;
    }

    /**
     * Converts a platform code to the name that FEInfo.convertPlatform(String) reads back.
     */
    public static String convertPlatform(int platform)
    {
        // Stays null for a code that no case matches, so an unknown platform gives null rather
        // than an exception.
        String toReturn = null;
        switch (platform) {
            case BuildConstants.PLATFORM_ALL:
                toReturn = "all";
                break;
            case BuildConstants.PLATFORM_UNIX:
                toReturn = "unix";
                break;
            case BuildConstants.PLATFORM_WINTEL:
                toReturn = "wintel";
                break;
            case BuildConstants.PLATFORM_SOLARIS:
                // The Solaris code is written as sun, not solaris.
                toReturn = "sun";
                break;
            case BuildConstants.PLATFORM_AIX:
                toReturn = "aix";
                break;
            case BuildConstants.PLATFORM_HPUX:
                toReturn = "hpux";
                break;
            case BuildConstants.PLATFORM_LINUX:
                toReturn = "linux";
                break;
            case BuildConstants.PLATFORM_OS400:
                toReturn = "os400";
                break;
            case BuildConstants.PLATFORM_ZOS:
                toReturn = "zos";
                break;
            case BuildConstants.PLATFORM_SINGLE:
                toReturn = "single";
                break;
        }
        return toReturn;
    }
}
