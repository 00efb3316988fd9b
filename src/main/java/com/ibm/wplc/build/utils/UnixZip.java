package com.ibm.wplc.build.utils;

import com.ibm.wplc.build.streamutil.ProcessListener;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;

/**
 * Runs the native zip and unzip programs.  ZIP is called repeatedly,
 * with a limited number of files per call.
 */
public class UnixZip {
	
	protected File destDir = null;
	protected File zipFile = null;
	
	protected boolean verbose = false;
	protected boolean compress = true;
	protected Vector baseDirList = null;
	private boolean recurse = false;
	private Project project = null;
	protected String zipExecutable = "zip";
	protected String unzipExecutable = "unzip";
		
	public UnixZip() {
		
	}
	
	public void setZipfile(File file) {
		this.zipFile = file;
	}
	
	/**
	 * Set destdir -- used for Unzip
	 */
	public void setDestdir(File file) {
		this.destDir = file;
	}
	
	public void setBaseDirList(Vector baseDirs) {
		this.baseDirList = baseDirs;
	}
		
	public void setVerbose(boolean b) {
		this.verbose = b;
	}
	
	public void setCompress(boolean b) {
		this.compress = b;
	}
	
	/**
	 * Controls whether unzip passes -o to replace existing files without prompting.
	 */
	public void setOverwrite(boolean b) {
		this.overwrite = b;
	}
	
	public void setProject(Project p) {
		this.project = p;
	}
	
	/**
	 * Maximum number of files passed to each zip call; it keeps the command line within system
	 * limits.
	 */
	public void setFilecount(int i) {
		this.numFiles = i;
	}
	
	public void setDebug(boolean b) {
		this.debug = b;
	}
	
	public void executeZip() {
		//check for directory to zip
		if(baseDirList == null) {
			project.log("Directory(s) to zip is unset.  Exiting.", 
				Project.MSG_WARN);
				
			return;
		}
		else if(zipFile == null) {
			project.log("File to zip to is unset.  Exiting.", 
				Project.MSG_WARN);
				
			return;		
		}
		
		prepAndCallZip();
	}
	
	/**
	 * Given the various options, build up the arguments for the first part of the Zip call.
	 * Will not be the complete call.
	 */
	protected String[] buildBaseZipArgs() {
		Vector args = new Vector();
		
		//on Linux, store symbolic links as links
		if(PlatformHelper.isLinux()) {
			args.add("-y");
		}
		
		//-0 means store only, so it is passed only when compression is off
		if(!compress) {
			args.add("-0");
		}
	
		//At this time, we allow no other switches
		String[] temp = new String[args.size()];
		args.copyInto(temp);
		return temp;
	}
	
	private String[] buildZipCmdLine(String[] fileLists) {
		String[] args = buildBaseZipArgs();
		Vector cmdLine = new Vector();
		// Always runs "zip" from the path, not zipExecutable.
		cmdLine.add("zip");
		
		for(int i = 0; i < args.length; i++) {
			cmdLine.add(args[i]);
		}
		
		//all right, add our zip file
		cmdLine.add(zipFile.getAbsolutePath());
		
		//add our files to zip
		for(int i = 0; i < fileLists.length; i++) {
			cmdLine.add(fileLists[i]);
		}
		
		String temp[] = new String[cmdLine.size()];
		cmdLine.copyInto(temp);
		return temp;
	}
	
	/**
	 * Parse our Base Dir and our file list, then run zip as needed
	 * to satisfy the requirements.
	 */
	private void prepAndCallZip() {
		project.log("Invoking ZIP.  (To see complete invocation parameters, use -debug)", 
			Project.MSG_INFO);
		
		project.log("Target ZIP File: " + zipFile.getAbsolutePath(), Project.MSG_INFO);
		project.log("Compression enabled: " + new Boolean(compress).toString(), 
			Project.MSG_INFO);
	
		//loop through our dir list
		for(int i=0; i < baseDirList.size(); i++) {
			//get the top-level baseDir
			DirectoryScanner scanner = (DirectoryScanner)baseDirList.get(i);
			String[] files = scanner.getIncludedFiles();
			
			//now, we need to build up subsets...
			//so do these subsets now.
			Vector fileSet = new Vector(files.length);
			for(int j = 0; j < files.length; j++) {
				fileSet.add(files[j]);
			}
			
			//for each pass...
			while(!fileSet.isEmpty()) {
				Vector temp = new Vector();
				
				for(int k = 0; k < numFiles; k++) {
					//stop once all files are taken
					if(fileSet.isEmpty()) break;
					
					temp.add(fileSet.remove(0));
				}
				
				String[] subSet = new String[temp.size()];
				temp.copyInto(subSet);
				String[] cmdLine = buildZipCmdLine(subSet);
				// Runs in the scanner's base directory so the relative file names resolve and are
				// stored relative to it.
				runZip(cmdLine, scanner.getBasedir());				
			}
			
		}
	}
	
	/**
	 * Run ZIP with the specified parameters.
	 */ 
	private void runZip(String[] cmdLine, File bd) {
		
		//print out the command line
		StringBuffer cmdln = new StringBuffer();
		cmdln.append("ZIP args are: ");
	
		for(int i = 0; i < cmdLine.length; i++) {
			cmdln.append(cmdLine[i]);
			cmdln.append(" ");
		}
	
		project.log(cmdln.toString(), Project.MSG_DEBUG);
		
		//run ZIP
		Runtime rt = Runtime.getRuntime();
		
		try {
			Process p = rt.exec(cmdLine, null, bd);
			// Output is drained before waitFor, so a full pipe cannot block the child process.
			outputProcResults(p, true);
			p.waitFor();
		
			// A non-zero exit is logged as a warning only; executeZip does not fail the build.
			if( p.exitValue() != 0 ) {
				throw new Exception("Zip process failed invocation.  Return code was: " + 
					p.exitValue());
			}
		}
		catch(Exception e) {
			project.log("[ERROR]:  Exception occurred: " + e.toString(), Project.MSG_WARN);
		} 
	}
	
	
	protected boolean overwrite = true;
	protected int numFiles = 200;
	
