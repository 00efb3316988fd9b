package com.ibm.wplc.build.tools;

import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.utils.SourceArtifactFilter;
import com.ibm.wplc.build.utils.VariableHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class BuildStatusHelper {

	//Folder and file names
    public static final String BUILD_STATUS_FILE = "build.status";
    public static final String DEPLOY_STATUS_FILE = "deploy.status";	

    /**
     * An absolute root.build.dir gives <root.build.dir>/<compName>. Otherwise, including when
     * token replacement yields null, the result is <compDir>/<build.dir.name>. A missing directory
     * is only logged at debug level; it is not created here.
     */
    public static File getCompBuildDir(String compName, File compDir, Project project) {
        File compBuildDir = null;
        boolean isBuildExternalToComp = false;
        //Hook if root build directory is specified.
        String rootBuildDir = SettingsMgr.getInstance().getProperty("root.build.dir");
        
        String buildDirPath = VariableHelper.getInstance().replaceTokens(rootBuildDir);
        if(null != buildDirPath){
        	File temp = new File(buildDirPath);
			isBuildExternalToComp = temp.isAbsolute();
        }
		//Build directory is possibly external to component directory.
		if(isBuildExternalToComp){
			//The root.build.dir property refers to a path and not just a name.
			compBuildDir = new File(buildDirPath, compName);
			if(!compBuildDir.exists()){
				String msg = "Component build dir not found [ " + compBuildDir.getAbsolutePath() + " ] indicates it has not been built yet.";
				project.log(msg, Project.MSG_DEBUG);
			}
		} else {
           //Since a relative or multi-tiered name for the build directory is specified,
           //build it off the component directory.
	       String buildDirName = SettingsMgr.getInstance().getProperty("build.dir.name");
           compBuildDir = new File(compDir, buildDirName);
		}

		return compBuildDir;
    }    
    
    /**
     * A build status also needs every source artifact to be no newer than the status file, so
     * edits force a rebuild.
     */
    public static boolean isBuildStatusGood(String compName, File compDir, Project project) {

        return isBuildStatusGood(compName, compDir, project, BUILD_STATUS_FILE, true);
	    
	}
	
    /**
     * A deploy status is judged only by the file content; it is never invalidated by newer files.
     */
    public static boolean isDeployStatusGood(String compName, File compDir, Project project) {

        return isBuildStatusGood(compName, compDir, project, DEPLOY_STATUS_FILE, false);
	    
	}
	
	/**
	 * Returns false when the status file is missing, when it does not start with 's', or, if
	 * checkForNewCompFiles is set, when a newer file exists.
	 */
	private static boolean isBuildStatusGood(String compName, File compDir, Project project, 
												String buildStatusFileName, boolean checkForNewCompFiles) {
		boolean isBuildStatusGood = false;
		File compBuildDir = getCompBuildDir(compName, compDir, project);
		File bldStatusFile = new File(compBuildDir, buildStatusFileName);
		if(bldStatusFile.exists()){
			isBuildStatusGood = buildStatusFileContainsSuccess(bldStatusFile);

			if(isBuildStatusGood && checkForNewCompFiles){
				//Even if the build status file says success, if files are found
				//that are newer than the status file then return false.
				isBuildStatusGood = isBuildStatusFresh(compDir, bldStatusFile.lastModified(), project);
			}
		}
		return isBuildStatusGood;
	}
	
	
    public final static boolean buildStatusFileContainsSuccess(File bldStatusFile){
    	// Read status file and check whether it starts like "success".
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(bldStatusFile));
            // Only the first byte is inspected, matching the 's' of "success" against the 'f' of
            // "failure" written by writeBuildStatus. An empty file leaves the byte at 0 and counts
            // as not successful.
            byte[] byteArray = new byte[1];
            is.read(byteArray);
            is.close();
            if(byteArray[0] == 's'){
                return true;
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            throw new BuildException("Build status file [ " + bldStatusFile.getAbsolutePath() +
             						 " ] not found " + e.getMessage());
        } catch (IOException e) {
            throw new BuildException("Build status file [ " + bldStatusFile.getAbsolutePath() +
             						 " ] could not be read: " + e.getMessage());
        } finally {
        	if(null != is){
        		try {
					is.close();
				} catch (Exception e) {
					//Ignore failures while closing
				}
            }
        }
    }
    
    /**
     * Recurses into every subdirectory except those named build.dir.name and fe.log.dir, which
     * would always be newer than the status file. It returns false at the first file newer than
     * buildStatusDate.
     */
    protected static boolean isBuildStatusFresh(File compDir, long buildStatusDate, Project project){
        //Make recursive call to make sure no file in
        //this directory or any of its subdirectories is newer than the build.status
        String buildDirNm = SettingsMgr.getInstance().getProperty("build.dir.name");
        String logDirNm = SettingsMgr.getInstance().getProperty("fe.log.dir");
        File[] files = compDir.listFiles(SourceArtifactFilter.getInstance());
        for(int i= 0; i < files.length; i++){
            File compFile = files[i];
            if(files[i].isDirectory() && !buildDirNm.equals(compFile.getName()) && !logDirNm.equals(compFile.getName())){
                //If this directory contains a change then return false
                if(!isBuildStatusFresh(compFile, buildStatusDate, project)){
                    return false;
                }
            } else {
                //check this file to see if it's newer than the build status
                if(compFile.lastModified() > buildStatusDate){
                    project.log("build.status file is older than file [ " + compFile.getAbsolutePath() +
                    			" ]. Rebuilding component.", Project.MSG_INFO);
                    return false;
                }
                //otherwise - continue looking through the remaining files in this folder.
            }
        }
        //if we got here - then all files are good.
        return true;
    }

    public static void writeBuildStatus(String compName, File compDir, boolean success, Project project)
            throws IOException {
    		writeBuildStatus(compName, compDir, success, project, BUILD_STATUS_FILE);
    }

    public static void writeDeployStatus(String compName, File compDir, boolean success, Project project)
            throws IOException {
    		writeBuildStatus(compName, compDir, success, project, DEPLOY_STATUS_FILE);
    }
    
    /**
     * Creates the build dir if needed and overwrites any earlier status file with exactly
     * "success" or "failure".
     */
    private static void writeBuildStatus(String compName, File compDir, boolean success, Project project,
            String buildStatusFileName) throws IOException{
        //Write the build status file
        File compBuildDir = getCompBuildDir(compName, compDir, project);
        //there may not yet be a directory for ad hoc builds
        compBuildDir.mkdirs();
        FileOutputStream buildStatus = new FileOutputStream(new File(compBuildDir, buildStatusFileName));
        byte[] status;
        if(success){
            status = new byte[]{'s','u','c','c','e','s','s'};
        } else {
            status = new byte[]{'f','a','i','l','u','r','e'};
        }
        buildStatus.write(status);
        buildStatus.flush();
        buildStatus.close();
    }

    /**
     * A missing deploy.status means isDeployStatusGood returns false, which is the same as
     * failure.
     */
    public static void deleteDeployStatus(String compName, File compDir, Project project)
            throws IOException {
    		deleteBuildStatus(compName, compDir, project, DEPLOY_STATUS_FILE);
    }
    
    private static void deleteBuildStatus(String compName, File compDir, Project project,
            String buildStatusFileName) throws IOException{
        //Delete the build status file
        File compBuildDir = getCompBuildDir(compName, compDir, project);
        //delete the status file, if it exists.
        File buildStatusFile = new File(compBuildDir, buildStatusFileName);
        if(null != buildStatusFile && buildStatusFile.exists()){
        	buildStatusFile.delete();
        }
    }
    
}
