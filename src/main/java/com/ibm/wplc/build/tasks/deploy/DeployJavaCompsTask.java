package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.utils.VariableHelper;
import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxHelper;
import com.ibm.wplc.deploy.model.DeployableOutputInfo;
import com.ibm.wplc.deploy.utils.DistDirectoryDeployableOutputFilter;
import com.ibm.wplc.deploy.utils.DistFileDeployableOutputFilter;
import com.ibm.wplc.deploy.utils.DistJarDeployableOutputFilter;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Deploys the jar, file and directory outputs of each component directly into the installation
 * image, without a staging area.
 */
public class DeployJavaCompsTask extends DeployComponentsTask {

	public DeployJavaCompsTask() {
		super();
	}

	/**
	 * Get the list of components to be deployed
	 */
	public List getComponents() {
		return _dplmtHelper._javaComps;				
	}

	/**
	 * return true if this task deploys components to an installation image
	 * return false if this task assembles components into the deployment image
	 */
	public boolean isInstallTask() {
		return true;
	}
	
	/**
	 * return false if component content is to be deployed directly to the installation image
	 * return true if component content is to be deployed indirectly to the installation image
	 * indirect deployment involves a a staging area
	 * direct deployment does not involve a staging area
	 */
	public boolean useDeployStatusFiles() {
		return false;
	}
	/**
	 * return a map of files which are to be deployed, but which are being skipped
	 * for a variety of reasons (pre-condition not met, etc..)
	 * return null if skipped items are not to be reported
	 */
	public Map getSkippedItemsMap() {
		return null;
	}
	/**
	 * return a mapping of files which have been processed during this execution of
	 * the task (this might include up-to-date files)
	 * return null if processed items are not to be reported
	 */
	public Map getProcessedItemsMap() {
		return null;
	}
	
	/**
	 * Starts the deployment process
	 * @return true if the component is able to be deployed
	 * @throws IOException
	 */
	public boolean deployComponent(ComponentCtx compCtx, Properties deployProps) throws IOException {
		
		// Outputs are split by kind because jars, files and directories each follow different
		// install location rules.
		List jarOutputs 		= ComponentCtxHelper.getComponentOutput(compCtx, DistJarDeployableOutputFilter.getInstance());
		List fileOutputs 	= ComponentCtxHelper.getComponentOutput(compCtx, DistFileDeployableOutputFilter.getInstance());
		List dirOutputs 	= ComponentCtxHelper.getComponentOutput(compCtx, DistDirectoryDeployableOutputFilter.getInstance());
		
		// A component with no output of any kind is reported as not deployable and nothing is
		// copied.
		if((jarOutputs.size() == 0) && (fileOutputs.size() == 0) && (dirOutputs.size() == 0)){
			String msg = "Skipping ["+ compCtx.getCompName() + "].  No deployable output.";
			echo(msg);
			return false;
		}
		
		// Jars are deployed before the deploy.properties check, so they still install when a
		// component has no deploy.properties.
		processJarOutputs(compCtx, jarOutputs);
		
		if((fileOutputs.size() > 0) || (dirOutputs.size() > 0)){
			// File and directory outputs have no default location, so without deploy.properties
			// they are recorded as skipped and the whole component reports false, even if its jars
			// were copied.
			if(null == deployProps){
				String msg = "Skipping file deployment for ["+ compCtx.getCompName() + "].  Missing deploy.properties";
				_dplmtHelper._skippedFilesets.put(compCtx, "Missing deploy.properties");
				echo(msg);
				return false;
			}
			processFileOutputs(compCtx, fileOutputs);
			processDirOutputs(compCtx, dirOutputs);
		}
		
		return true;
	}
	
