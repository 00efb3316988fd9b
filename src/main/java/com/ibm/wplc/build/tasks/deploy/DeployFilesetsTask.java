/*
 * Deploys fileset components taken from the helper's _filesets by processing their file and
 * directory outputs. Components with neither kind of output, or with no deploy.properties, are
 * reported and recorded in the helper's skipped filesets and return false. EJB projects with no
 * outputs are dropped earlier through skipComponent, so they get no header or timing. Each
 * deployed fileset is recorded with its elapsed time in the helper's processed filesets.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxHelper;
import com.ibm.wplc.deploy.model.DeployConstants;
import com.ibm.wplc.deploy.utils.DistDirectoryDeployableOutputFilter;
import com.ibm.wplc.deploy.utils.DistFileDeployableOutputFilter;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class DeployFilesetsTask extends DeployJavaCompsTask {
	
	public List getComponents() {
		return _dplmtHelper._filesets;
	}
	
	public boolean deployComponent(ComponentCtx compCtx, Properties deployProps) throws IOException {
		long startTime = System.currentTimeMillis();
		
		List fileOutputs = ComponentCtxHelper.getComponentOutput(compCtx,
				DistFileDeployableOutputFilter.getInstance());
		List dirOutputs = ComponentCtxHelper.getComponentOutput(compCtx,
				DistDirectoryDeployableOutputFilter.getInstance());
		
		// The output check comes before the deploy.properties check, so a fileset lacking both is
		// recorded only as having no output.
		if (dirOutputs.size() == 0 && 
				(fileOutputs.size() == 0)) {
			// skip if fileset doesn't have any files or folders to deploy
			String msg = "Skipping [ " + compCtx.getCompName() + "].  No \"file\" or \"directory\" output.";
			echo(msg);
			_dplmtHelper._skippedFilesets.put(compCtx, "No \"file\" or \"directory\" output.");
			return false;
		}
		else if (null == deployProps) {
			String msg = "Skipping [ " + compCtx.getCompName() + "].  Missing deploy.properties";
			echo(msg);
			_dplmtHelper._skippedFilesets.put(compCtx, "Missing deploy.properties");
			return false;
		}
		
		if (dirOutputs.size() > 0) {
			echo("Fileset contains [" + dirOutputs.size() + "] directory output elements to deploy.");
		}
		if (fileOutputs.size() > 0) {
			echo("Fileset contains [" + fileOutputs.size() + "] file output elements to deploy.");
		}
		
		// File outputs are processed before directory outputs.
		processFileOutputs(compCtx, fileOutputs);
		processDirOutputs(compCtx, dirOutputs);
		_dplmtHelper._processedFilesets.put(compCtx, getElapsedTime(startTime));
		
		return true;
	}
	
	/**
	 * Only EJB projects are filtered here; any other fileset with no outputs still reaches
	 * deployComponent and is recorded there as skipped.
	 */
	protected boolean skipComponent(ComponentCtx compCtx) {
		boolean skipComp = false;
		// EJB components are in the fileset list too
		if(DeployConstants.PROJECT_TYPE_EJB == compCtx.getProjectType()){
			List fileOutputs = ComponentCtxHelper.getComponentOutput(compCtx,
					DistFileDeployableOutputFilter.getInstance());
			List dirOutputs = ComponentCtxHelper.getComponentOutput(compCtx,
					DistDirectoryDeployableOutputFilter.getInstance());

			if (dirOutputs.size() == 0 && 
					(fileOutputs.size() == 0)) {
				skipComp = true;
			}
		}
		return skipComp;
	}
}
