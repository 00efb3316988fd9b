/*
 * Defines the shared library through the setLwpSharedLib install task, with the token-replaced
 * ${LWP_LIB} as its path.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.utils.VariableHelper;

public class DefineLwpLibTask extends DefineSharedLibTask {

	protected String getInstallTask()
	{
		return "setLwpSharedLib";
	}

	protected String getLibPath()
	{
		return VariableHelper.getInstance().replaceTokens("${LWP_LIB}");
	}

}
