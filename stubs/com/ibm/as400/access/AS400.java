/*
 * Stand-in for the system connection of the OS/400 Java toolbox (com.ibm.as400.access.AS400),
 * which these machines can't have. It only reports the user profile the job runs under, which the
 * credential stand-ins keep in memory.
 */
package com.ibm.as400.access;

import com.ibm.as400.security.auth.AS400Credential;

public class AS400
{
    public AS400(String systemName, String userId, String password)
    {
    }

    public String getUserId()
    {
        // Ignores the given userId, unlike the toolbox AS400.
        return AS400Credential.currentProfile;
    }
}
