package com.ibm.wplc.deploy;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** On a Mac, whose os.name is "Mac OS X", the install scripts are the unix ones. */
public class MacDeployTest extends DeployTestBase
{
    @BeforeClass
    public static void mac()
    {
        // Set before any run so the tasks see a Mac. ext=sh shows the unix scripts were chosen.
        System.setProperty("os.name", "Mac OS X");
    }

    @Test
    public void startWpsUsesUnixScripts() throws Exception
    {
        String log = run(fe("mac", "<target name=\"t\"><startWps/><echo message=\"ext=${platform.script.ext}\"/></target>"), "t");
        assertTrue(log, log.contains("ext=sh\n"));
    }
}
