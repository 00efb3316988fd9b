/*
 * Deployment task that copies the outputs of the helper's EAR components into the collection
 * directory, under ear/ and then a subdirectory per converted component name. setCollectionDir
 * must be called before doDeploymentTask. For each component and each output filter, the filtered
 * outputs plus the component's deploy properties file are copied. An existing copy is replaced
 * only when its size differs.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxHelper;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;
import com.ibm.wplc.deploy.utils.DeployableComponentOutputFilter;
import com.ibm.wplc.deploy.utils.EarDeployableOutputFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectMetaDataOutputTask extends BaseDeploymentTask {

	/**
	 * doDeploymentTask dereferences this directly, so it must be set first; mkdirs creates any
	 * missing parent directories.
	 */
	private File _collectionDir;


	public void setCollectionDir(File loc)
	{
		_collectionDir = loc;
	}

	public void doDeploymentTask() throws java.lang.Exception
	{
		_collectionDir.mkdirs();

		copyEarComponents();
	}

	protected void copyEarComponents() throws IOException {

		File destDir = new File(_collectionDir, "ear");

		printHeader("ear", _dplmtHelper._ears.size());

		List outputFilters = new ArrayList();
		outputFilters.add(EarDeployableOutputFilter.getInstance());

		collectComponents(_dplmtHelper._ears, destDir, outputFilters, "ear");
	}

	private void printHeader(String type, int size)
	{
		echo("");
		echo("===============================================================");
		echo("===> Collecting "+size+" "+type+" components");
		echo("===============================================================");
	}

	protected void collectComponents(List compCtxs, File destDir, List outputFilters, String type) throws IOException
	{
		Iterator comps = compCtxs.iterator();

		while(comps.hasNext())
		{
			ComponentCtx compCtx = (ComponentCtx)comps.next();

			echo("");
			echo("Processing [ "+compCtx.getCompName()+" ]");

			Iterator filters = outputFilters.iterator();
			while(filters.hasNext())
			{
				DeployableComponentOutputFilter filter = (DeployableComponentOutputFilter)filters.next();

				List outputs = ComponentCtxHelper.getComponentOutput(compCtx, filter);

				// A filter that yields no outputs skips the component for that filter, and its
				// deploy properties file is not added in that case either.
				if(outputs.size() == 0)
				{
					continue;
				}

				// add the component's deploy properties file as an extra output
				DeployableOutputInfo deployProps = new DeployableOutputInfo();
				deployProps.setLocation(compCtx.getDeployProperties());

				outputs.add(deployProps);

				Iterator outz = outputs.iterator();

				while(outz.hasNext())
				{
					DeployableOutputInfo outputInfo = (DeployableOutputInfo)outz.next();

					String outputLoc = outputInfo.getLocation();

					try
					{
						File outputFile = new File(outputLoc);
						// A relative location such as "dist/app.ear" resolves to dist/app.ear
						// under the component directory.
						if(!outputFile.isAbsolute())
						{
							// must be a relative path, treat as relative to comp dir
							outputFile = new File(compCtx.getCompDir(), outputLoc);
						}

						if(outputFile.exists() == false)
						{
							echo("Skipping component ["+compCtx.getCompName()+"]. Output does not exist: "+outputFile);
							// continue skips only this output; the component's other outputs are
							// still copied.
							continue;
						}

						File toDir = new File(destDir, ComponentCtxHelper.convertComponentName(compCtx.getCompName()));
						File toFile = new File(toDir, outputFile.getName());

						boolean replaceExisting = false;

						// Only an existing copy with a different length is replaced, so a changed
						// file of the same size is kept as it is.
						if(toFile.exists() && outputFile.length() != toFile.length())
						{
							echo("Size difference detected, replacing existing copy of [" + toFile.getAbsolutePath() + "]");

							replaceExisting = true;
						}

						int copyCount = _dplmtHelper.copyFile(outputFile, toFile, replaceExisting);

						// A copy count of zero from the helper means nothing was copied.
						if(copyCount == 0)
						{
							echo("Skipping "+outputFile.getName()+". Already up to date.");
						}
					}
					catch(java.lang.Throwable t)
					{
						echo("Exception encountered collecting comopnent [" + compCtx.getCompName()+ "] output [" + outputLoc + "]");
						t.printStackTrace();
						// Any failure on any output stops the whole collection with a
						// DeploymentException that keeps the cause.
						throw new DeploymentException("Failed to collect component output. Reason: " + t.getMessage(), t);
					}
				}
			}

		}

	}


}
