/*
 * Writes readable summaries of a deployment run to the Ant log, reading the collections and
 * settings that a DeploymentHelper fills in as it works. Every print method goes through echo,
 * which logs through the helper's Ant project at INFO unless a level is given. Most summaries
 * share one shape from printSummary: a banner from printHeader, one key : value line per processed
 * entry, then a Skipped block only when the skipped map has entries. The logger reads the helper's
 * fields directly when called, so a summary shows only what the helper has recorded by then and
 * belongs after the matching step.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.deploy.model.ComponentCtx;
import com.ibm.wplc.deploy.model.ComponentCtxHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.Project;

/**
 * Prints what a DeploymentHelper was given and what it recorded while it deployed, through the
 * helper's project.
 */
public class DeploymentHelperLogger {

    /**
     * Every print method reads this helper's fields, so a null helper fails with
     * NullPointerException on first use.
     */
    private DeploymentHelper _helper;

    public DeploymentHelperLogger(DeploymentHelper helper) {
        _helper = helper;
    }

    public void echo(String msg) {
        echo(msg, Project.MSG_INFO);
    }

    public void echo(String msg, int level) {
        // Messages go to the helper's project, so they reach whatever build listeners that project
        // has, filtered by their message level.
        _helper._project.log(msg, level);
    }

    public void printHeader(String title) {
        echo("");
        echo("#########################################");
        echo("# " + title);
        echo("#########################################");
    }

    public void printDeployTasksSummary(File taskList, List tasks) {
        printHeader("Deployment Tasks");
        // The task list file is optional; when it is null, only the task names are printed.
        if(null != taskList) {
            echo("Task list [ " + taskList.getAbsolutePath() + " ]");
        }
        Iterator it = tasks.iterator();
        while(it.hasNext()) {
            // Each element must be a DeploymentTask, or the cast throws ClassCastException.
            echo("  " + ((DeploymentTask) it.next()).getName());
        }
    }

    public void printTaskProperties(DeploymentTask task) {
        echo("Properties of task [" + task.getName() + "]");
        printMap(task.getTaskProperties());
    }

    public void printJarCopySummary() {
        printJars("Jar Copy Summary");
        printSkipped(_helper._skippedJars);
    }

    public void printJarRemovalSummary() {
        // Unlike the copy summary, this prints no skipped block.
        printJars("Jar Removal Summary");
    }

    public void printFilesetDeploymentSummary() {
        printSummary("Fileset Deployment Summary", _helper._processedFilesets, _helper._skippedFilesets);
    }

    public void printFileCopySummary() {
        printHeader("File Copy Summary");
        // Copied files and copied directories are lists of File pairs, and both are printed before
        // either skipped map.
        printCopies(_helper._copiedFiles);
        printCopies(_helper._copiedDirs);
        printSkipped(_helper._skippedFiles);
        printSkipped(_helper._skippedDirs);
    }

    public void printEarDeploymentSummary() {
        printSummary("EAR Deployment Summary", _helper._processedEars, _helper._skippedEars);
    }

    public void printEarUninstallSummary() {
        // Uninstall reads the same EAR maps as deployment and only the title differs, so the lines
        // show whatever those maps hold when this is called.
        printSummary("EAR Uninstall Summary", _helper._processedEars, _helper._skippedEars);
    }

    public void printWarDeploymentSummary() {
        printSummary("WAR Deployment Summary", _helper._processedWars, _helper._skippedWars);
    }

    public void printWarUninstallSummary() {
        printSummary("WAR Uninstall Summary", _helper._processedWars, _helper._skippedWars);
    }

    public void printPortalConfigDeploymentSummary() {
        printSummary("Portal Config Deployment Summary", _helper._processedPortalConfigs, _helper._skippedPortalConfigs);
    }

    public void printPortalConfigUndoSummary() {
        printSummary("Portal Config Undo Summary", _helper._processedPortalConfigs, _helper._skippedPortalConfigs);
    }

    public void printWpManagerCmdDeploymentSummary() {
        printSummary("WP Manager Command Summary", _helper._processedWpConfigCmds, _helper._skippedWpConfigCmds);
    }

