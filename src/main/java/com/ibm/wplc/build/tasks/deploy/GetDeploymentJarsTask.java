/*
 * Builds the deployment classpath library by copying jars into the deploy/lib directory under the
 * Mantis home. getDeploymentJars reads the deploy/deployment.jars list, skipping comment and blank
 * lines. resolveDeploymentJarEntry turns each entry into files, either the jar outputs of a named
 * component or a token-substituted path. doDeploymentTask then copies each existing file through
 * the shared DeploymentHelper, which skips copies that are up to date. Files that do not exist are
 * reported rather than treated as errors.
 */
package com.ibm.wplc.build.tasks.deploy;

import com.ibm.wplc.build.model.ComponentInfo;
import com.ibm.wplc.build.model.ComponentInfoHelper;
import com.ibm.wplc.build.model.OutputInfo;
import com.ibm.wplc.build.settings.SettingsMgr;
import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.build.utils.JarOutputFilter;
import com.ibm.wplc.build.utils.VariableHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Copies the jars listed in ${MANTIS_HOME}/deploy/deployment.jars to a Mantis wide location,
 * ${MANTIS_HOME}/deploy/lib
 * 
 */

public class GetDeploymentJarsTask extends BaseDeploymentTask
{
	public void doDeploymentTask() throws IOException
	{
	    // A failed copy fails the task, and jars after the failing one are not copied.
	    try
	    {
	        // Entries are copied in file order; a jar named by two entries appears twice and is
	        // simply copied or found up to date twice.
	        List deploymentJars = getDeploymentJars();
	        Iterator jars = deploymentJars.iterator();
	        while (jars.hasNext())
	        {
	            File jarFile = (File)jars.next();
	            if (null == jarFile)
	            {
	                continue;
	            } 
	            
                // A missing jar is only reported, and the loop carries on with the next entry.
                if ( !jarFile.exists())
                {
                    echo("Jar file does not exist [" + jarFile.getAbsolutePath() + "] and will not be added to the deployment classpath library." );
                }
                else
                {
                    copyJarFileToMantisDeployLib(jarFile);
                }
	        }
	    }
	    catch (Throwable t)
	    {
	        throw new DeploymentException("Exception copying deployment jars. " + t.getMessage(), t);
	    }
	}
    
    private List getDeploymentJars()
    {
        ArrayList deploymentJars = new ArrayList();

        String mantisPath = SettingsMgr.getMantisHome();
        File deploymentJarsList = new File(mantisPath + File.separator + "deploy" + File.separator + "deployment.jars");
        echo("deployment.jars file path: " + deploymentJarsList.getAbsolutePath());
        // A missing deployment.jars file is only a warning, and the empty list means nothing is
        // copied.
        if (deploymentJarsList.exists())
        {
            String line = null;
            
            try (BufferedReader reader = new BufferedReader(new FileReader(deploymentJarsList)))
            {
                while (null != (line = reader.readLine()) )
                {
                    // The "#" test runs on the untrimmed line, so only lines with "#" in the first
                    // column count as comments; blank and whitespace-only lines are skipped after
                    // trimming.
                    if (!line.startsWith("#"))
                    {
                        line = line.trim();
                        if ( line.length() == 0)
                        {
                            continue;
                        }
                        
                        List resolvedJars = resolveDeploymentJarEntry(line);
                        deploymentJars.addAll(resolvedJars);
                    }
                }
            }
            catch (Exception e)
            {
                // line still holds the entry being resolved when the failure happened, so the
                // message names the offending entry.
                throw new DeploymentException("Exception encountered locating deployment jar entry [" + line + "] in deployment.jars file: " + deploymentJarsList.getAbsolutePath() + ".", e);
            }
        }
        else
        {
            echo("Warning. Could not find deployment.jars [" +  deploymentJarsList.getAbsolutePath() + "]");
        }
        
        return deploymentJars;
    }
    