	/**
	 * Processes all jars defined for the component as outputs and deploys them to the installation image.
	 * Install locations for the jars can be defined in the deploy.properties for the component.  If no
	 * target location is defined for a specific jar, and no default target location is defined for all jars,
	 * a default value is obtained from the lwpconfig.properties file.
	 * 
	 * @param compCtx
	 * @throws IOException
	 */
	protected void processJarOutputs(ComponentCtx compCtx, List outputs) throws IOException{
		
		Iterator outz = outputs.iterator();	
		while(outz.hasNext()){
			DeployableOutputInfo outputInfo = (DeployableOutputInfo)outz.next();
			String deployableFileLocation = outputInfo.getLocation();
			
			// Location precedence for each jar is a non-empty keyed location, then
			// jar.install.location, then defaultJarInstallLocation from lwpconfig.properties.
			Properties deployProps = _dplmtHelper.getDeployProperties(compCtx);	
			
			String jarLocation = null;
			if(null != deployProps){
				String loc = _dplmtHelper.getKeyedInstallLocation(outputInfo, deployProps);
				if((null != loc) && (false == "".equals(loc))){
					echo("Using keyed output install location: " +loc);
					jarLocation = loc;
				}else{
					jarLocation = deployProps.getProperty("jar.install.location");
				}
				if(null == jarLocation) {
					String defaultLoc = _dplmtHelper.getLwpConfigProp("defaultJarInstallLocation");
					echo("Assuming default location " + defaultLoc + " for [ "+ deployableFileLocation + " ].");
					jarLocation = defaultLoc;
				}
				echo("jar.install.location=" + jarLocation);
			}else{
				String defaultJarLoc = _dplmtHelper.getLwpConfigProp("defaultJarInstallLocation");
				jarLocation = defaultJarLoc;
				echo("Assuming default location " + defaultJarLoc + " for [ "+ deployableFileLocation + " ].");
			}
			processDeployableFile(compCtx, deployableFileLocation, jarLocation, null, _dplmtHelper._skippedJars);
		}
	}
	
	/**
	 * Processes all files defined for the component as outputs and deploys them to the installation image.
	 * This method first gets the default fileset install location for the component from the deploy.properties
	 * for the component.  For each output file, a keyed install location from the deploy.properties, if present,
	 * overrides the default location, and a keyed destination filename, if present, is used for the copy.
	 * 
	 * @param compCtx
	 * @throws IOException
	 */
	protected void processFileOutputs(ComponentCtx compCtx, List outputs) throws IOException{

		Properties deployProps = _dplmtHelper.getDeployProperties(compCtx);	
		// Callers only reach this after checking deployProps is non-null, otherwise this would
		// throw. A null fileset.install.location is allowed and leads to no action unless a keyed
		// location is given.
		String installLocation = deployProps.getProperty("fileset.install.location");
		
		Iterator outz = outputs.iterator();
		while(outz.hasNext()){
			// The location is reset on each pass so one output's keyed override does not carry
			// over to the next output.
			String installLoc = installLocation;
			DeployableOutputInfo outputInfo = (DeployableOutputInfo)outz.next();
			String filepath = outputInfo.getLocation();
			String keyedInstallLoc 			= _dplmtHelper.getKeyedInstallLocation(outputInfo, deployProps);
			String destinationFilename 		= _dplmtHelper.getKeyedDestinationFilename(outputInfo, deployProps);
			if((null != keyedInstallLoc) && (false == "".equals(keyedInstallLoc))){
				installLoc = keyedInstallLoc;
			}					
			processDeployableFile(compCtx, filepath, installLoc, destinationFilename, _dplmtHelper._skippedFiles);
		}
	}
	/**
	 * Deploys all  directory outputs to the installation image.  If a non-standard location has been defined,
	 * use it.  Otherwise, use the default filesets install location.
	 * @param compCtx
	 * @throws IOException
	 */
	protected void processDirOutputs(ComponentCtx compCtx, List outputs) throws IOException{
		Properties deployProps = _dplmtHelper.getDeployProperties(compCtx);	
		String installLocation = deployProps.getProperty("fileset.install.location");
		
		Iterator outz = outputs.iterator();
		while(outz.hasNext()){
			// The location is reset per directory so a keyed override applies only to its own
			// output.
			String installLoc = installLocation;
			DeployableOutputInfo outputInfo = (DeployableOutputInfo)outz.next();
			String dirLocation = outputInfo.getLocation();
			String nonStandardLoc 	= _dplmtHelper.getKeyedInstallLocation(outputInfo, deployProps);
			if((null != nonStandardLoc) && (false == "".equals(nonStandardLoc))){
				installLoc = nonStandardLoc;
			}
			processDeployableFile(compCtx, dirLocation, installLoc, null, _dplmtHelper._skippedDirs);
		}
	}
	
