/*
 * Locates FE build outputs such as fe.zip, build_fitness.xml and build_contents.xml. The path and
 * file getters go through getBuildArtifact, which places the name inside the directory chosen by
 * getFeBuildDir.
 */
package com.ibm.wplc.build.tools;

import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.utils.VariableHelper;

import java.io.File;

import org.apache.tools.ant.Project;

public class BuildOutputHelper {

	//Folder and file names
    public static final String FE_ZIP = "fe.zip";
    public static final String PREBUILD_ZIP = "prebuild.zip";
    public static final String BUILD_FITNESS_XML = "build_fitness.xml";
    public static final String BUILD_CONTENTS_XML = "build_contents.xml";
	
    public static final String getPathToFeZip(Project project ){
    	return getPathToBuildArtifact(project, FE_ZIP);
    }
    
    public static final String getPathToBuildFitness(Project project ){
    	return getPathToBuildArtifact(project, BUILD_FITNESS_XML);
    }

    public static final String getPathToBuildContents(Project project){
    	return getPathToBuildArtifact(project, BUILD_CONTENTS_XML);
    }

    public static final File getBuildContentsFile(Project project){
    	return getBuildArtifact(project, BUILD_CONTENTS_XML);
    }

    public static final File getBuildFitnessFile(Project project){
    	return getBuildArtifact(project, BUILD_FITNESS_XML);
    }
    
    /**
     * Returns the absolute form of the artifact file, so the result does not depend on whether the
     * build dir was relative.
     */
    public static final String getPathToBuildArtifact(Project project, String artifact){
    	File f = getBuildArtifact(project, artifact);
    	return f.getAbsolutePath();
    }

    public static final File getBuildArtifact(Project project, String artifact){
        File buildDir = getFeBuildDir(project);
        File pathToArtifact = new File(buildDir, artifact);
        return pathToArtifact;
    }

    /**
     * Uses root.build.dir after token replacement only when it is an absolute path. A relative
     * value such as "build" is ignored, and the project root from ComponentTools is used instead.
     */
    public static final File getFeBuildDir(Project project){
    	//Hook if root build directory is specified.
        String rootBuildDir = SettingsMgr.getInstance().getProperty("root.build.dir");
        String buildDirPath = VariableHelper.getInstance().replaceTokens(rootBuildDir);
        File buildDir = new File(buildDirPath);
        if(!buildDir.isAbsolute()){
        		buildDirPath = ComponentTools.getProjectRoot(project);
        		buildDir = new File(buildDirPath);
        }
    	return buildDir;
    }
	
}
