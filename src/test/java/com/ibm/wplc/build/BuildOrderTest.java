/*
 * Checks the order in which components and FEs are built, by reading the file named by the order
 * property after each build. One test chains three FEs through version dependencies and drives
 * them with topDownBuild. The others use buildOnCompA, which builds a single FE where one
 * component depends on comp-a through a given dependency element.
 */
package com.ibm.wplc.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.wplc.AntHarness;

public class BuildOrderTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String build(File buildFile) throws Exception
    {
        HashMap props = new HashMap();
        props.put("order", new File(tmp.getRoot(), "order.txt").getPath());
        return AntHarness.run(buildFile, "build", props);
    }

    private String order() throws Exception
    {
        return AntHarness.read(new File(tmp.getRoot(), "order.txt"));
    }

    @Test
    public void topDownBuildBuildsEveryFeOfAChainPrerequisitesFirst() throws Exception
    {
        File ws = tmp.newFolder("ws");
        // fe-top needs fe-mid, which needs fe-base. Components are named after array positions,
        // comp0 in fe-top to comp2 in fe-base, so the expected order comp2 comp1 comp0 means the
        // base FE builds first.
        File[] fes = {FeFiles.fe(ws, "fe-top", "<dependency name=\"fe-mid\" version=\"1.0\"/>"),
            FeFiles.fe(ws, "fe-mid", "<dependency name=\"fe-base\" version=\"1.0\"/>"), FeFiles.fe(ws, "fe-base", "")};
        for (int i = 0; i < fes.length; i++) {
            FeFiles.buildFile(fes[i], fes[i].getName(), "<buildComponent name=\"*\" target=\"build\"/>");
            FeFiles.component(fes[i], "comp" + i, "");
        }
        File driver = AntHarness.write(new File(ws, "build.xml"), "<project name=\"all\">" + AntHarness.TASKDEF
            + "<property name=\"wsbld\" location=\"" + fes[0].getAbsolutePath() + "\"/>"
            + "<target name=\"build\"><topDownBuild target=\"build\"/></target></project>");
        build(driver);
        assertEquals("comp2 comp1 comp0 ", order());
    }

    /** Builds an FE of comp-a and a component that depends on it through the given element. */
    private String buildOnCompA(String component, String dependency) throws Exception
    {
        File fe = FeFiles.fe(tmp.getRoot(), "fe", "");
        FeFiles.component(fe, component, dependency);
        FeFiles.component(fe, "comp-a", "");
        return build(FeFiles.buildFile(fe, component, "<buildComponent name=\"*\" target=\"build\"/>"));
    }

    @Test
    public void imageComponentIsBuiltOnceAtTheEnd() throws Exception
    {
        // image.all is created before comp-a and depends on it, and the expected order shows it
        // built once, after comp-a.
        buildOnCompA("image.all", "<dependency name=\"comp-a\" type=\"jar\"/>");
        assertEquals("comp-a image.all ", order());
    }

    @Test
    public void dependencyWithoutTypeBuilds() throws Exception
    {
        // A dependency with no type attribute must still put comp-a first, and the log must not
        // report an unresolved app-component.
        String log = buildOnCompA("comp-b", "<dependency name=\"comp-a\"/>");
        assertEquals("comp-a comp-b ", order());
        assertFalse(log, log.contains("unresolved app-component"));
    }
}