	protected void processDeployableFile(ComponentCtx compCtx, String filepath, String installLocationVal, String destinationFilename, Map skippedItemsMap) throws IOException{
		
		// new File never returns null, so the null branch below is never taken. Relative paths are
		// resolved against the component directory.
		File deployableFile = new File(filepath);
		if(null == deployableFile){
			echo("Skipping [ " + compCtx.getCompName() + "] because deployable file is null [" + filepath + "]");
		}else if(false == deployableFile.isAbsolute()){
			deployableFile = new File(compCtx.getCompDir(), filepath);
		}
		if(false == deployableFile.exists()){
			String msg = "Skipping [ " + compCtx.getCompName() + "] output file [ " + deployableFile.getAbsolutePath() + "] because it does not exist.";
			echo(msg);
			skippedItemsMap.put(deployableFile, "Output file does not exist.");
			return;
		}
		
		// One value can name several install locations, and the output is copied to each of them
		// in turn.
		Vector installLocations = DeploymentUtils.stringToVector(installLocationVal);
		if(installLocations.size() == 0){
			echo("No install location specified for [" + filepath + "]. No action taken.");
			return;
		}
		
		Iterator locs = installLocations.iterator();
		while(locs.hasNext()){
			String installLocation = (String)locs.next();
			
			File installDir = resolveInstallDir(installLocation);
			// The first invalid location stops processing of the remaining locations for this
			// output.
			if(null == installDir){
				String msg = "Skipping [ " + compCtx.getCompName() + "] output file [ " + deployableFile.getAbsolutePath() + "] because install location is invalid [ " + installLocation + " ]";
				echo(msg);
				skippedItemsMap.put(deployableFile, "Install location is invalid [ " + installLocation + " ]");
				return;
			}
			
			echo("Component output [" + filepath +"] install location: [ " + installDir.getAbsolutePath() + " ]");
			
			if(false == installDir.exists()){
				// Missing install directories are only created when _createDeploymentDirs is set.
				// Otherwise the output is skipped at the first missing location.
				if(false == _dplmtHelper._createDeploymentDirs){
					String msg = "Install location [" + installDir.getAbsolutePath() + "] does not exist. " +
					"Cannot process to non-existent deployment locations.";
					echo(msg);
					skippedItemsMap.put(deployableFile, msg);
					return;
				}
				installDir.mkdirs();
			}
			
			File destFile = null;
			// A directory is copied into the install directory itself, not into a subdirectory
			// named after it.
			if(deployableFile.isDirectory()){
				destFile = installDir;
			}else if(null != destinationFilename){
				destFile = new File(installDir, destinationFilename);
			}else{
				destFile = new File(installDir, deployableFile.getName());
			}
			
			processDeployableFile(compCtx, deployableFile, destFile, installLocation);
		}
	}

	protected void processDeployableFile(ComponentCtx compCtx, File fromFile, File toFile, String installLocation) throws IOException{
		
		if(fromFile.isDirectory()){
			processDir(compCtx, fromFile, toFile, installLocation);
		}else if(DeploymentUtils.isJarFile(fromFile.getAbsolutePath())){
			processJarFile(compCtx, fromFile, toFile, installLocation);
		} else {
			processFile(compCtx, fromFile, toFile, installLocation);
		}
	}

	protected void processJarFile(ComponentCtx compCtx, File fromFile, File toFile, String installLocation) throws IOException{

		// An existing jar is only forced to be replaced when its size differs. Same-size jars are
		// left to copyFile's own up-to-date check.
		boolean replaceExisting = false;
		if(toFile.exists()){
			if(fromFile.length() != toFile.length()){
				echo("Size difference detected, replacing existing copy of ["+ toFile.getAbsolutePath()+"]");
				replaceExisting = true;
			}
		}
		
		int copyCount = _dplmtHelper.copyFile(fromFile, toFile, replaceExisting);
		
		// Only jars that were actually copied are recorded as modified, so unchanged jars do not
		// show up as modified.
		if(copyCount > 0) {
			recordModifiedJar(fromFile, installLocation);
		}else{
			echo("Did not copy " + fromFile.getName() + ". " + toFile.getAbsolutePath() + " is up-to-date.");	
			_dplmtHelper._skippedJars.put(fromFile, "Deployed version is up-to-date.");
		}
	}
	
