/*
 * Adapts DeploymentHelper for OS/400 so that the install script runs under the WebSphere user
 * profile. getInstallScriptAntTask saves the current profile name and reads runAsUser from the
 * server's server.xml, using QEJBSVR if none is found. It then swaps the thread to that profile
 * with a profile token and sends the Ant call to os400-initial-target, passing the requested
 * target as a property. finalizeInstallScriptInvocation uses the saved name and the credential
 * returned by the swap to switch back. It therefore depends on getInstallScriptAntTask having run
 * earlier on the same instance.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.as400.access.AS400;
import com.ibm.as400.security.auth.AS400Credential;
import com.ibm.as400.security.auth.ProfileTokenCredential;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Ant;
import org.apache.tools.ant.taskdefs.Property;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DeploymentHelperOs400 extends DeploymentHelper {

	/**
	 * Name of the profile in effect before the swap, used later to decide whether a swap back is
	 * needed.
	 */
	private String _userProfile;
	/**
	 * Credential returned by the swap, used to restore the original profile.
	 */
	private AS400Credential _as400credential;
	
	public DeploymentHelperOs400(Properties deploymentProps, File deployXml, Project project){
		super(deploymentProps, deployXml, project);
    }        

    /**
     * The target argument never reaches super. It is passed later as the
     * post.profile.switch.target property.
     */
    protected Ant getInstallScriptAntTask(File buildXml, Project project, String target) throws Exception {
        Ant ant = super.getInstallScriptAntTask(buildXml, project, "os400-initial-target");

        // The swap to the WAS profile happens here. The credential it returns is kept so
        // finalizeInstallScriptInvocation can swap back after the script.
        try{
            // save the current user profile
            _userProfile = getCurrentUserProfile();
            // swap to WAS user profile if specified in server.xml, otherwise swap to
            // the default OS/400 profile
            String wasUserProfile = getWasProfile();
            echo("WasUserProfile: " + wasUserProfile);

            // Covers server.xml having no execution element, or one without a runAsUser attribute.
            if(wasUserProfile == null) {
                wasUserProfile = "QEJBSVR";
            }

            ProfileTokenCredential profiletokencredential = new ProfileTokenCredential();
            // With "*CURRENT" as user ID and password, the AS400 object signs on as the job's
            // current user.
            profiletokencredential.setSystem(new AS400("localhost", "*CURRENT", "*CURRENT"));
            profiletokencredential.setTokenType(1);
            profiletokencredential.setTimeoutInterval(60);
            profiletokencredential.setToken(wasUserProfile, 2);
            // Passing true makes swap return a credential for the profile in effect before the
            // swap, which is kept for the swap back.
            _as400credential = profiletokencredential.swap(true);
            echo("Swapped to " + wasUserProfile + ". Current user profile is " + getCurrentUserProfile());
            // Only the token used for the swap is destroyed; the stored return credential stays
            // usable.
            profiletokencredential.destroy();

            // pass the requested target as a property and run "os400-initial-target" instead
            Property property = ant.createProperty();
            property.setName("post.profile.switch.target");
            property.setValue(target);
            // The requested target is passed on as post.profile.switch.target. The script's
            // os400-initial-target, the only target the Ant task runs, then runs it.
            echo("Property: post.profile.switch.target=" + property.getValue());
        }
        catch(Exception e) {
            // The exception is logged and rethrown, so the caller receives no Ant task.
            echo("Exception getting Ant task for AS400: " + e.getMessage());
            throw e;
        }

        return ant;
    }

    /**
     * The script's exception is ignored, so the swap back runs whether or not the script failed.
     * Failures during the swap back are only echoed, never rethrown.
     */
    protected void finalizeInstallScriptInvocation(Exception scriptInvocationException) {

        try {
            // swap back to the original profile
            String currentUserProfile = getCurrentUserProfile();
            echo("Entered finalizeInstallScriptInvocation. Currently running under user profile " + currentUserProfile);
            // A swap is done only when the current profile differs from the saved one, compared
            // case-insensitively. If _userProfile was never set, the comparison is false and the
            // failing swap is caught and echoed below.
            if(!currentUserProfile.equalsIgnoreCase(_userProfile)) {
                _as400credential.swap();
                echo("Swapped to " + _userProfile + ". Current user profile is " + getCurrentUserProfile());
            }
        }
        catch(Exception e) {
            echo("Exception executing as400 credential swap: " + e.getMessage());
        }
                
    }

    /**
     * Signs on as the job's current user and returns that user ID with surrounding blanks removed.
     */
    private String getCurrentUserProfile() {
         AS400 as400 = new AS400("localhost", "*CURRENT", "*CURRENT");
         String user = as400.getUserId();
         return user.trim();
    }
    

    private String getWasProfile() throws IOException, SAXException {
        String wasProfile = null;
    
        String wasHome = _lwpConfigProps.getProperty("WasHome"); 
        String cellName = _lwpConfigProps.getProperty("CellName"); 
        String nodeName = _lwpConfigProps.getProperty("NodeName"); 
        String wpsServerName = _lwpConfigProps.getProperty("WpsServerName"); 
        
        // Built with forward slashes. For example, WasHome /was, cell c1, node n1 and server s1
        // give /was/config/cells/c1/nodes/n1/servers/s1/server.xml.
        String serverXml = wasHome + "/config/cells/" + cellName + "/nodes/" + nodeName + "/servers/" + wpsServerName + "/server.xml";
        echo("ServerXmlFile: " + serverXml);
        
        DOMParser domParser = new DOMParser();
        // server.xml needs no external entities or DTDs
        domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        domParser.parse(serverXml);
        wasProfile = getWasProfile(domParser.getDocument());
        
        return wasProfile;
    }
    
    /**
     * Depth-first search in document order. It returns runAsUser from the first element named
     * "execution" (matched case-insensitively) that has that attribute. An execution element's
     * children are never searched. An execution element without runAsUser returns null, so the
     * scan moves on to its later siblings.
     */
    private String getWasProfile(Node node) {
    	String wasProfile = null;
        if(node.getNodeType()== Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase("execution")){
        	Node runAsUser = node.getAttributes().getNamedItem("runAsUser");
        	if(null != runAsUser) {
        		wasProfile = runAsUser.getNodeValue();
        	}
        }
        else {
            NodeList nodelist = node.getChildNodes();
            if(nodelist != null) {
                for(int i=0;i<nodelist.getLength() && wasProfile == null;i++) {
                	wasProfile = getWasProfile(nodelist.item(i));
                }
            }
        } 
        return wasProfile;
    }        
}
