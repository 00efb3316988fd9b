/*
 * Describes one download that belongs to a dependency: the source file, the destination, whether
 * to extract, delete the source or flatten, the if/unless property names, and optional include and
 * exclude patterns. The include and exclude Vectors are created only on the first add, so their
 * getters return null until a pattern is added and callers must check for that.
 */
package com.ibm.wplc.build.model;

import java.util.Vector;

public class FEDependencyDownload {

    Vector includes = null;
    
    Vector excludes = null;
    
    /**
     * The only constructor overwrites file and dest, so these empty defaults never survive; the
     * values passed in may be null.
     */
    String file = "";
    String dest = "";
    String ifProp = null;
    String unlessProp = null;
    boolean extract = false;
    boolean deleteSrc = false;
    boolean flatten = false;
    
    public FEDependencyDownload(String file, String dest, boolean extract, boolean deleteSrc,boolean flatten,String ifProp,String unlessProp){
        this.file = file;
        this.dest = dest;
        this.extract = extract;
        this.deleteSrc = deleteSrc;
        this.flatten = flatten;
        this.ifProp = ifProp;
        this.unlessProp = unlessProp;
    }
    
    public void addInclude(String include){
        // Created on first use; until then getIncludes returns null rather than an empty Vector.
        if(includes == null){
            includes = new Vector();
        }
        includes.add(include);
    }
    
    public void addExclude(String exclude){
        // Same lazy creation as includes; getExcludes returns null until the first exclude is
        // added.
        if(excludes == null){
            excludes = new Vector();
        }
        excludes.add(exclude);
    }
    
    public Vector getIncludes(){
        return includes;
    }
    
    public Vector getExcludes(){
        return excludes;
    }

    public String getFile() {
        return file;
    }

    public String getDest() {
        return dest;
    }

    public boolean getExtract() {
        return extract;
    }

    public boolean getDeleteSrc() {
        return deleteSrc;
    }
    
    public boolean getFlatten() {
        return flatten;
    }
    
    public String getIf() {
        return ifProp;
    }
    
    public String getUnless() {
        return unlessProp;
    }
    
    public String toString() {
        StringBuffer toReturn = new StringBuffer(128);
        toReturn.append("\n\t[download]\n");
        // flatten and the if/unless properties are not printed.
        toReturn.append("\tfile = "+file+" dest = "+dest+" extract = "+extract+" deletesrc = "+deleteSrc);
        
        // The null check in the loop condition skips a list that was never created.
        for(int i = 0; includes != null && i < includes.size(); i++){
            toReturn.append("\n\t\tInclude "+includes.get(i));
        }

        for(int i = 0; excludes != null && i < excludes.size(); i++){
            toReturn.append("\n\t\tExclude "+ excludes.get(i));
        }
        return toReturn.toString();
    }
}
