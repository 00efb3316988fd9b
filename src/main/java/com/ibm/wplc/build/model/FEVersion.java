package com.ibm.wplc.build.model;

import java.util.StringTokenizer;

/**
 * The version of an FE, as written in felement.xml or a build report ("1.0", "not-set", ...).
 */
public class FEVersion
{
    protected String _version;

    public FEVersion(String version)
    {
        _version = version;
    }

    public String toString()
    {
        return _version;
    }

    /**
     * Tells whether an available version satisfies a required one: each dot-separated segment
     * that the required version gives must equal the same segment of the available one, so
     * 1.0 is met by 1.0 and 1.0.3 but not by 1.1.
     */
    public static boolean areVersionCompatible(String available, String required)
    {
        // A null on either side is never compatible, even null against null.
        if (null == available || null == required) {
            return false;
        }
        StringTokenizer avail = new StringTokenizer(available, ".");
        StringTokenizer req = new StringTokenizer(required, ".");
        while (req.hasMoreTokens()) {
            // StringTokenizer skips empty segments, so "1..0" reads as "1.0". A required "1.0.3"
            // fails against an available "1.0" because the available tokens run out first.
            if (!avail.hasMoreTokens() || !avail.nextToken().equals(req.nextToken())) {
                return false;
            }
        }
        // Every required segment matched. A required version with no segments is met by any
        // non-null available one.
        return true;
    }
}
