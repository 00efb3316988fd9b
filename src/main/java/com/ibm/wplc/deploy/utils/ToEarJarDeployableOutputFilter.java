/*
 * Singleton filter that accepts a deployable output only when its group is named "to_ear" and its
 * type equals DeployConstants.TYPE_JAR; every other combination is rejected.
 */
package com.ibm.wplc.deploy.utils;

import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.model.DeployableOutputGroup;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;

public class ToEarJarDeployableOutputFilter
    implements DeployableComponentOutputFilter
{
    /**
     * Created once when the class loads; the private constructor makes getInstance the only way to
     * obtain it.
     */
    private static ToEarJarDeployableOutputFilter _filter = new ToEarJarDeployableOutputFilter();

    private ToEarJarDeployableOutputFilter()
    {
    }

    public static  ToEarJarDeployableOutputFilter getInstance()
    {
        return _filter;
    }

    public boolean accept(DeployableOutputGroup outputGroup, DeployableOutputInfo outputInfo)
    {
        boolean accept = false;

        int type = outputInfo.getType();

        // equals is called on the literal, so a null group name gives false instead of throwing; a
        // JAR in group "dist" is rejected.
        if ("to_ear"
            .equals(outputGroup.getName())
            && DeployConstants.TYPE_JAR == type)
        {
            accept = true;
        }
        return accept;
    }

}