	protected void processFile(ComponentCtx compCtx, File fromFile, File toFile, String installLocation) throws IOException{
		
		// Tokenized files are copied from a resolved temporary copy, which the finally block
		// deletes even if the copy fails.
		File tempFile = null;
		try{
			if(DeploymentUtils.isTokenizedFile(fromFile, _dplmtHelper, compCtx)){
				echo("Parsing file for tokens [" + fromFile.getName() + "]");
				tempFile = DeploymentUtils.getResolvedFile(fromFile, _dplmtHelper._project);
				fromFile = tempFile;
			}
			// Plain files are always copied with overwrite enabled, unlike jars.
			int copyCount = _dplmtHelper.copyFile(fromFile, toFile, true);
	
			if(copyCount > 0){
				File[] copySet = new File[2];
				copySet[0] = fromFile;
				copySet[1] = toFile;
				_dplmtHelper._copiedFiles.add(copySet);
			}else{
				_dplmtHelper._skippedFiles.put(fromFile, "Deployed file is up-to-date");
			}
		}finally{
			if(null != tempFile){
				tempFile.delete();
			}
		}
	}
	
	protected void processDir(ComponentCtx compCtx, File fromDir, File toDir, String installLocation) throws IOException{
		// The target is created beforehand by mkdirs, so this only fails when creation failed or
		// the path exists as a plain file.
		if(false == toDir.isDirectory()){
			echo("Skipping " + fromDir + " because install location is not a directory: " + toDir.getAbsolutePath());
			_dplmtHelper._skippedDirs.put(fromDir, "install location is not a directory.");
			return;
		}else{
			echo("Copying from directory " + fromDir.getAbsolutePath());
			echo("Copying to directory " + toDir.getAbsolutePath());
			int copyCount = copyDirectory(fromDir, toDir, compCtx);
			if(copyCount > 0){
				File[] copySet = new File[2];
				copySet[0] = fromDir;
				copySet[1] = toDir;
				_dplmtHelper._copiedDirs.add(copySet);
			}else{
				_dplmtHelper._skippedDirs.put(fromDir, "Deployment directory is up-to-date");
			}
		}
	}

	/**
	 * Recursively copies the contents of a directory, resolving tokens in tokenized files.
	 * @return the number of files copied
	 */
	public int copyDirectory(File fromDir, File toDir, ComponentCtx compCtx) throws IOException 
	{
		int copiedFilesCount = 0;
        if (!toDir.exists()) 
        {
        	toDir.mkdir();
        }

        File[] files = fromDir.listFiles();
        // listFiles returns null when fromDir is not a readable directory, and that case is
        // treated as zero files copied.
        if (null == files){
            return copiedFilesCount;
        }
        
        File fromFile=null,toFile=null;
        String name;
        int len = files.length;
        for(int i = 0; i < len; i++){
        	fromFile = files[i];
        	name = fromFile.getName();
            
        	toFile = new File(toDir+File.separator+name);
        	
            if (fromFile.isDirectory()) 
            {
        		toFile.mkdir();
                File[] copySet = new File[2];
				// This records the parent pair, not the subdirectory pair, so a parent appears
				// once per subdirectory it holds.
				copySet[0] = fromDir;
				copySet[1] = toDir;
				_dplmtHelper._copiedDirs.add(copySet);
                copiedFilesCount += copyDirectory(fromFile, toFile, compCtx);
            }

            // After the recursion a subdirectory's toFile is a directory, so it is not copied
            // again as a file.
            if(false == toFile.isDirectory()){
            	/*
            	 * Copy non-directory files
            	 */
            	File tempFile = null;
            	try{
                	if(DeploymentUtils.isTokenizedFile(fromFile, _dplmtHelper, compCtx)){
                		echo("Parsing file for tokens [" + fromFile.getName() + "]");
                		tempFile = DeploymentUtils.getResolvedFile(fromFile, _dplmtHelper._project);
                		// fromFile is replaced only within this pass of the loop, and the
                		// temporary file is deleted after its copy.
                		fromFile = tempFile;
                	}
                  	copiedFilesCount += _dplmtHelper.copyFile(fromFile, toFile, true);
            	}finally{
            		if(null != tempFile){
            			tempFile.delete();
            		}
            	}
            }
        }
        return copiedFilesCount;
    }

	/**
	 * Tokens in the location are replaced before it is turned into a File, so this never returns
	 * null.
	 */
	public File resolveInstallDir(String installLoc){
		VariableHelper varHelper = VariableHelper.getInstance();
		String loc = varHelper.replaceTokens(installLoc);
		return new File(loc);
	}

	/**
	 * The location is recorded as an absolute path with its tokens resolved.
	 */
	public void recordModifiedJar(File jarFile, String installLoc) {
		VariableHelper varHelper = VariableHelper.getInstance();
		String loc = varHelper.replaceTokens(installLoc);
		installLoc = new File(loc).getAbsolutePath();
		_dplmtHelper.recordModifiedJar(jarFile,installLoc);
	}
}
