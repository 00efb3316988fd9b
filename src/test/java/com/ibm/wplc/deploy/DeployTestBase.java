package com.ibm.wplc.deploy;

import static org.junit.Assert.assertFalse;

import com.ibm.wplc.AntHarness;
import com.ibm.wplc.build.tasks.deploy.DeploymentHelperFactory;
import com.ibm.wplc.build.tasks.deploy.DeploymentHelperMetaDataFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A portal stand-in for the deploy tests: the user's home (a temporary folder) holds the
 * lwpconfig.properties that points at stubs/install-framework; each test starts as a new Ant run.
 */
public abstract class DeployTestBase
{
    /**
     * Static and shared by all tests of a class, since standIn writes into it once.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected static File portalLog;

    @BeforeClass
    public static void standIn() throws IOException
    {
        String root = home.getRoot().getPath(), stubs = new File("stubs/install-framework").getAbsolutePath();
        AntHarness.write(new File(root, "lwpconfig.properties"), "WasHome=" + root + "\nWpsHome=" + root
            + "\nLwpsHome=" + root + "/lwps\ninstallFrameworkPath=" + stubs + "\ndefaultJarInstallLocation="
            + root + "/lib\nWPS_LIB=" + root + "/wps-lib\nLWP_LIB=" + root + "/lib\nCellName=c\nNodeName=n\nWpsServerName=s\n");
        // Affects the whole JVM; each subclass's standIn points it at its own home.
        System.setProperty("user.home", root);
        portalLog = new File(root, "lwps/portal.log");
    }

    /** A user starts each deployment with a new JVM: no helper cached from an earlier run. */
    @Before
    public void newRun() throws Exception
    {
        // The helpers cache a static _dplmtHelper. Renaming that field makes getDeclaredField
        // throw NoSuchFieldException before any test runs.
        Class[] factories = {DeploymentHelperFactory.class, DeploymentHelperMetaDataFactory.class};
        for (int i = 0; i < factories.length; i++) {
            Field helper = factories[i].getDeclaredField("_dplmtHelper");
            helper.setAccessible(true);
            helper.set(null, null);
        }
        // portal() reads an absent log as "", so each test sees only its own steps.
        portalLog.delete();
    }

    /** Makes an FE folder under the temporary folder with a build.xml holding the given targets. */
    protected File fe(String name, String targets) throws IOException
    {
        File fe = tmp.newFolder("ws", name);
        AntHarness.write(new File(fe, "felement.xml"), "<felement name=\"" + name + "\" version=\"1.0\"/>");
        // Returns the build.xml, not the folder. wsbld is the FE folder.
        return AntHarness.write(new File(fe, "build.xml"), "<project name=\"" + name + "\" basedir=\".\">" + AntHarness.TASKDEF
            + "<property name=\"wsbld\" location=\"${basedir}\"/>" + targets + "</project>");
    }

    /** Makes a component of an FE with a built output of each given type and an optional deploy.properties. */
    protected File comp(File fe, String name, String attrs, String deployProps, String... outputs) throws IOException
    {
        File dir = new File(fe.getParentFile(), name);
        StringBuilder xml = new StringBuilder("<component name=\"" + name + "\" " + attrs + "><output-group name=\"dist\">");
        for (int i = 0; i < outputs.length; i++) {
            // Each output is build/<name>.<type> and holds the component name as its content.
            File out = AntHarness.write(new File(dir, "build/" + name + "." + outputs[i]), name);
            xml.append("<output type=\"" + outputs[i] + "\" location=\"" + out.getPath() + "\"/>");
        }
        AntHarness.write(new File(dir, "component.xml"), xml + "</output-group></component>");
        // Null writes no deploy.properties, so default locations apply.
        if (deployProps != null) {
            AntHarness.write(new File(dir, "deploy.properties"), deployProps);
        }
        return dir;
    }

    protected static String run(File buildXml, String target) throws IOException
    {
        return run(buildXml, target, new HashMap());
    }

    protected static String run(File buildXml, String target, Map props) throws IOException
    {
        return AntHarness.run(buildXml, target, props);
    }

    protected static Map props(String... pairs)
    {
        Map props = new HashMap();
        // Takes key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            props.put(pairs[i], pairs[i + 1]);
        }
        return props;
    }

    protected static String portal() throws IOException
    {
        return portalLog.exists() ? AntHarness.read(portalLog) : "";
    }

    /** Fails if this JVM still holds the file open (Linux). */
    protected static void assertClosed(File file) throws IOException
    {
        // listFiles returns null where there is no /proc, which throws a NullPointerException
        // here.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(file + " left open", file.getCanonicalFile().equals(fd.getCanonicalFile()));
        }
    }
}
