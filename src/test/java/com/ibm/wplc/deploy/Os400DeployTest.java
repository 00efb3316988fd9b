/*
 * Sets os.name to OS/400 and writes a server.xml whose execution element names no profile, then
 * runs startWps and checks the profile switches in the build log and the steps in the portal log.
 * The current profile comes from AS400Credential, which starts as the upper-cased JVM user and
 * changes on each swap.
 */
package com.ibm.wplc.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.AntHarness;

import java.io.File;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** On OS/400 the install scripts run under the WAS user profile named in the server's server.xml, else QEJBSVR. */
public class Os400DeployTest extends DeployTestBase
{
    @BeforeClass
    public static void os400() throws IOException
    {
        // Set for the whole class before any build, so the deploy tasks take the OS/400 path.
        System.setProperty("os.name", "OS/400");
        // The path follows CellName c, NodeName n and WpsServerName s from lwpconfig.properties.
        AntHarness.write(new File(home.getRoot(), "config/cells/c/nodes/n/servers/s/server.xml"),
            "<server><processDefinitions><execution/></processDefinitions></server>");
    }

    @Test
    public void startWpsRunsUnderTheDefaultWasProfile() throws Exception
    {
        // Upper-cased like the profile the credential class starts with.
        String user = System.getProperty("user.name").toUpperCase();
        String log = run(fe("os", "<target name=\"t\"><startWps/></target>"), "t");
        assertTrue(log, log.contains("Swapped to QEJBSVR. Current user profile is QEJBSVR"));
        // After the script the job swaps back from QEJBSVR to the JVM's own user.
        assertTrue(log, log.contains("Currently running under user profile QEJBSVR\nSwapped to " + user + ". Current user profile is " + user));
        // The portal log holds the initial target naming lwp-start-wps as the step to run after
        // the switch, then that step.
        assertEquals("os400-initial-target post.profile.switch.target=lwp-start-wps\nlwp-start-wps", portal().trim());
    }
}
