/*
 * Runs the FE-level deploy tasks through Ant builds made by DeployTestBase and checks their
 * effects: files copied under the temporary home, lines the install framework writes to the portal
 * log, the build log, and open file handles. Most tests call fe to write an FE's build.xml, add
 * components with comp, run one target, then read portal() or the home folder. Components sit in
 * the FE folder beside build.xml, and a test that rewrites component.xml after comp replaces the
 * outputs comp declared. Locations expand against lwpconfig.properties, where WPS_LIB is
 * home/wps-lib and both LWP_LIB and the default jar location are home/lib.
 */
package com.ibm.wplc.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.wplc.AntHarness;

import java.io.File;

import org.junit.Test;

/** Deploying and removing the components of FEs against the portal stand-in. */
public class DeployFeTest extends DeployTestBase
{
    /**
     * deployFE reads the task list install.tasks; several tests append further targets to this one
     * in the same build file.
     */
    private static final String DEPLOY_FE = "<target name=\"deployFE\"><deployFE deployTasksFile=\"install.tasks\"/></target>";

    @Test
    public void deployFeThenUninstallFe() throws Exception
    {
        // Target both depends on deployFE then uninstall, so a single Ant run deploys and then
        // removes.
        File fe = fe("shop", DEPLOY_FE + "<target name=\"uninstall\"><uninstallFE deployTasksFile=\"uninstall.tasks\"/></target>"
            + "<target name=\"both\" depends=\"deployFE,uninstall\"/>");
        // shop-lib's jar goes to ${WPS_LIB}, that is home/wps-lib; shop-app's ear is deployed
        // under the app name shop.
        comp(fe, "shop-lib", "", "jar.install.location=${WPS_LIB}", "jar");
        File ear = new File(comp(fe, "shop-app", "project-type=\"ear\"", "app.name=shop", "ear"), "build/shop-app.ear");
        File jar = new File(home.getRoot(), "wps-lib/shop-lib.jar");
        // Each summary block is a newline, a rule of 41 hashes, the target folder in brackets and
        // the jar name indented two spaces, e.g. [ <home>/wps-lib ] then "  shop-lib.jar".
        String log = run(fe, "both"), jars = "\n" + "#".repeat(41) + "\n[ " + jar.getParent() + " ]\n  shop-lib.jar\n\n";
        assertTrue(log, log.contains("# Jar Copy Summary" + jars) && log.contains("# Jar Removal Summary" + jars));
        // The copy summary is printed only once even though uninstall runs after deployFE in the
        // same build.
        assertEquals(log.indexOf("Jar Copy Summary"), log.lastIndexOf("Jar Copy Summary"));
        assertFalse(jar.exists());
        // The portal log records both the deploy and the removal of the same ear path.
        assertTrue(portal().contains("deployEar ear.location=" + ear) && portal().contains("removeEar ear.location=" + ear));
    }

    /** A jar's keyed install location wins over the component's common jar.install.location. */
    @Test
    public void keyedJarLocationOverridesCommonOne() throws Exception
    {
        File fe = fe("mail", DEPLOY_FE);
        // The keyed location client.install.location resolves to home/lib, the common one to
        // home/wps-lib.
        File dir = comp(fe, "mail-lib", "", "jar.install.location=${WPS_LIB}\nclient.install.location=${LWP_LIB}", "jar");
        // Replaces the component.xml comp wrote with two jar outputs; the one with key client
        // should take client.install.location, the other the common jar.install.location.
        AntHarness.write(new File(dir, "component.xml"), "<component name=\"mail-lib\"><output-group name=\"dist\"><output type=\"jar\" location=\""
            + new File(dir, "build/mail-lib.jar") + "\"/><output type=\"jar\" key=\"client\" location=\""
            + AntHarness.write(new File(dir, "build/mail-client.jar"), "client") + "\"/></output-group></component>");
        run(fe, "deployFE");
        assertTrue(new File(home.getRoot(), "wps-lib/mail-lib.jar").exists());
        assertTrue(new File(home.getRoot(), "lib/mail-client.jar").exists());
    }

