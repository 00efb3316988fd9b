package com.ibm.wplc.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.wplc.AntHarness;

public class BuildComponentTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An FE whose comp-b depends on comp-a; each component's build target appends to order.txt. */
    private File makeFe() throws Exception
    {
        File fe = tmp.newFolder("fe");
        AntHarness.write(new File(fe, "felement.xml"), "<felement name=\"fe\" version=\"1.0\"/>");
        AntHarness.write(new File(fe, "build.xml"), "<project name=\"fe\" basedir=\".\">"
            + AntHarness.TASKDEF + "<property name=\"wsbld\" location=\"${basedir}\"/>"
            + "<target name=\"build\"><buildComponent name=\"*\" target=\"build\"/></target></project>");
        component(fe, "comp-b", "<dependency name=\"comp-a\" type=\"jar\"/>");
        component(fe, "comp-a", "");
        return fe;
    }

    private void component(File fe, String name, String deps) throws Exception
    {
        AntHarness.write(new File(fe, name + "/component.xml"), "<component name=\"" + name
            + "\" spec-version=\"1.0\">" + deps + "</component>");
        AntHarness.write(new File(fe, name + "/build.xml"), "<project name=\"" + name + "\">"
            + "<target name=\"build\"><echo file=\"${wsbld}/order.txt\" append=\"true\">" + name
            + " </echo></target></project>");
    }

    @Test
    public void buildsAllComponentsInDependencyOrderOnce() throws Exception
    {
        File fe = makeFe();
        AntHarness.run(new File(fe, "build.xml"), "build", new HashMap());
        assertEquals("comp-a comp-b ", AntHarness.read(new File(fe, "order.txt")));
        assertTrue(AntHarness.read(new File(fe, "comp-b/build/build.status")).startsWith("s"));

        String log = AntHarness.run(new File(fe, "build.xml"), "build", new HashMap());
        assertEquals("comp-a comp-b ", AntHarness.read(new File(fe, "order.txt")));
        assertTrue(log, log.contains("Skipping [ comp-a ]. Already built succesfully."));
    }
}
