/*
 * Base Ant task for top-down deployment. setFile opens an optional report file. echo writes each
 * message to the Ant log and, while the report is open, to that file as well. processFE runs the
 * deployFE target of one FE's build file in a child Ant call. echo relies on the shared fields
 * _writer and _logFile.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tasks.TopDownBuild;
import com.ibm.wplc.build.tools.FETools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Ant;

/**
 * Generic/common methods for top-down deployment steps.
 */
public class TopDownDeploy extends TopDownBuild {

    protected PrintWriter _writer;
    protected String _logFile;


    /**
     * optionally accepts a log file name
     *
     * @param file log file name
     */
    public void setFile(String file)
    {
        _logFile = file;

        // Any old report is deleted first, so each run starts with a fresh file.
        File logFile = new File(_logFile);
        if (logFile.exists()) {
            logFile.delete();
        }

        try {
            logFile.createNewFile();
            _writer = new PrintWriter(new FileOutputStream(_logFile));

            // Initial log file info.
            log("Logging "+ getTaskName() + " report to [ "
                + logFile.getAbsolutePath() + " ]", Project.MSG_INFO);
        } catch (IOException ioex) {
            log("Unable to create report file: " + ioex.getMessage(), Project.MSG_ERR);
            // Clearing _logFile stops echo from writing to a report that failed to open.
            _logFile = null;
        }
    }

    protected void processFE( String feXml, String feName )
    {
        try {

            File feBaseDir = FETools.getFeBaseDirFromFeXml( feXml );
            // Set as a user property because the child Ant call below does not inherit ordinary
            // properties, while user properties still reach it.
            project.setUserProperty( "wsbld", feBaseDir.getAbsolutePath() );

            // Ensure we set up the proper build.xml file.
            // Use the build.xml in fe.data.dir if that is set, else the default build.xml.
            String feBuildXml = "";
            String feDataDir = SettingsMgr.getInstance().getProperty( "fe.data.dir" );

            // For example, fe.data.dir=/data/fe selects /data/fe/build.xml. An unset or empty
            // value selects build.xml relative to the FE base directory set below.
            if ( (null == feDataDir) || "".equals(feDataDir) ) {
                // Use default build.xml.
                feBuildXml = "build.xml";
            } else {
                // Use FE's build.xml.
                feBuildXml = feDataDir + File.separator + "build.xml";
            }

            Ant ant = new Ant();
            ant.setProject(project);
            ant.setInheritAll(false);
            ant.setDir(feBaseDir);
            ant.setAntfile(feBuildXml);

            ant.setTarget( "deployFE" );

            log("");
            log("Top down build task preparing ant target [ " + target + " ] for FE [" +
                feName + "].  wsbld=" + feBaseDir.getAbsolutePath() );
            ant.execute();
        } catch (Throwable t) {
            t.printStackTrace();
            log( "Top Down build failed for FE: [" + feName + "]. Overall Build Continuing: " + t.getMessage(), Project.MSG_ERR );
        }
    }

    protected void echo(String line) {
        log(line, Project.MSG_INFO);

        // The guard checks _logFile, which setFile leaves null whenever the writer could not be
        // opened.
        if (_logFile != null) {
            _writer.println(line);
            _writer.flush();
        }
    }
}
