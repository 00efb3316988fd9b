/*
 * Translates between the lowercase strings used in configuration and the integer codes in
 * DeployConstants for targets, project types and output types, and flattens a ComponentCtx's
 * output groups into one filtered list. The string-to-int converters compare case-insensitively
 * and fall back to a default code for any unmatched or null input. The int-to-string converters
 * fall back to a default name, so unknown values do not throw. Round trips are not always
 * identity: "Directory" becomes TYPE_DIRECTORY and comes back as "dir". A small literal string
 * replacer backs the conversion of slash-separated component names into dotted ones.
 */
package com.ibm.wplc.deploy.model;

import com.ibm.wplc.deploy.utils.DeployableComponentOutputFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A helper for the ComponentCtx class
 */
public class ComponentCtxHelper
{        
    //Gather up all the outputs for this component
    //that filter accepts.
	public static List getComponentOutput( ComponentCtx cc, DeployableComponentOutputFilter filter ) {
		// Walks every group in order and every output within it, so the list keeps group order,
		// then output order. The filter sees both the group and the output, so it can decide by
		// group as well as by output. Groups with no outputs, or a context with no groups, give an
		// empty list rather than null; the capacity of 20 only presizes the list.
		List visibleOutputs = new ArrayList( 20 );
		Vector outputGroups = cc.getOutputGroups();
		Iterator ogs = outputGroups.iterator();
    	while( ogs.hasNext() ) {
    		// Elements must be DeployableOutputGroup and DeployableOutputInfo; any other object in
    		// these vectors throws ClassCastException at the cast.
    		DeployableOutputGroup cg = (DeployableOutputGroup) ogs.next();
    		Vector outputs = cg.getOutputs();
    		Iterator outs = outputs.iterator();
    		while( outs.hasNext() ) {
    			DeployableOutputInfo ci = (DeployableOutputInfo) outs.next();
    			if (filter.accept(cg, ci)) {
    				visibleOutputs.add( ci );
    			}
    		}
    	}
		return visibleOutputs;
	}

    /**
     * Convert a string to an integer.
     */
	public static int convertTarget(String target)
    {
    	// Unmatched or null text yields TARGET_ALL; e.g. "Production" gives TARGET_PRODUCTION (2)
    	// while "prod" gives TARGET_ALL (0). The explicit "all" branch only restates the default.
    	int val = DeployConstants.TARGET_ALL;
        if ("development".equalsIgnoreCase(target)) {
            val = DeployConstants.TARGET_DEVELOPMENT;
        }
        else if ("production".equalsIgnoreCase(target)) {
            val = DeployConstants.TARGET_PRODUCTION;
        }
        else if ("all".equalsIgnoreCase(target)) {
            val = DeployConstants.TARGET_ALL;
        }
        return val;
    }

    /**
     * Convert an integer to a string.
     */
    public static String convertTarget(int targetId)
    {
        String target = "all";
        switch (targetId) {
            // default shares the TARGET_ALL branch, so an unknown id such as 7 falls through to
            // "all". Names come back lowercase, so an input of "DEVELOPMENT" round-trips to
            // "development".
            default:
            case DeployConstants.TARGET_ALL:
                target = "all";
                break;
            case DeployConstants.TARGET_DEVELOPMENT:
                target = "development";
                break;
            case DeployConstants.TARGET_PRODUCTION:
                target = "production";
                break;
        }
        return target;
    }
    
    /**
     * Convert a string to an integer.
     */
    public static int convertProjectType(String val)
    {
    	// Any unmatched or null value becomes PROJECT_TYPE_JAVA (0). Comparisons are whole-string,
    	// so "test" never matches "test-war" and the order of the branches does not matter.
    	int type = DeployConstants.PROJECT_TYPE_JAVA;

        if ("java".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_JAVA;
        }
        else if ("ejb".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_EJB;
        }
        else if ("ear".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_EAR;
        }
        else if ("test".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_TEST;
        }
        else if ("test-war".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_TEST_WAR;
        }
        else if ("test-war-with-struts".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_TEST_WAR_WITH_STRUTS;
        }
        else if ("war".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_WAR;
        }
        else if ("war-with-struts".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_WAR_WITH_STRUTS;
        }
        else if ("eclipse-plugin".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_ECLIPSE_PLUGIN;
        }
        else if ("eclipse-fragment".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_ECLIPSE_FRAGMENT;
        }
        else if ("eclipse-feature".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_ECLIPSE_FEATURE;
        }
        else if ("app-client".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_APP_CLIENT;
        }
        else if ("fileset".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_FILESET;
        }
        else if ("custom-action".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_CUSTOM_ACTION;
        }
        else if ("customize-application".equalsIgnoreCase(val)) {
        	type = DeployConstants.PROJECT_TYPE_CUSTOMIZE_APPLICATION; 
        }
        else if ("portal-config".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_PORTAL_CONFIG;
        }
        else if ("wp-manager-command".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_WP_MANAGER_CMD;
        }
        else if ("mbean-command".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_MBEAN_CMD;
        }
        else if ("pre-installed-ear".equalsIgnoreCase(val)) {
            type = DeployConstants.PROJECT_TYPE_PRE_INSTALLED_EAR;
        }
        return type;
    }
    
