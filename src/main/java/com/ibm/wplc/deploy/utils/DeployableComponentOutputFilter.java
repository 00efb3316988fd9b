package com.ibm.wplc.deploy.utils;

import com.ibm.wplc.deploy.model.DeployableOutputGroup;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;

/**
 * A filter that will accept or reject a model.DeployableOutputInfo.
 * Filtered outputs are then used to figure out what files need to be 
 * deployed to a target system (WAS Node/partition)
 *
 */
public interface DeployableComponentOutputFilter {
	
	/**
	 * Determines if a <code>DeployableOutputInfo</code> will be
	 * deployed.
	 * @param outputGroup The model.DeployableOutputGroup to filter
	 * @param outputInfo The model.DeployableOutputInfo to filter
	 * @return <code>true</code> if the output will be deployed, <code>false</code> otherwise.
	 */
	public boolean accept(DeployableOutputGroup outputGroup, DeployableOutputInfo outputInfo);

}
