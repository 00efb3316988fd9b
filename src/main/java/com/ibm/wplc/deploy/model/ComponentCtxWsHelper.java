/*
 * Builds a deploy-side ComponentCtx from a build-model ComponentInfo. The component directory is
 * the parent of the metadata file, and the build directory comes from global settings. Each build
 * output is copied into a DeployableOutputInfo whose location is made absolute. Missing outputs or
 * build directories are only logged at debug level on the Ant project, never raised as errors.
 */
package com.ibm.wplc.deploy.model;

import com.ibm.wplc.build.model.ComponentInfo;
import com.ibm.wplc.build.model.OutputGroup;
import com.ibm.wplc.build.model.OutputInfo;
import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.utils.VariableHelper;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.apache.tools.ant.Project;

/**
 * A WS specific helper for dealing with component context objects
 */
public class ComponentCtxWsHelper
{
    /**
     * Create a ComponentCtx from a build model component object.
     */
    public static ComponentCtx create( ComponentInfo src, String metadataLocation, Project project ) {
    	// If metadataLocation is null, empty or names no existing file, compDir, the build dir and
    	// deploy.properties stay null, and relative output locations then resolve against the
    	// process working directory.
    	ComponentCtx mc = new ComponentCtx();
    	mc.setCompName( src.getName() );
    	
        //set our build dir.
    	if ( null != metadataLocation && !metadataLocation.equals("") ) {
        	File metadataFile = new File( metadataLocation );
        	if ( metadataFile.exists() ) {
	        	File compDir = metadataFile.getParentFile();
	        	mc.setCompDir( compDir );
	        	mc.setCompBuildDir( getCompBuildDir( mc.getCompName(), compDir, project ) );
	        	
	        	//capture component deploy.properties 
	        	File depProperties = new File( compDir, "deploy.properties" );
	        	// The deploy.properties path is recorded only when that file exists beside the
	        	// metadata file; otherwise it stays null.
	        	if ( null != depProperties && depProperties.exists() ) {
	        		mc.setDeployProperties( depProperties.getAbsolutePath() );
	        	}
        	}
    	}
    	
    	mc.setType( src.getType() );
    	mc.setTarget( src.getTarget() );
    	mc.setProjectType( src.getProjectType() );
    	Vector outputGroups = src.getOutputGroups();
    	Vector depOutputGroups = new Vector();
    	Iterator ogs = outputGroups.iterator();
    	while( ogs.hasNext() ) {
    		OutputGroup outputGroup = (OutputGroup) ogs.next();
    		Vector outputs = outputGroup.getOutputs();
    		Vector depOutputs = new Vector();
    		Iterator outs = outputs.iterator();
    		while( outs.hasNext() ) {
    			OutputInfo outputInfo = (OutputInfo) outs.next();
    			DeployableOutputInfo depOutputInfo = new DeployableOutputInfo();
    			depOutputInfo.setKey( outputInfo.getKey() );
    			depOutputInfo.setType( outputInfo.getType() );    			

    			//build abs location
    			String outputLocation = outputInfo.getLocation();
    			
                boolean isOutputLocationAbsolute = false;
                if (null != outputLocation) {
    	    		File temp = new File(outputLocation);
    	    		isOutputLocationAbsolute = temp.isAbsolute();
                }
    			
    			// Absolute locations pass through unchecked. Relative ones are resolved under
    			// compDir, e.g. /src/foo with "dist/foo.jar" gives /src/foo/dist/foo.jar, and a
    			// null location gives compDir itself.
    			if ( !isOutputLocationAbsolute ) {
    				File temp = new File( mc.getCompDir(), null == outputLocation ? "" : outputLocation );
	    			outputLocation = temp.getAbsolutePath();

	    			//check it exists
	    			if ( !temp.exists() ) {
	    				// A missing output is only logged and is still added below, so callers
	    				// cannot assume the location exists.
	    				String msg = "Output not found [ " + outputLocation + " ].";
	    				project.log( msg, Project.MSG_DEBUG );   				
	    			}
    			}
    			
    			depOutputInfo.setLocation( outputLocation );
    			depOutputs.add( depOutputInfo );
    		}
			DeployableOutputGroup depOutputGroup = new DeployableOutputGroup(
					outputGroup.getName(), depOutputs );
    		depOutputGroups.add( depOutputGroup );
    	}
    	
    	//record output groups
	   	mc.setOutputGroups( depOutputGroups );
    	
    	return mc;
    }
    
    /**
     * Get the build directory location for the
     * indicated component.
     */
    public static File getCompBuildDir( String compName, File compDir, Project project ) {
        File compBuildDir = null;
        
        // Determine where the component is built
        boolean isBuildExternalToComp = false;
        // An absolute root.build.dir, after token expansion, places builds outside the component
        // tree, e.g. /builds and component foo give /builds/foo. A relative or null root gives
        // compDir/<build.dir.name>.
        String rootBuildDir = SettingsMgr.getInstance().getProperty("root.build.dir");
        String buildDirPath = VariableHelper.getInstance().replaceTokens(rootBuildDir);
        if (null != buildDirPath) {
        	File temp = new File(buildDirPath);
        	isBuildExternalToComp = temp.isAbsolute();
        }
    	if ( isBuildExternalToComp ) {
    		compBuildDir = new File( buildDirPath, compName );
            if ( !compBuildDir.exists() ) {
				String msg = "Component build dir not found [ " + compBuildDir.getAbsolutePath() + " ] indicates it has not been built yet.";
				project.log( msg, Project.MSG_DEBUG );    
            }
    	}
    	else {
            String buildDirName = SettingsMgr.getInstance().getProperty("build.dir.name");
    		compBuildDir = new File( compDir, buildDirName );
    	}
    	return compBuildDir;
    }
}