    /**
     * Convert an integer to a string.
     */
    public static String convertProjectType( int type ) {
    	String value = "java";
    	// There is no default case, so codes outside the switch keep the initial "java", matching
    	// the string converter's fallback.
    	switch ( type ) {
    	case DeployConstants.PROJECT_TYPE_JAVA: value = "java"; break;
    	case DeployConstants.PROJECT_TYPE_EJB: value = "ejb"; break;
    	case DeployConstants.PROJECT_TYPE_EAR: value = "ear"; break;
    	case DeployConstants.PROJECT_TYPE_TEST: value = "test"; break;
    	case DeployConstants.PROJECT_TYPE_TEST_WAR: value = "test-war"; break;
    	case DeployConstants.PROJECT_TYPE_TEST_WAR_WITH_STRUTS: value = "test-war-with-struts"; break;
    	case DeployConstants.PROJECT_TYPE_WAR: value = "war"; break;
    	case DeployConstants.PROJECT_TYPE_WAR_WITH_STRUTS: value = "war-with-struts"; break;
    	case DeployConstants.PROJECT_TYPE_ECLIPSE_PLUGIN: value = "eclipse-plugin"; break;
    	case DeployConstants.PROJECT_TYPE_ECLIPSE_FRAGMENT: value = "eclipse-fragment"; break;
    	case DeployConstants.PROJECT_TYPE_ECLIPSE_FEATURE: value = "eclipse-feature"; break;
    	case DeployConstants.PROJECT_TYPE_APP_CLIENT: value = "app-client"; break;
    	case DeployConstants.PROJECT_TYPE_FILESET: value = "fileset"; break;
    	case DeployConstants.PROJECT_TYPE_CUSTOM_ACTION: value = "custom-action"; break;
    	case DeployConstants.PROJECT_TYPE_CUSTOMIZE_APPLICATION: value = "customize-application"; break;
    	case DeployConstants.PROJECT_TYPE_PORTAL_CONFIG: value = "portal-config"; break;
    	case DeployConstants.PROJECT_TYPE_WP_MANAGER_CMD: value = "wp-manager-command"; break;
    	case DeployConstants.PROJECT_TYPE_MBEAN_CMD: value = "mbean-command"; break;
    	case DeployConstants.PROJECT_TYPE_PRE_INSTALLED_EAR: value = "pre-installed-ear"; break;
    	}
    	return value;
    }

    /**
     * Convert a supported type into an integer.
     */
    public static int convertOutputType(String val)
    {
    	// Both "dir" and "directory" give TYPE_DIRECTORY (6); anything else unmatched, including
    	// null, gives TYPE_FILE (5). No string produces TYPE_SCRIPT, TYPE_PROPERTIES,
    	// TYPE_LIBRARY, TYPE_EXECUTABLE or TYPE_APP_COMP.
    	int type = DeployConstants.TYPE_FILE;
        if ("jar".equalsIgnoreCase(val)) {
            type = DeployConstants.TYPE_JAR;
        }
        else if ("file".equalsIgnoreCase(val)) {
            type = DeployConstants.TYPE_FILE;
        }
        else if ("dir".equalsIgnoreCase(val)) {
            type = DeployConstants.TYPE_DIRECTORY;
        }
        else if ("directory".equalsIgnoreCase(val)) {
            type = DeployConstants.TYPE_DIRECTORY;
        }
        else if ("ear".equalsIgnoreCase(val)) {
            type = DeployConstants.TYPE_EAR;
        }
        else if ("war".equalsIgnoreCase(val)) {
            type = DeployConstants.TYPE_WAR;
        }
        return type;
    }

    /**
     * Convert a supported type into a string.
     */
    public static String convertOutputType(int type)
    {
    	String val = "file";
        // Only five codes have names; the others, e.g. TYPE_SCRIPT (1), stay "file".
        // TYPE_DIRECTORY is always written as "dir", so a "directory" input comes back as "dir".
        switch (type) {
            case DeployConstants.TYPE_JAR:
                val = "jar";
                break;
            case DeployConstants.TYPE_FILE:
                val = "file";
                break;
            case DeployConstants.TYPE_DIRECTORY:
                val = "dir";
                break;
            case DeployConstants.TYPE_EAR:
                val = "ear";
                break;
            case DeployConstants.TYPE_WAR:
                val = "war";
                break;
        }
        return val;
    }

    /**
     * Turns a path-like name into a dotted one, e.g. "portal/core/util" into "portal.core.util". A
     * null name throws NullPointerException from indexOf.
     */
    public static String convertComponentName(String compname) {
    	return replaceString( compname, "/", "." );
    }

    /**
     * Literal, non-regex replacement of every occurrence, scanning left to right without
     * re-examining inserted text. Trace for ("a/b", "/", "."): index 1, append "a" and ".", pos
     * becomes 2, no further match, append "b" to give "a.b". Overlapping matches are not counted:
     * ("aaa", "aa", "x") gives "xa".
     */
    public static String replaceString( String from, String search, String replace ) {
    	String newString = "";
    	int pos = 0;
        int index = from.indexOf( search, pos );
        while ( index != -1 ) {
        	String temp = from.substring( pos, index );
        	newString = newString + temp + replace;
        	pos = index + search.length();
        	index = from.indexOf( search, pos );
        }
        newString = newString + from.substring( pos );
        return newString;
    }
}