    /** A script is deployed with its tokens resolved; a shell expansion with an escaped } stays as it is. */
    @Test
    public void deployFeResolvesScriptTokens() throws Exception
    {
        File fe = fe("ops", DEPLOY_FE);
        // No output types are given, so comp writes an empty dist group that the component.xml
        // below replaces; fileset.install.location sends file outputs to home/wps-lib.
        File dir = comp(fe, "ops-scripts", "", "fileset.install.location=${WPS_LIB}");
        // The Java string holds cp ${WPS_LIB}/a.jar "${line#*\}}": the first token must resolve,
        // while the shell expansion with its escaped } must not be read as a token.
        File sh = AntHarness.write(new File(dir, "build/setup.sh"), "cp ${WPS_LIB}/a.jar \"${line#*\\}}\"\n");
        AntHarness.write(new File(dir, "component.xml"), "<component name=\"ops-scripts\"><output-group name=\"dist\"><output type=\"file\" location=\""
            + sh + "\"/></output-group></component>");
        run(fe, "deployFE");
        // Only ${WPS_LIB} is replaced, by home/wps-lib; the rest of the line is copied unchanged.
        assertEquals("cp " + home.getRoot() + "/wps-lib/a.jar \"${line#*\\}}\"\n", AntHarness.read(new File(home.getRoot(), "wps-lib/setup.sh")));
    }

    @Test
    public void wsadminErrorFailsComponent() throws Exception
    {
        File fe = fe("bank", DEPLOY_FE);
        comp(fe, "bank-app", "project-type=\"ear\"", "app.name=bank", "ear");
        // wsadmin.error.target=deployEar is passed as a build property; the deploy must then
        // report bank-app as not deployed in the log.
        String log = run(fe, "deployFE", props("wsadmin.error.target", "deployEar"));
        assertTrue(log, log.contains("Component [bank-app] was not deployed."));
    }

    @Test
    public void portletOutputWithoutLocationIsItsComponentDir() throws Exception
    {
        // cfg and portlet are component folders inside the FE folder, since fe returns the
        // build.xml file.
        File fe = fe("site", DEPLOY_FE), cfg = new File(fe.getParentFile(), "site-cfg"), portlet = new File(fe.getParentFile(), "site-portlet");
        // site-cfg is a portal-config component whose directory output is the scripts folder
        // holding an empty portlet.xml.
        AntHarness.write(new File(cfg, "component.xml"), "<component name=\"site-cfg\" project-type=\"portal-config\"><output-group name=\"dist\">"
            + "<output type=\"directory\" location=\"" + AntHarness.write(new File(cfg, "scripts/portlet.xml"), "").getParent() + "\"/></output-group></component>");
        // These settings name the install XML inside site-cfg's output and the component that
        // holds the portlet.
        AntHarness.write(new File(cfg, "deploy.properties"), "portlet.installXML=portlet.xml\nportlet.comp.name=site-portlet");
        // site-portlet is disabled and its war output has no location; the test expects its
        // component folder to be used as the portlet location.
        AntHarness.write(new File(portlet, "component.xml"), "<component name=\"site-portlet\" disabled=\"true\"><output-group name=\"dist\"><output type=\"war\"/></output-group></component>");
        new File(portlet, "build").mkdirs();
        String log = run(fe, "deployFE");
        // The location must be exactly the component folder, ended by a newline; the failure
        // message shows both the build log and the portal log.
        assertTrue(log + portal(), portal().contains("deployPortlet portlet.location=" + portlet + "\n"));
    }

