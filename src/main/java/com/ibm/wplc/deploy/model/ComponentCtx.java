package com.ibm.wplc.deploy.model;

import java.io.File;
import java.util.Vector;

/**
 * This class represents a component being
 * deployed. Important information, such
 * as the output type, directory and outputs
 * for the component are housed in this file.
 */
public class ComponentCtx
{   
	//maintain component name
    private String _compName;
    
    //path to component's deploy.properties
    private String _deployProperties;
    
    //component type
    private int _type;
    
    //deployment target (all, development, production)
    private int _target;
    
    //project type
    private int _projectType;
    
    //exports for the component (DeployableOutputGroup[xxx])
    private Vector _outputGroups;
        
    //component build dir
    private File _compBuildDir;
    
    //component directory dir
    private File _compDir;
    
    //constructor
    public ComponentCtx() {
    	// The list starts empty rather than null, so callers such as
    	// ComponentCtxHelper.getComponentOutput can iterate it without a null check.
    	_outputGroups = new Vector();
    	// Both directories stay null until ComponentCtxWsHelper.create finds the metadata file;
    	// code reading them must allow for that.
    	_compBuildDir = null;
    	_compDir = null;    	
    }
    
    //getters and setters
    public String getCompName() { return _compName; }
    public void setCompName( String name ) { _compName = name; }
    public String getDeployProperties() { return _deployProperties; }
    public void setDeployProperties( String props ) { _deployProperties = props; }
    public int getType() { return _type; }
    public void setType( int type ) { _type = type; }
    public int getTarget() { return _target; }
    public void setTarget( int target ) { _target = target; }
    public int getProjectType() { return _projectType; }
    public void setProjectType( int projtype ) { _projectType = projtype; }
    /**
     * Returns the live Vector, not a copy, so changes made by callers alter this component's
     * outputs.
     */
    public Vector getOutputGroups() { return _outputGroups; }
    /**
     * Passing null here makes later iteration over the groups throw.
     */
    public void setOutputGroups( Vector outputGroups ) { _outputGroups = outputGroups; }

    /**
     * Get the component's directory (source) on disk
     */
    public File getCompDir() { return _compDir; }
	public void setCompDir(File dir) { this._compDir = dir; }

	/**
	 * Get the component's build directory on disk
	 */
	public File getCompBuildDir() { return _compBuildDir; }
	public void setCompBuildDir(File buildDir) { this._compBuildDir = buildDir; }

    //Easy toString() for debugging
    public String toString() {
    	// Prints "null" until setCompName has been called.
    	return _compName;
    }
}
