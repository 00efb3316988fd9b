/*
 * Describes one dependency to fetch: its name, FEVersion, platform, release, build stream, a soft
 * flag, optional FEDependencyDownload entries and an if/unless condition. The build level takes
 * one of two forms: a plain int code, or the BUILD_LEVEL_SPECIFIED code paired with a literal
 * level string. isLevelSpecified tells the two forms apart for readers such as toString.
 */
package com.ibm.wplc.build.model;

import java.util.Vector;

import org.apache.tools.ant.Project;

public class FEDependencyInfo {

	String name;
	FEVersion version;
	int buildLevel;
	/**
	 * Meaningful only while buildLevel equals BUILD_LEVEL_SPECIFIED.
	 */
	String specifiedBuildLevel;
    String _condition_if; 
    String _condition_unless;
	String platform;
	String release;
	String levelPattern = null;
	/**
	 * Stays null until addDownload is first called.
	 */
	Vector downloads = null;
	String buildStream;
	boolean _isSoft;
	
	public FEDependencyInfo( String name, FEVersion version, int buildLevel, String platform ) {
		
		this.buildLevel = buildLevel;
		this.name = name;
		this.version = version;
		this.platform = platform;

	}
	
	public FEDependencyInfo( String name, FEVersion version, String buildLevel, String platform ) {
		
		// The string form stores the sentinel code and keeps the text in specifiedBuildLevel.
		this.buildLevel = BuildConstants.BUILD_LEVEL_SPECIFIED;
		this.specifiedBuildLevel = buildLevel;
		this.name = name;
		this.version = version;
		this.platform = platform;


	}	
	
	/**
	 * Leaves every field at its default, so the setters must supply the name, version and level.
	 */
	public FEDependencyInfo(){

	}
	
	public void addDownload(FEDependencyDownload toAdd){
	    // getDownloads returns null until this first add creates the Vector.
	    if(downloads==null)
	        downloads = new Vector();
	    downloads.add(toAdd);
	}
	
	public String toString(){
		
		String toReturn = "[Dependency]\nname: " + name + "\n" + 
			"version:  "  + version  + 
			"platform:  "  + platform + "\n";
	
		// Prints the literal level text in place of the sentinel code when a level was given as a
		// string.
		if( isLevelSpecified() ) {
				return toReturn += "level:  " + specifiedBuildLevel;
		} else
				return  toReturn += "level:  " + buildLevel;
	} 
	
	public boolean isLevelSpecified(){
		
		if( this.buildLevel == BuildConstants.BUILD_LEVEL_SPECIFIED )
			return true;
			
		return false;		
	}
	
	public void setSpecifiedBuildLevel( String level ){
		specifiedBuildLevel = level;
		// Sets both fields together, so isLevelSpecified then reports true.
		buildLevel = BuildConstants.BUILD_LEVEL_SPECIFIED;
	}
	
	public String getSpecifiedBuildLevel(){
		return specifiedBuildLevel;
	}	
	
	public int getBuildLevel(){
		return buildLevel;
	}
	
	public String getLevelPattern(){
		return levelPattern;
	}
	
	public String getName(){
		return name;
	}
	
	public FEVersion getVersion(){
		return version;
	}
	
	public String getPlatform(){
		return platform;
	}
	
	public Vector getDownloads(){
		return downloads;
	}
	
	public String getRelease(){
		return this.release;
	}
	
    public void setBuildLevel( int i ){
        // Changes only the int, so an earlier level string stays in place but is ignored once the
        // code is no longer BUILD_LEVEL_SPECIFIED.
        this.buildLevel = i;
    }
    
    public void setName( String string ){
        this.name = string;
    }
    
    public void setVersion( FEVersion version ){
        this.version = version;
    }
    
    public void setIfCondition( String condition ){
        this._condition_if = condition;
    }
    
    public void setUnlessCondition( String condition ){
        this._condition_unless = condition;
    }
    
    public void setPlatform( String platform ){
        this.platform = platform;
    }
    
    public void setRelease( String release ){
        this.release = release;
    }
    
    public void setLevelPattern( String pattern ){
        this.levelPattern = pattern;
    }
    
    public void setBuildStream( String stream )
	{
		this.buildStream = stream;
	}
	public String getBuildStream()
	{
		return this.buildStream;
	}
	
	public void setIsSoft( boolean isSoft ){
		this._isSoft = isSoft;
	}
	
	public boolean isSoft(){
		return this._isSoft;
	}
	
    public boolean isDisabled(org.apache.tools.ant.Project p){
       
        boolean disabled = false;
       
        // Property names are looked up in p, which must be non-null when either condition is set.
        // The unless test runs only if the if test has not already disabled the dependency.
        if (_condition_if != null && p.getProperty(_condition_if) == null) {
            disabled = true;
        }else if (_condition_unless != null && p.getProperty(_condition_unless) != null) {
            disabled = true;
        }
        return disabled;        
    }   	
    
}
