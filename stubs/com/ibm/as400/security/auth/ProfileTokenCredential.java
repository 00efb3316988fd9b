/*
 * Stand-in for a profile token of the OS/400 Java toolbox
 * (com.ibm.as400.security.auth.ProfileTokenCredential), which these machines can't have. swap(true)
 * makes the token's profile the current one and gives back a credential for the profile before.
 */
package com.ibm.as400.security.auth;

import com.ibm.as400.access.AS400;

public class ProfileTokenCredential
{
    private String _profile;

    public void setSystem(AS400 system)
    {
    }

    public void setTokenType(int type)
    {
    }

    public void setTimeoutInterval(int seconds)
    {
    }

    /**
     * Only records the profile; the toolbox generates a token on the system.
     */
    public void setToken(String userProfile, int passwordSpecialValue)
    {
        _profile = userProfile;
    }

    public AS400Credential swap(boolean genRtnCr)
    {
        AS400Credential before = new AS400Credential(AS400Credential.currentProfile);
        AS400Credential.currentProfile = _profile;
        return before;
    }

    public void destroy()
    {
        _profile = null;
    }
}
