package com.ibm.wplc.build;

import java.io.File;
import java.io.IOException;

import com.ibm.wplc.AntHarness;

/**
 * Writes the files of an FE for the tests: felement.xml, a build file running one task, and
 * components whose build target appends their name to the file named by property "order".
 */
public class FeFiles
{
    /**
     * Returns the FE folder, not felement.xml. The body is raw XML placed inside the felement
     * element, such as dependency elements.
     */
    public static File fe(File container, String name, String body) throws IOException
    {
        File fe = new File(container, name);
        AntHarness.write(new File(fe, "felement.xml"), "<felement name=\"" + name + "\" version=\"1.0\">" + body
            + "</felement>");
        return fe;
    }

    /** A build file in the FE root whose target "build" runs the given task. */
    public static File buildFile(File fe, String project, String task) throws IOException
    {
        return AntHarness.write(new File(fe, "build.xml"), "<project name=\"" + project + "\">" + AntHarness.TASKDEF
            + "<property name=\"wsbld\" location=\"" + fe.getAbsolutePath() + "\"/><target name=\"build\">" + task
            + "</target></project>");
    }

    public static void component(File fe, String name, String deps) throws IOException
    {
        AntHarness.write(new File(fe, name + "/component.xml"), "<component name=\"" + name
            + "\" spec-version=\"1.0\">" + deps + "</component>");
        // Each build appends its name and a space to ${order}. After components a and b build, the
        // file reads "a b " in run order.
        AntHarness.write(new File(fe, name + "/build.xml"), "<project name=\"" + name + "\"><target name=\"build\">"
            + "<echo file=\"${order}\" append=\"true\">" + name + " </echo></target></project>");
    }
}
