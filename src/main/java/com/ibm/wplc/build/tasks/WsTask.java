/*
 * Abstract Ant task base that copies its log messages into an optional report file. setFile opens
 * that file after deleting any existing one, or renaming it when a subclass returns true from
 * renameExistingLogFiles. log then writes each message important enough for _msgThreshold to the
 * file as well as to Ant.
 */
package com.ibm.wplc.build.tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * This is a base class for the generated reports. A report is generated to act as a footprint to verify what where 
 * operations performed and how long the operations took.
 * 
 * 
 */
public abstract class WsTask extends Task{

	protected PrintWriter _writer;
    /**
     * Ant levels grow as importance falls, with MSG_ERR lowest, so with MSG_INFO the error,
     * warning and info lines reach the file while verbose and debug lines do not.
     */
    protected int _msgThreshold = Project.MSG_INFO;
    protected String _logFile;

    public WsTask() {
    }

    protected void echo(String line) {
        echo(line, Project.MSG_INFO);
    }

    protected void echo(String line, int level) {
		log(line, level);
	}

    /**
     * Overrides Task.log, so inherited one-argument log calls reach the file too; each line is
     * flushed so the report stays current if the build stops.
     */
    public void log(String line, int level) {
        super.log(line, level);
        if ((_writer != null) && (level <= _msgThreshold)) {
            _writer.println(line);
            _writer.flush();
        }
    }

    public void setFile(String file) {        
        _logFile = file;
        File logFile = new File(_logFile);                
        if (logFile.exists()) {
        	if(renameExistingLogFiles())
        		renameExistingLogFile(logFile);
			else
        		logFile.delete();
        }
            try {
                // On failure _logFile is cleared but _writer is left as it was, so messages keep
                // going to any file opened by an earlier setFile.
                logFile.createNewFile();
                _writer = new PrintWriter(new FileOutputStream(logFile));
                // Logged after the writer opens, so it is the first line of the report.
                log(new StringBuffer().append("Logging ").append(getTaskName()).append(" report to [ ").append(logFile.getAbsolutePath()).append(" ]").toString(), Project.MSG_INFO);
            } catch (IOException ioex) {
                log((new StringBuffer()).append("Unable to create report file: ").append(ioex.getMessage()).toString(), Project.MSG_ERR);
                _logFile = null;
            }
        
    }

    public String getFile() {
        return _logFile;
    }

    protected boolean renameExistingLogFiles() {
    	return false;
    }
    
    protected void renameExistingLogFile (File logFile) {
    	try {
            int count = 1;
            File path = logFile.getParentFile();
            String name = logFile.getName() + "." + count;
            
            File backup = new File(path, name);

            // Picks the first unused numbered name: with report.log.1 present, report.log.2 is
            // chosen.
            while (backup.exists()) {
                count++;
                name = logFile.getName() + "." + count;
                backup = new File(path, name);
            }
            log("Renaming existing log file [" + logFile.getAbsolutePath() + "] to [" + backup.getAbsolutePath() + "]");
            logFile.renameTo(backup);    		
    	}
    	catch (Throwable t) {
    		log("Exception while trying to create backup log file [ " + logFile.getAbsolutePath() + " ]. Reason: " + t.getMessage());    		
    	}
    }
}
