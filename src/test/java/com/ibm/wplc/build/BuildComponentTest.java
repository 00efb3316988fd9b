/*
 * Checks that buildComponent with name * builds every component of an FE with prerequisites before
 * dependents, and that a second run skips components already built. The order property names a
 * file that the test reads after each run to see which components were built, and in what order.
 */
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

    @Test
    public void buildsAllComponentsInDependencyOrderOnce() throws Exception
    {
        File fe = FeFiles.fe(tmp.getRoot(), "fe", "");
        File build = FeFiles.buildFile(fe, "fe", "<buildComponent name=\"*\" target=\"build\"/>");
        // comp-b is created first and depends on comp-a, so the expected order comp-a comp-b comes
        // from the dependency, not from creation order.
        FeFiles.component(fe, "comp-b", "<dependency name=\"comp-a\" type=\"jar\"/>");
        FeFiles.component(fe, "comp-a", "");
        File order = new File(fe, "order.txt");
        HashMap props = new HashMap();
        props.put("order", order.getPath());

        AntHarness.run(build, "build", props);
        assertEquals("comp-a comp-b ", AntHarness.read(order));
        assertTrue(AntHarness.read(new File(fe, "comp-b/build/build.status")).startsWith("s"));

        // An unchanged order file after this run shows that nothing was rebuilt. The log must name
        // comp-a as skipped, with its wording matched exactly.
        String log = AntHarness.run(build, "build", props);
        assertEquals("comp-a comp-b ", AntHarness.read(order));
        assertTrue(log, log.contains("Skipping [ comp-a ]. Already built succesfully."));
    }
}
