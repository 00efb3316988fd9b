/*
 * Singleton filter that accepts an output purely by its type, letting only
 * DeployConstants.TYPE_WAR through.
 */
package com.ibm.wplc.deploy.utils;

import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.model.DeployableOutputGroup;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;

public class WarDeployableOutputFilter
    implements DeployableComponentOutputFilter
{
    private static WarDeployableOutputFilter _filter = new WarDeployableOutputFilter();

    private WarDeployableOutputFilter()
    {
    }

    public static  WarDeployableOutputFilter getInstance()
    {
        return _filter;
    }

    public boolean accept(DeployableOutputGroup outputGroup, DeployableOutputInfo outputInfo)
    {
        boolean accept = false;

        int type = outputInfo.getType();

        // The group argument is never read, so a WAR output passes in any group, including
        // "to_ear" or "to_war", while a JAR is rejected everywhere.
        if (DeployConstants.TYPE_WAR == type)
        {
            accept = true;
        }
        return accept;
    }

}