    /** Runs deployComponent with the given task list in the folder of component tools-core. */
    private void deployComponent(String tasksFile) throws Exception
    {
        File fe = fe("tools", "");
        File dir = comp(fe, "tools-core", "", "jar.install.location=${WPS_LIB}", "jar");
        // The component's own build file sets basedir to its folder and wsbld to the FE folder
        // (the parent of the returned build.xml), so deployComponent runs from inside tools-core.
        File build = AntHarness.write(new File(dir, "build.xml"), "<project name=\"tools-core\" basedir=\".\">" + AntHarness.TASKDEF
            + "<property name=\"wsbld\" location=\"" + fe.getParent() + "\"/><target name=\"deploy\"><deployComponent deployTasksFile=\""
            + tasksFile + "\"/></target></project>");
        run(build, "deploy");
    }

    @Test
    public void deployComponent() throws Exception
    {
        deployComponent("install.tasks");
        // jar.install.location=${WPS_LIB} puts the jar in home/wps-lib.
        assertTrue(new File(home.getRoot(), "wps-lib/tools-core.jar").exists());
    }

    @Test
    public void deployComponentFailsTheBuildWhenItFails() throws Exception
    {
        // The misspelt task list name must fail the build, which AntHarness.run reports as an
        // AssertionError carrying the message.
        String failure = assertThrows(AssertionError.class, () -> deployComponent("instal.tasks")).getMessage();
        assertTrue(failure, failure.contains("Invalid deployment tasks file: instal.tasks"));
    }

    @Test
    public void topDownDeployOverTwoFes() throws Exception
    {
        // alpha gets a topDownDeploy target; its felement.xml is then rewritten to depend on beta
        // 1.0, another FE beside it under ws.
        File top = fe("alpha", DEPLOY_FE + "<target name=\"all\"><topDownDeploy/></target>");
        AntHarness.write(new File(top.getParentFile(), "felement.xml"), "<felement name=\"alpha\" version=\"1.0\"><dependency name=\"beta\" version=\"1.0\"/></felement>");
        // With no deploy.properties the jars fall back to defaultJarInstallLocation, home/lib.
        comp(top, "alpha-lib", "", null, "jar");
        // beta is made as a sibling FE with its own deployFE target and one jar component.
        comp(fe("beta", DEPLOY_FE), "beta-lib", "", null, "jar");
        run(top, "all");
        assertTrue(new File(home.getRoot(), "lib/alpha-lib.jar").exists());
        assertTrue(new File(home.getRoot(), "lib/beta-lib.jar").exists());
        // Splitting on setLwpSharedLib gives one more piece than there are occurrences, so three
        // pieces means the step ran twice, matching the two FEs.
        assertEquals(2, portal().split("setLwpSharedLib").length - 1);
    }

    @Test
    public void collectFeOutput() throws Exception
    {
        File fe = fe("kit", "<target name=\"collect\"><collectFeOutput location=\"" + tmp.getRoot() + "/out\"/></target>");
        comp(fe, "kit-lib", "", null, "jar");
        File web = new File(fe.getParentFile(), "kit-web");
        // kit-web's jar sits in output group to_war rather than dist.
        AntHarness.write(new File(web, "component.xml"), "<component name=\"kit-web\"><output-group name=\"to_war\"><output type=\"jar\" location=\""
            + AntHarness.write(new File(web, "build/kit-web.jar"), "web") + "\"/></output-group></component>");
        run(fe, "collect");
        // The jar component's dist output is collected under java.comps/lwp_ext, while the to_war
        // group keeps its own name as the folder.
        assertTrue(new File(tmp.getRoot(), "out/java.comps/lwp_ext/kit-lib.jar").exists());
        assertTrue(new File(tmp.getRoot(), "out/java.comps/to_war/kit-web.jar").exists());
    }

