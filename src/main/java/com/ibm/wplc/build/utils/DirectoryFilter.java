/*
 * A single shared FileFilter that accepts a path only when it is an existing directory.
 */
package com.ibm.wplc.build.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * This class accepts only directories.
 */
public class DirectoryFilter implements FileFilter {
    private static DirectoryFilter _df = new DirectoryFilter();
    
    private DirectoryFilter() {}
    
    public static DirectoryFilter getInstance() {
       return _df;
    }
   
    public boolean accept(File pathname) {
    	boolean accept = false;    	    	
    	
    	// isDirectory is false for missing paths and for plain files, so both are rejected.
    	if(pathname.isDirectory()) {
    		accept = true;
    	}
    	
    	return accept;
    } 
    
   
}