    public void printWpManagerCmdUndoSummary() {
        printSummary("WP Manager Command Undo Summary", _helper._processedWpConfigCmds, _helper._skippedWpConfigCmds);
    }

    public void printCustomActionDeploymentSummary() {
        // Custom actions and customize-application steps are kept in separate maps, so this prints
        // two sections under two banners.
        printSummary("Custom Action Summary", _helper._processedCustomActions, _helper._skippedCustomActions);
        printSummary("Customize Application Summary", _helper._processedCustomizeApplications, _helper._skippedCustomizeApplications);
    }

    public void printCustomActionUndoSummary() {
        printSummary("Custom Action Undo Summary", _helper._processedCustomActions, _helper._skippedCustomActions);
        printSummary("Customize Application Undo Summary", _helper._processedCustomizeApplications, _helper._skippedCustomizeApplications);
    }

    public void printMbeanCmdDeploymentSummary() {
        printSummary("MBean Command Summary", _helper._processedMbeanCmds, _helper._skippedMbeanCmds);
    }

    public void printPreInstalledEarDeploymentSummary() {
        printSummary("Pre-installed EAR Deployment Summary", _helper._processedPreInstalledEars, _helper._skippedPreInstalledEars);
    }

    public void printPreInstalledEarUninstallSummary() {
        printSummary("Pre-installed EAR Uninstall Summary", _helper._processedPreInstalledEars, _helper._skippedPreInstalledEars);
    }

    public void printFailedComponents() {
        printHeader("Failed Components");
        printMap(_helper._failedComponents);
    }

    public void printDeploymentDuration() {
        // The stored value is printed as is, with no unit added or converted.
        echo("Deployment duration: " + _helper._deploymentDuration);
    }

    public void printComponentSummary() {
        printHeader("Components");
        Iterator it = _helper._masterCompList.iterator();
        while(it.hasNext()) {
            ComponentCtx compCtx = (ComponentCtx) it.next();
            // ComponentCtxHelper turns the component's numeric project type into a label for
            // display.
            echo("  " + compCtx.getCompName() + " [" + ComponentCtxHelper.convertProjectType(compCtx.getProjectType()) + "]");
        }
    }

    public void printDeploymentLocations() {
        // Each home constant is followed by a dotted leader and the directory the helper holds for
        // it. The deploy script path is looked up from the project, not from a field.
        echo(DeploymentHelper.WAS_HOME + ".......... " + _helper._wasHomeDir);
        echo(DeploymentHelper.WPS_HOME + ".......... " + _helper._wpsHomeDir);
        echo(DeploymentHelper.LWPS_HOME + "......... " + _helper._lwpsHomeDir);
        echo("Deploy script.... " + DeploymentHelper.getDeployXml(_helper._project));
    }

    private void printJars(String title) {
        printHeader(title);
        // _jarsByInstallLocation maps an install location to a List of File. Each jar is printed
        // by file name only, under its location heading.
        Iterator locs = _helper._jarsByInstallLocation.entrySet().iterator();
        while(locs.hasNext()) {
            Map.Entry entry = (Map.Entry) locs.next();
            echo("[ " + entry.getKey() + " ]");
            Iterator jars = ((List) entry.getValue()).iterator();
            while(jars.hasNext()) {
                echo("  " + ((File) jars.next()).getName());
            }
        }
    }

    private void printCopies(List copies) {
        Iterator it = copies.iterator();
        while(it.hasNext()) {
            File[] copySet = (File[]) it.next();
            // Element 0 is printed as the source and element 1 as the destination, so each entry
            // must be a File array of at least two items.
            echo("  " + copySet[0] + " -> " + copySet[1]);
        }
    }

    private void printSummary(String title, Map processed, Map skipped) {
        printHeader(title);
        printMap(processed);
        printSkipped(skipped);
    }

    private void printSkipped(Map skipped) {
        // An empty skipped map prints nothing, not even the label, so a run with nothing skipped
        // shows only processed entries.
        if(skipped.size() > 0) {
            echo("Skipped:");
            printMap(skipped);
        }
    }

    private void printMap(Map map) {
        Iterator it = map.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys and values are joined by string concatenation, so their toString sets the text,
            // and a null value prints as null.
            echo("  " + entry.getKey() + " : " + entry.getValue());
        }
    }
}
