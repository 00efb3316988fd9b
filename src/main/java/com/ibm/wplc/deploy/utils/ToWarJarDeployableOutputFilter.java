/*
 * Singleton filter that accepts an output only when its group is named "to_war" and its type
 * equals DeployConstants.TYPE_JAR.
 */
package com.ibm.wplc.deploy.utils;

import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.model.DeployableOutputGroup;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;

public class ToWarJarDeployableOutputFilter
	implements DeployableComponentOutputFilter
{
	private static ToWarJarDeployableOutputFilter _filter = new ToWarJarDeployableOutputFilter();

	private ToWarJarDeployableOutputFilter()
	{
	}

	public static  ToWarJarDeployableOutputFilter getInstance()
	{
		return _filter;
	}

	public boolean accept(DeployableOutputGroup outputGroup, DeployableOutputInfo outputInfo)
	{
		boolean accept = false;

		int type = outputInfo.getType();

		// Both tests must hold: a JAR in group "to_ear" or a WAR in "to_war" is rejected, and a
		// null group name yields false rather than an exception.
		if ("to_war"
			.equals(outputGroup.getName())
			&& DeployConstants.TYPE_JAR == type)
		{
			accept = true;
		}
		return accept;
	}

}
