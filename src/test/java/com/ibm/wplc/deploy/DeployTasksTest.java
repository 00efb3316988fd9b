/*
 * Runs deploy tasks from a small FE, one build per test, and compares the portal log or the build
 * log with the steps expected. assertReaches wraps a task in target t of a fresh FE and checks
 * that the portal log contains a given line. labelSettings runs once for the class and writes
 * mantis.properties into the temporary home that DeployTestBase made the user's home.
 */
package com.ibm.wplc.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.AntHarness;

import java.io.File;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tasks that run one deployment step each against the portal stand-in. */
public class DeployTasksTest extends DeployTestBase
{
    /** The label file is looked for beside the tools folder, under the name the settings give. */
    @BeforeClass
    public static void labelSettings() throws IOException
    {
        // The prefix is the home folder relative to the working folder plus label-, so with ext
        // txt a label file such as home/label-abc.txt can be found.
        String prefix = new File("").getAbsoluteFile().toPath().relativize(home.getRoot().toPath()) + "/label-";
        AntHarness.write(new File(home.getRoot(), "mantis.properties"), "build.label.file.prefix=" + prefix + "\nbuild.label.file.ext=txt\n");
    }

    private void assertReaches(String task, String line) throws IOException
    {
        // Each call makes a new FE named ops in the test's own temporary folder.
        run(fe("ops", "<target name=\"t\">" + task + "</target>"), "t");
        assertTrue(portal(), portal().contains(line));
    }

    @Test
    public void runDeploymentTasks() throws Exception
    {
        File list = AntHarness.write(tmp.newFile("wps.tasks"), "com.ibm.wplc.build.tasks.deploy.StartWpsTask\ncom.ibm.wplc.build.tasks.deploy.StopWpsTask\n");
        // Tasks run in list order, each adding its step: start first, then stop.
        assertReaches("<runDeploymentTasks deployTasksFile=\"" + list + "\"/>", "lwp-start-wps \nlwp-stop-wps");
    }

    /** Blank lines and indented comments of a task list are not task names. */
    @Test
    public void taskListWithBlankLineAndIndentedComment() throws Exception
    {
        // The spaces before # and the empty line must be skipped, so only StopWpsTask runs.
        File list = AntHarness.write(tmp.newFile("wps.tasks"), "  # stop only\n\ncom.ibm.wplc.build.tasks.deploy.StopWpsTask\n");
        assertReaches("<runDeploymentTasks deployTasksFile=\"" + list + "\"/>", "lwp-stop-wps");
    }

    /** Each task of a build reaches the portal with its own step only. */
    @Test
    public void stopWpsThenStartWps() throws Exception
    {
        run(fe("ops", "<target name=\"t\"><stopWps/><startWps/></target>"), "t");
        // Exact equality: the log holds just these two steps, in the order the tasks appear in the
        // target.
        assertEquals("lwp-stop-wps \nlwp-start-wps \n", portal());
    }

    /** A libPath that does not exist still defines the library, without a home. */
    @Test
    public void defineSharedLibs() throws Exception
    {
        run(fe("ops", "<target name=\"t\"><defineSharedLib libName=\"gone\" libPath=\"" + tmp.getRoot()
            + "/missing\"/><defineSharedLib libName=\"shared\" libPath=\"" + tmp.getRoot() + "\"/></target>"), "t");
        // For the missing folder the home stays as the literal ${sharedlib.home}; the existing one
        // gets its path.
        assertEquals("setSharedLib sharedlib.name=gone sharedlib.home=${sharedlib.home}\nsetSharedLib sharedlib.name=shared"
            + " sharedlib.home=" + tmp.getRoot() + "\n", portal());
    }

    @Test
    public void deployPreConfigThenRemovePreConfig() throws Exception
    {
        File report = new File(tmp.getRoot(), "remove.log");
        run(fe("ops", "<target name=\"t\"><deployPreConfig/><removePreConfig file=\"" + report + "\"/></target>"), "t");
        // base.location is the path set as installFrameworkPath in lwpconfig.properties.
        String base = " base.location=" + new File("stubs/install-framework").getAbsolutePath();
        assertEquals("deployPreConfig" + base + "\nremovePreConfig" + base + "\n", portal());
        // removePreConfig also writes its output to the file named by its file attribute.
        assertTrue(AntHarness.read(report), AntHarness.read(report).contains("removePreConfig:"));
    }

    @Test
    public void getDeploymentJars() throws Exception
    {
        File fe = fe("gear", "<target name=\"jars\"><getDeploymentJars/></target>");
        comp(fe, "comp-a", "", null, "jar");
        run(fe, "jars");
        // The jar is expected under deploy/lib of WSBLDTOOLS; delete both proves it arrived and
        // removes it so later runs start without it.
        File jar = new File(System.getenv("WSBLDTOOLS"), "deploy/lib/comp-a.jar");
        assertTrue(jar.delete());
    }

    @Test
    public void getDeploymentLabel() throws Exception
    {
        AntHarness.write(new File(home.getRoot(), "label-abc.txt"), "abc20260101_0930\n");
        File fe = fe("rel", "<target name=\"label\"><getDeploymentLabel name=\"label\"/><echo message=\"label=${label}\"/></target>");
        // The release abc12 is passed as env.CMVC_RELEASE; the label in label-abc.txt must come
        // back as property label.
        assertTrue(run(fe, "label", props("env.CMVC_RELEASE", "abc12")).contains("label=abc20260101_0930"));
    }
}
