/*
 * Defines the shared library through the setWpsSharedLib install task, with the token-replaced
 * ${WPS_LIB} as its path.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.utils.VariableHelper;

public class DefineWpsLibTask extends DefineSharedLibTask {

	protected String getInstallTask()
	{
		return "setWpsSharedLib";
	}

	protected String getLibPath()
	{
		return VariableHelper.getInstance().replaceTokens("${WPS_LIB}");
	}

}
