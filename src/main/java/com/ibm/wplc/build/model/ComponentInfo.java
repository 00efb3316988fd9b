/*
 * Describes one build component: its identity, versions, owner, type, level, an Ant-style
 * if/unless condition, and Vectors of OutputGroup and DependencyInfo objects. The constructor and
 * fields are package-private, so only code in this package fills them in; the public methods
 * mostly read them. isDisabled combines the stored disabled flag with the condition, evaluated
 * against an Ant project.
 */
package com.ibm.wplc.build.model;

import java.util.Iterator;
import java.util.Vector;

import org.apache.tools.ant.Project;

public class ComponentInfo {
	/**
	 * Marks a component whose level has not been assigned; _level starts at this value.
	 */
	public static final int LEVEL_NOT_SET = -1;

	String _xmlFile;
	
	String _name;
	String _description;
	String _specVersion;
	String _buildVersion;
	String _owner;
	String _ownerEmail;
	String _condition_if;
	String _condition_unless;
	int _target;
	int _projectType;
	boolean _disabled;
	String _buildstamp;
	int _type;
	int _level = LEVEL_NOT_SET;
	/**
	 * getOutputGroups and getDependencies return these Vectors themselves, so a caller that
	 * changes them changes this component. toString and getGroup cast the entries to OutputGroup
	 * and DependencyInfo, so other element types would throw ClassCastException.
	 */
	Vector _outputGroups = new Vector();
	Vector _dependencies = new Vector();
	boolean _appCompDepsAreResovled;
	boolean _PluginWMetaManifest = false;
	
	ComponentInfo() {
		
	}
	
	public Vector getOutputGroups(){
		return _outputGroups;
	}
	
	public Vector getDependencies(){
		return _dependencies;
	}

	public String getName(){
		return this._name;
	}
	
	public String getDescription(){
		return this._description;
	}
	
	public static String convertType( int type ){
		// Only the source and binary codes have names; every other code gives "unknown".
		switch (type) 
		{
			case BuildConstants.COMPONENT_TYPE_SOURCE:
				return "source";
			case BuildConstants.COMPONENT_TYPE_BINARY:
				return "binary";
		}
		
		return "unknown";
	}
	
	public String toString(){
	
		String rc = "[Name: " + _name + ", Description: " + _description + ", Specification Version: " + _specVersion + 
					", Build Version: " + _buildVersion + ", Type: " + _type + 
					", Owner: " + _owner + ", Owner Email: " + _ownerEmail +
					", Disabled: " + _disabled + ", buildstamp: " + _buildstamp + 					
					"]\r\n";
			
		OutputGroup og;
		// Each output group and then each dependency adds its own tab-indented CRLF line after the
		// header.
		for( Iterator i = _outputGroups.iterator(); i.hasNext(); ){
			og = (OutputGroup)i.next();
			rc = rc + "\tOutput Group: " + og.toString() + "\r\n";
		}	
		
		DependencyInfo di;
		for( Iterator i = _dependencies.iterator(); i.hasNext(); ){
			di = (DependencyInfo)i.next();
			rc = rc + "\tDependency: " + di.toString() + "\r\n";
		}
		
		return rc;
	}		
		
	public int getType(){
		return _type;
	}
	
	public int getLevel(){
		return _level;
	}
	
	public int getTarget(){
		return _target;
	}
	
	public OutputGroup getGroup( String name ){
		
		OutputGroup og;
		// Linear, case-insensitive search that returns the first group whose name matches, or null
		// when none does.
		for( Iterator i = _outputGroups.iterator(); i.hasNext(); ) {
			og = (OutputGroup)i.next();
			if( og.getName().equalsIgnoreCase(name) )
				return og;
		}	
		
				
		return null;		
	}
	
	public String getOwner(){
		return _owner;
	}
	
	public String getOwnerEmail(){
		return _ownerEmail;
	}

	public int getProjectType(){
		return _projectType;
	}
	
	public String getSpecVersion(){
		return _specVersion;
	}
	
	public String getBuildVersion(){
		return _buildVersion;
	}
	
	/**
	 * Returns only the stored flag; isDisabled also weighs the conditions.
	 */
	public boolean getDisabled(){
		return _disabled;
	}
	
	public boolean isDisabled( org.apache.tools.ant.Project p ){
		
		boolean disabled = false;
		// With no project the properties cannot be looked up, so only the stored flag counts. For
		// example, _condition_if "x" with property x unset disables the component.
		if( null != p ){
			if (_condition_if != null && p.getProperty(_condition_if) == null) {
	            disabled = true;
	        } else if (_condition_unless != null && p.getProperty(_condition_unless) != null) {
	            disabled = true;
	        }			
		}
		
		return (disabled || _disabled);
	}	
	
	public String getBuildstamp(){
		return _buildstamp;
	}

	public boolean getAppCompDepsAreResovled(){
		return _appCompDepsAreResovled;
	}
	
	public void setAppCompDepsAreResovled(boolean b){
		this._appCompDepsAreResovled = b;
	}
	
	public void setPluginWMetaManifest( boolean b ){
		this._PluginWMetaManifest = b;
	}
	
	public boolean getPluginWMetaManifest(){
		return this._PluginWMetaManifest;
	}
	
}
