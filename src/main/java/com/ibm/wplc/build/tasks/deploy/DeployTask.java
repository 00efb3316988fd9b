/*
 * Base Ant task whose messages always go to Ant's log and, once setFile has opened a report file,
 * also to that file. Subclasses choose through renameExistingLogFiles whether an existing report
 * is deleted or moved to a numbered backup before the new one is created.
 */
package com.ibm.wplc.build.tasks.deploy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
	Base task which writes its log messages to an optional report file
 */
public abstract class DeployTask extends Task  {
	
	protected PrintWriter 	_writer;
	protected int 			_msgThreshold = Project.MSG_INFO;
	protected String 				_logFile;
		
	protected void echo(String line){
		echo(line, Project.MSG_INFO);
	}
	
	protected void echo(String line, int level){
		log(line, level);
	}
	
    public void log(String line, int level) {

    	super.log(line, level);
    	
        // Ant levels rise from MSG_ERR (0) to MSG_DEBUG (4), so with the MSG_INFO threshold,
        // verbose and debug lines reach Ant only. Flushing per line keeps the report current.
        if (_writer != null && level <= _msgThreshold) {
            _writer.println(line);
            _writer.flush();
        }
    }
    
    public void setFile(String file){
    	_logFile = file;
    	
        File logFile = new File(_logFile);
        if(logFile.exists()){
        	if(this.renameExistingLogFiles()){
        		this.renameExistingLogFile(logFile);
        	}else{
        		logFile.delete();
        	}
        }
        try{
			logFile.createNewFile();
			_writer = new PrintWriter(new FileOutputStream(logFile));
			log("Logging " + this.getTaskName() + " report to [ " + logFile.getAbsolutePath() + " ]", Project.MSG_INFO);
        }catch(IOException ioex){
	        log("Unable to create report file: " + ioex.getMessage(), Project.MSG_ERR);
	        // Clearing _logFile makes getFile report no file.
	        _logFile = null;
        }
    }
    
    public String getFile(){
        return _logFile;
    }
	
	/**
	 * Returns true if an existing log file is to be renamed to a backup before a log is written.
	 * Otherwise, the existing log file is deleted.
	 */
	protected boolean renameExistingLogFiles(){
		return false;
	}
	
	protected void renameExistingLogFile(File logFile){
		
		try{
			int count=1;
			File backup = null;
			File path = logFile.getParentFile();
			
			String name = logFile.getName()+"."+count;
			backup = new File(path, name);
			
			// Takes the first unused numeric suffix, e.g. with report.log.1 and report.log.2
			// present, the backup is report.log.3.
			while(backup.exists()){
				count++;
				name = logFile.getName()+"."+count;
				backup = new File(path, name);
			}
			
			log("Renaming existing log file [" + logFile.getAbsolutePath() + "] to [" + backup.getAbsolutePath() + "]");
			logFile.renameTo(backup);
		}catch(Throwable t){
			log("Exception while trying to create backup log file [ " + logFile.getAbsolutePath() + " ]. Reason: " + t.getMessage());
		}
	}
}