    /**
     * Resolve the provided deployment jar entry to a list of File objects.
     * The entry may be a token representation of the jar location, i.e ${WPS_LIB}/com.example.jar
     * or component=[component.name] if the component output list should be used instead.
     * 
     * @param jarFileEntry the entry read from the deployment.jars file
     * @return the jar files the entry resolves to
     */
    private List resolveDeploymentJarEntry(String jarFileEntry)
    {
        List resolvedJars = new ArrayList();
        // Only an entry that starts with "component=" names a component; any other is a jar path.
        if (jarFileEntry.startsWith("component="))
        {
            // Because of the prefix test, '=' is at index 9, so for "component=foo.bar" the
            // component name becomes "foo.bar".
            int start = jarFileEntry.indexOf('=');
            if (start > 0)
            {
                String compName = jarFileEntry.substring(start +1);
                List compJars = getComponentOutputJars(compName);
                resolvedJars.addAll(compJars);
            }
        }
        else 
        {
            VariableHelper varHelper = VariableHelper.getInstance();
            // The shared VariableHelper instance is pointed at this task's project before tokens
            // such as ${WPS_LIB} are replaced.
            varHelper.setProject(_project);
            
            String resolvedJar = varHelper.replaceTokens(jarFileEntry);
            File jarFile = getJarFile(resolvedJar);
            if (null != jarFile)
            {
                resolvedJars.add(jarFile);
            }
        }
        
        return resolvedJars;
    }
    
    private File getJarFile(String jarPath)
    {
        return new File(jarPath);
    }
    
    /**
     * The component is looked up ignoring output visibility. An unknown component, or one with no
     * jar outputs, yields an empty list and a message instead of an exception.
     */
    public List getComponentOutputJars(String compName)
    {
        ArrayList outputJars = new ArrayList();
        String compXml = FETools.locateComponentIgnoreVisibility(compName, _project);
        if ( null == compXml )
        {
            String msg = "Could not locate component[" + compName + "].";
            echo(msg);
            return outputJars; 
        }
        
        ComponentInfo compInfo = ComponentInfoHelper.getComponentInfo(compXml);
        List outputs = ComponentInfoHelper.getComponentOutput(compInfo, JarOutputFilter.getInstance());
        if (null == outputs || outputs.size() == 0)
        {
            String msg = "The component [" + compName + "] contains no dist jar output.";
            echo(msg);
            return outputJars;
        }

        File compDir = new File(compXml).getParentFile();
        Iterator distJars = outputs.iterator();
        while (distJars.hasNext())
        {
            OutputInfo outputInfo = (OutputInfo)distJars.next();
            String jarLocation = outputInfo.getLocation();
            
            File jar = new File(jarLocation);
            // A relative output is resolved against the component XML's directory: with
            // /c/foo/component.xml and "dist/foo.jar", the file is /c/foo/dist/foo.jar.
            if ( !jar.isAbsolute())
            {
                jar = new File(compDir, jarLocation);
            }
            
            // Duplicates are dropped by File equality, which compares paths, so the same output
            // listed twice is returned once.
            if ( !outputJars.contains(jar))
            {
                outputJars.add(jar);
            }
        }
        
        return outputJars;
    }
    
    protected void copyJarFileToMantisDeployLib(File fromFile) throws IOException
    {
        String mantisHome = SettingsMgr.getMantisHome();
        // The target keeps only the file name, so jars with the same name from different
        // directories write to the same file in deploy/lib.
        String libPath = mantisHome + File.separator + "deploy" + File.separator + "lib" + File.separator + fromFile.getName();
        File toFile = new File(libPath);
        int copyCount = _dplmtHelper.copyFile(fromFile, toFile, false);
        // A copy count of zero is reported as the target already being up to date.
        if (copyCount > 0)
        {
            echo("Copied " + toFile.getName());
        }
        else
        {
            echo("The file " + toFile.getName() + " was not copied, as it is up-to-date.");
        }
    } 
}
