package com.ibm.wplc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs a target of a build file as a user's Ant would, and gives back what it logged.
 */
public class AntHarness
{
    /** The taskdef line that a build file of the tests starts with. */
    public static final String TASKDEF = "<taskdef resource=\"com/ibm/wplc/antlib.xml\"/>";

    /**
     * Entries are set as user properties, so they win over any property the build file sets. A
     * failing build becomes an AssertionError that carries the whole log.
     */
    public static String run(File buildFile, String target, Map properties)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, so everything logged is in the buffer when it is read back.
        PrintStream print = new PrintStream(out, true);
        Project project = new Project();
        DefaultLogger logger = new DefaultLogger();
        logger.setMessageOutputLevel(Project.MSG_INFO);
        logger.setOutputPrintStream(print);
        // Errors go to the same buffer, so the returned text holds both streams in order.
        logger.setErrorPrintStream(print);
        project.addBuildListener(logger);
        project.setUserProperty("ant.file", buildFile.getAbsolutePath());
        // surefire sets the system property basedir, which Ant would take over the build file's
        project.setUserProperty("basedir", buildFile.getAbsoluteFile().getParent());
        for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            project.setUserProperty((String) entry.getKey(), (String) entry.getValue());
        }
        // Loads the core task definitions that configureProject and the build file need.
        project.init();
        try {
            ProjectHelper.configureProject(project, buildFile);
            project.executeTarget(target);
        }
        catch (RuntimeException e) {
            // Tests match on this message, so it holds the full log as well as the exception.
            throw new AssertionError("Ant failed: " + e + "\n" + out, e);
        }
        return out.toString();
    }

    /** Writes text to a file, making its folders. */
    public static File write(File file, String text) throws IOException
    {
        // The file must have a parent directory; a bare name gives no parent to make.
        file.getParentFile().mkdirs();
        // Always UTF-8, whatever the platform default is.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    public static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