	/**
	 * See if Zip is installed.  Checks for retcode == 0 for -h
	 */
	public boolean isZipProgramInstalled() {
		boolean isInstalled = false;
		Runtime rt = Runtime.getRuntime();
		
		try {
			//run ZIP -h
			String[] cmdln = { zipExecutable, "-h" };
			
			// An IOException here means the program could not be started and is reported as not
			// installed.
			Process p = rt.exec(cmdln);
	
			if(debug) {
				outputProcResults(p, false);					
			}
	
			p.waitFor();
			int retCode = p.exitValue();
			if(0 == retCode)	isInstalled = true;
		}
		catch(IOException e) {
			return isInstalled;
		}
		catch(Exception e) {
			project.log("[ERROR]:  Could not wait for ZIP to complete", Project.MSG_WARN);
		}
		
		return isInstalled;
	}
	
	protected boolean debug = false;
	
	public void executeUnzip() {
		if(destDir == null) {
			project.log("Directory to unzip to is unset.  Exiting.", 
				Project.MSG_WARN);
				
			return;
		}
		else if(zipFile == null) {
			project.log("File to zip to is unset.  Exiting.", 
				Project.MSG_WARN);
				
			return;		
		}
	
		prepAndCallUnzip();
	}
	
	/**
	 * The argument is ignored; the zipFile field is always used.
	 */
	private String[] buildUnzipCmdLine(File zipfile) {
		//write our command line here
		Vector cmdLine = new Vector();
		
		//add executable name, overwrite properties, then file to unzip
		cmdLine.add("unzip");
		// Without -o, unzip may prompt on existing files and wait for input that never comes.
		if(overwrite) cmdLine.add("-o");
		if(!debug) cmdLine.add("-qq");
		
		cmdLine.add(zipFile.getAbsolutePath());
		
		String[] temp = new String[cmdLine.size()];
		cmdLine.copyInto(temp);
		return temp;
	}
	
	/**
	 * Unzip the zip file into the target directory.
	 */
	private void prepAndCallUnzip() {
		project.log("Invoking Unzip.  (To see complete invocation parameters, use -debug)", 
			Project.MSG_INFO);
	
		project.log("Target Directory: " + this.destDir.getAbsolutePath(), 
			Project.MSG_INFO);
			
		runUnzip(zipFile, destDir);			
	}
	
	private void runUnzip(File zf, File bd) {
		
		StringBuffer cmdln = new StringBuffer();
		
		String[] cmdLine = buildUnzipCmdLine(zf);

		//print out the command line
		cmdln.append("UNZIP args are: ");
	
		for(int i = 0; i < cmdLine.length; i++) {
			cmdln.append(cmdLine[i]);
			cmdln.append(" ");
		}
		
		//guarantee dir exists
	
		if(!bd.exists()) {
			project.log("Making directory: " + bd.getAbsolutePath(), Project.MSG_INFO);
			// Only the last path level is created; a missing parent makes the isDirectory check
			// below fail.
			bd.mkdir();
		}
		
		if(!bd.isDirectory()) {
			project.log("[ERROR]:  Directory specified is actually a file.  Exiting", 
				Project.MSG_WARN);
				
			return;
		}
		
		project.log(cmdln.toString(), Project.MSG_DEBUG);
		
		//run UNZIP
		Runtime rt = Runtime.getRuntime();
		int rc = 0;
		
		try {
			Process p = rt.exec(cmdLine, null, bd);
			outputProcResults(p, true);
			rc = p.waitFor();
		} 
		catch(Exception e) {
			project.log("[ERROR]:  Could not wait for UNZIP to complete", Project.MSG_WARN);
		}
		
		// unzip returns 1 for warnings only; 2 and above are errors
		if(rc > 1) {
			throw new BuildException("Unzip process failed.  Return code was: " + rc);
		}
	}
	
	/**
	 * See if Unzip is installed.  Checks for retcode == 0 for -h
	 */
	public boolean isUnzipProgramInstalled() {
	
		boolean isInstalled = false;
		Runtime rt = Runtime.getRuntime();
		try {
		
			//run UNZIP -h
			String[] cmdln = { unzipExecutable, "-h" };
			Process p = rt.exec(cmdln);
			
			if(debug) {
				outputProcResults(p, false);
			}
		
			p.waitFor();
			int retCode = p.exitValue();
			if(0 == retCode)	isInstalled = true;
		}
		catch(IOException e) {
			return isInstalled;
		}
		catch(Exception e) {
			project.log("[ERROR]:  Could not wait for ZIP to complete", Project.MSG_WARN);
		}
		
		return isInstalled;
	}
	
	/** 
	 * Stream data back from the command line
	 */
	private void outputProcResults(Process p, boolean allowFlag) {
		ProcessListener pListener = new ProcessListener(p);
		pListener.listen();
		if(verbose && allowFlag) {
			project.log("\n[STDOUT of Unix ZIP]\n" + pListener.getStdOut() 
				+ "\n[END]\n", Project.MSG_INFO);
			
			project.log("\n[STDERR of Unix ZIP]\n" + pListener.getStdErr()
				+ "\n[END]\n", Project.MSG_INFO);
		}
	}
	
}
