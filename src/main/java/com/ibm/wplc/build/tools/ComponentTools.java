package com.ibm.wplc.build.tools;

import com.ibm.wplc.build.model.ComponentInfo;
import com.ibm.wplc.build.settings.SettingsMgr;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * This class will be used to return project metadata about a running component.
 *
 */
public class ComponentTools {

    /**
     * This method returns the root directory of the project on the disk.
     */
    public static String getProjectRoot(Project p) {
        // An explicit wsbld property wins. Otherwise the base dir is used when its name equals
        // fe.base.dir, and the base dir's grandparent is used when it does not.
        String root = p.getProperty("wsbld");
        if (root == null) {
            try {
                String feBaseDir = SettingsMgr.getInstance().getProperty("fe.base.dir");
                if(p.getBaseDir().getName().equals(feBaseDir)){
                	root = p.getBaseDir().getAbsolutePath();
                } else {
                	root = p.getBaseDir().getParentFile().getParent();
                }
            } catch (Exception ex) {
                // Any failure while deriving the root, such as a base dir with no grandparent,
                // becomes this BuildException.
                throw new BuildException("Cannot find project root.");
            }
        }

        // Both separator styles are normalised to the platform separator, and a trailing separator
        // is guaranteed, so callers can append names directly.
        root = root.replace('/', File.separatorChar);
        root = root.replace('\\', File.separatorChar);

        if(!root.endsWith(File.separator)){
            root = root + File.separator;
        }

        return root;
    }

    /**
     * Walks up from the component's file and returns the nearest ancestor directory's
     * app-component.xml, or null if no ancestor up to the filesystem root has one.
     */
    public static File getAppComponentXml(ComponentInfo compInfo, Project project){
    	File appCompXml = null;
    	//Get back the path to the component and search upwards towards the root directory 
    	//for app-component.xml.
    	String compXml = FETools.locateComponent(compInfo.getName(), project);
    	File temp = new File(compXml);
    	File parent = null;
    	while(null != (parent = temp.getParentFile())){
    		File acXml = new File(parent, "app-component.xml");
    		if(acXml.exists()){
    			appCompXml = acXml;
    			break;
    		} else {
    			temp = parent;
    		}
    	}
    	return appCompXml;
    }

}