    @Test
    public void metaDataRoundTrip() throws Exception
    {
        String base = tmp.getRoot() + "/meta", xml = tmp.getRoot() + "/meta.xml";
        // meta writes the metadata XML to meta.xml with a log beside it; deploy collects outputs
        // under base, then installs the ears listed in meta.xml with InstallEarsTask as the only
        // task.
        File fe = fe("web", "<target name=\"meta\"><generateDeployMetaData scope=\"FE\" file=\"" + xml + ".log\" toFile=\"" + xml + "\" baseDeployLocation=\"" + base
            + "\"/></target><target name=\"deploy\"><collectMetaDataOutput scope=\"FE\" file=\"" + base + ".log\" baseDeployLocation=\"" + base + "\"/><deployComponentsByMetaData metaDataFile=\"" + xml
            + "\" taskList=\"com.ibm.wplc.build.tasks.deploy.InstallEarsTask\"/></target>");
        comp(fe, "web-app", "project-type=\"ear\"", "app.name=web", "ear");
        run(fe, "meta");
        // The generating task must have closed meta.xml before the next run reads it.
        assertClosed(new File(xml));
        // The metadata path takes the server settings from these properties; LwpsHome is the
        // portal log's folder, so the log is written where portal() reads it.
        run(fe, "deploy", props("WasUserHome", home.getRoot().getPath(), "WpsHome", home.getRoot().getPath(), "LwpsHome", portalLog.getParent(),
            "NodeName", "n", "CellName", "c", "WpsServerName", "s", "EngineInstallLocation", new File("stubs/install-framework").getAbsolutePath()));
        // The ear is expected at base/ear/<component>/<component>.ear, where the collect step
        // placed it.
        assertTrue(portal(), portal().contains("deployEar ear.location=" + base + "/ear/web-app/web-app.ear"));
    }

    /** A deployed properties file is closed again once its tokens are resolved. */
    @Test
    public void deployTokenizedFileClosesIt() throws Exception
    {
        File fe = fe("conf", DEPLOY_FE), dir = new File(fe.getParentFile(), "conf-props");
        File props = AntHarness.write(new File(dir, "build/conf.properties"), "home=${WPS_LIB}\n").getCanonicalFile();
        AntHarness.write(new File(dir, "component.xml"), "<component name=\"conf-props\"><output-group name=\"dist\"><output type=\"file\" location=\""
            + props + "\"/></output-group></component>");
        AntHarness.write(new File(dir, "deploy.properties"), "fileset.install.location=${WPS_LIB}");
        run(fe, "deployFE");
        // The token is resolved in the deployed copy, giving home=<home>/wps-lib.
        assertEquals("home=" + home.getRoot() + "/wps-lib\n", AntHarness.read(new File(home.getRoot(), "wps-lib/conf.properties")));
        // The source file, opened to resolve its tokens, must not stay open in this JVM.
        assertClosed(props);
    }

    /** A component.xml that does not parse fails each task that runs over the FE. */
    @Test
    public void feTasksFailOnBrokenComponentXml() throws Exception
    {
        String out = tmp.getRoot() + "/out";
        File fe = fe("bad", "<target name=\"collect\"><collectFeOutput location=\"" + out + "\"/></target><target name=\"generate\"><generateDeployMetaData"
            + " scope=\"FE\" toFile=\"" + out + ".xml\" baseDeployLocation=\"" + out + "\"/></target><target name=\"gather\"><collectMetaDataOutput"
            + " scope=\"FE\" baseDeployLocation=\"" + out + "\"/></target>");
        // The root element is never closed, so the file cannot be parsed.
        AntHarness.write(new File(fe.getParentFile(), "bad-lib/component.xml"), "<component name=\"bad-lib\">");
        String[] targets = {"collect", "generate", "gather"};
        for (int i = 0; i < targets.length; i++) {
            // Copied to a local on each pass because the lambda can only capture an effectively
            // final variable, and i changes.
            String target = targets[i];
            // Each target must fail the build on its own; the target name is the assertion
            // message, so a failure shows which one passed.
            assertThrows(target, AssertionError.class, () -> run(fe, target));
        }
    }
}
