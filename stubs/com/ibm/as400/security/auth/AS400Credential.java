/*
 * Stand-in for a credential of the OS/400 Java toolbox
 * (com.ibm.as400.security.auth.AS400Credential), which these machines can't have. It holds the
 * profile the job runs under in memory; swap() makes its own profile the current one.
 */
package com.ibm.as400.security.auth;

public class AS400Credential
{
    /** The profile the job runs under: the JVM's user until a swap. */
    public static String currentProfile = System.getProperty("user.name").toUpperCase();

    private String _profile;

    AS400Credential(String profile)
    {
        _profile = profile;
    }

    public void swap()
    {
        // Only sets this field, unlike the toolbox, which swaps the thread's profile.
        currentProfile = _profile;
    }
}
