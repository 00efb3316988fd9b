package com.ibm.wplc.deploy.tools;

import com.ibm.wplc.deploy.model.ComponentCtx;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Reads, writes and deletes the deploy status flag file of a component.
 * <br><br>The file is named <code>deploy.status</code>, lives in the component
 * build directory and contains the word <code>success</code> if
 * all the deployment operations were successful, and <code>failure</code> if
 * any operation failed.   
 * 
 *
 */
public class DeployStatusHelper {

	public static final String DEPLOY_STATUS_FILE = "deploy.status";
	
	
	/**
	 * Returns <code>true</code> if the deploy status flag file exists
	 * and contains the word <code>success</code>.
	 * @param compCtx The component whose deploy status is in question.
	 * @param project The Ant project.
	 * @return True if the deployment was successful.
	 */
	public static boolean isDeployStatusGood(ComponentCtx compCtx, Project project) {
		return isBuildStatusGood(compCtx, project, DEPLOY_STATUS_FILE);
	}
	

	/**
	 * Returns <code>true</code> if the flag file exists and 
	 * the file contains the word <code>success</code>.
	 * @param compCtx The component whose status is in question.
	 * @param project The Ant project.
	 * @param buildStatusFileName The name of the status file.
	 * @return True if the status file reports success.
	 */
	private static boolean isBuildStatusGood(ComponentCtx compCtx, Project project, 
							String buildStatusFileName) {
		// A missing status file counts as not good rather than as an error.
		boolean isBuildStatusGood = false;		  
		File compBuildDir = compCtx.getCompBuildDir();		
		File bldStatusFile = new File(compBuildDir, buildStatusFileName);
		if (bldStatusFile.exists()) {
			isBuildStatusGood = buildStatusFileContainsSuccess(bldStatusFile);		  
		}
		
		return isBuildStatusGood;
	}	
	
	/**
	 * Returns <code>true</code> if the specified build status file contains the
	 * word "success". Only the first letter is checked.
	 * @param bldStatusFile The build status file.
	 * @return True if the build status file contains the word "success".
	 */
	public final static boolean buildStatusFileContainsSuccess(File bldStatusFile) {
		boolean containsSuccess = false;
		InputStream fin = null;				
        try { 			    	
		     fin = new BufferedInputStream(new FileInputStream(bldStatusFile));
			 // Only one byte is read, so any file whose content starts with 's' counts as success,
			 // and an empty file counts as failure.
			 byte[] firstLetter = new byte[1];			 
			
			 // On an empty file read returns -1 and leaves the byte at 0, which is not 's'.
			 fin.read(firstLetter);
			 fin.close();
			 if (firstLetter[0] == 's') {
				containsSuccess = true;
			 }
        } 
        catch (FileNotFoundException e) {
			throw new BuildException("Build status file [ " + bldStatusFile.getAbsolutePath()
										+ " ] not found " + e.getMessage());						
        } catch (IOException e) {			
			throw new BuildException("Build status file [ " + bldStatusFile.getAbsolutePath()
										+ " ] could not be read: " + e.getMessage());			
		} finally {
			// The finally block closes the stream a second time. If opening failed, fin is null
			// and the resulting exception is swallowed here.
			try { fin.close(); } catch (Exception e) { /* ignore */ }
		}
        return containsSuccess;
	}
	
	
	/**
	 * Writes the byte-equivalent of <code>success</code> or <code>failure</code> to 
	 * the deployment status file in the component's build directory.
	 * @param compCtx The component whose deploy status is in question.
	 * @param success True if the deployment was successful.
	 * @param project The Ant project.
	 * @throws IOException
	 */
	public static void writeDeployStatus(ComponentCtx compCtx, 
											boolean success, Project project) 
		throws IOException	{
				
		writeBuildStatus(compCtx, success, project, DEPLOY_STATUS_FILE);
	}
	
	
	/**
	 * Writes the byte-equivalent of <code>success</code> or <code>failure</code> to 
	 * the build status file in the component's build directory.
	 * @param compCtx The component whose status is in question.
	 * @param success True if the operation was successful.
	 * @param project The Ant project.
	 * @param buildStatusFileName The name of the status file.
	 * @throws IOException
	 */
	private static void writeBuildStatus(ComponentCtx compCtx, boolean success, 
											Project project, String buildStatusFileName) 
		throws IOException	{
		File compBuildDir = compCtx.getCompBuildDir();
		// Creates the build directory if needed, so the status can be written before anything else
		// is built there.
		compBuildDir.mkdirs();
						
		// Overwrites any earlier status. The same 7-byte length for both words means nothing old
		// is left behind.
		FileOutputStream buildStatus = new FileOutputStream(new File(compBuildDir, buildStatusFileName));			
		byte[] status = null;
		
		if (success) {
			status = new byte[] { 's', 'u', 'c','c','e','s','s' };
		} else {
			status = new byte[] { 'f', 'a', 'i','l','u','r','e' };
		}	
		
		try {
			buildStatus.write(status);		
			buildStatus.flush();
		} finally {
			buildStatus.close();
		}
	}
	
	/**
	 * Deletes the <code>deploy.status</code> flag file (if present) 
	 * from the component's build directory.
	 * 
	 * @param compCtx The component whose deploy status is in question.
	 * @param project The Ant project.
	 * @throws IOException
	 */
	public static void deleteDeployStatus(ComponentCtx compCtx, Project project) throws IOException{				
		deleteBuildStatus(compCtx, project, DEPLOY_STATUS_FILE);
	}
	
	/**
	 * Deletes the build status flag file (if present) from the component's
	 * build directory. 
	 * 
	 * @param compCtx The component whose status is in question.
	 * @param project The Ant project.
	 * @param buildStatusFileName The name of the status file.
	 * @throws IOException
	 */
	private static void deleteBuildStatus(ComponentCtx compCtx, Project project, 
			String buildStatusFileName) 
	throws IOException	{
		File compBuildDir = compCtx.getCompBuildDir();
		File buildStatusFile = new File(compBuildDir, buildStatusFileName);
		// A File returned by a constructor is never null, so only the exists check matters. A
		// failed delete is ignored.
		if (null != buildStatusFile) {
			if (buildStatusFile.exists()) {
				buildStatusFile.delete();
			}	
		}
	}	
}
