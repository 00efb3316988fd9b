/*
 * Checks that downloadFeByLabel fetches a prerequisite FE's build, named by a build label, in
 * several ways: from a directory tree, over FTP, under a build-contents override, and while
 * waiting for builds that appear later. repository and build lay out a fake repository of
 * committed linux builds. Each build has fitness and contents XML and a zip whose lib file holds
 * the level, so a test proves which build arrived by reading that file. download makes FE app with
 * the label and a dependency on base, runs the task, and checks base's lib file and
 * prereq_source.xml in the workspace.
 */
package com.ibm.wplc.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.wplc.AntHarness;
import com.ibm.wplc.build.tools.FETools;
import com.ibm.wplc.build.tools.PasswordUtils;

/**
 * FE "app" needs FE "base", which a repository holds as a committed build for linux:
 * STREAM/LABEL/repository/FE/test/BUILD/PLATFORM/zipper with build_fitness.xml,
 * build_contents.xml and fe.zip.
 */
public class DownloadFeByLabelTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File repository() throws Exception
    {
        File repo = tmp.newFolder("repo");
        build(repo, "base", "20240101");
        return repo;
    }

    /** Adds to label wp7_20240101 a committed linux build of an FE at a level; its lib file holds the level. */
    private void build(File repo, String fe, String level) throws Exception
    {
        // The path follows the layout in the class comment: stream wp7, label wp7_20240101, then
        // the FE, test, the level, platform linux and zipper.
        File build = new File(repo, "wp7/wp7_20240101/repository/" + fe + "/test/" + level + "/linux/zipper");
        // All four status fields are good and the date is fixed, which gives a complete committed
        // build for the task to find.
        AntHarness.write(new File(build, "build_fitness.xml"), "<build-fitness>"
            + "<build-date>2024-01-01 12:00:00:000 GMT</build-date><build-machine><hostname>h</hostname>"
            + "<os-name>Linux</os-name><os-version>6</os-version></build-machine><status><build>good</build>"
            + "<bvt>good</bvt><fvt>good</fvt><cts>good</cts></status></build-fitness>");
        AntHarness.write(new File(build, "build_contents.xml"), "<build-contents><primary-fe><description>"
            + "<name>" + fe + "</name><version>1.0</version></description><level>" + level + "</level></primary-fe>"
            + "</build-contents>");
        // The zip holds felement.xml and lib/<fe>.txt, whose content is the level. Reading that
        // file after extraction shows which build came down.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(build, "fe.zip")));
        zip.putNextEntry(new ZipEntry("felement.xml"));
        zip.write(("<felement name=\"" + fe + "\" version=\"1.0\"/>").getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("lib/" + fe + ".txt"));
        zip.write(level.getBytes("UTF-8"));
        zip.close();
    }

    /** Runs downloadFeByLabel with the given attributes in FE "app" and checks that base came out. */
    private File download(String project, String sourceType, String before, String attributes, HashMap props)
        throws Exception
    {
        File ws = new File(tmp.getRoot(), "ws");
        File app = FeFiles.fe(ws, "app", "<dependency name=\"base\" version=\"1.0\"/>"
            + "<build-label value=\"wp7_20240101\" build-stream=\"wp7\"/>");
        // prereq.source.type picks filesystem or ftp, and env.CMVC_RELEASE is set to wp7, the same
        // stream the label names.
        props.put("prereq.source.type", sourceType);
        props.put("env.CMVC_RELEASE", "wp7");
        // before is placed ahead of the task in the build file's target; the FTP test uses it to
        // load the password property file.
        AntHarness.run(FeFiles.buildFile(app, project, before + "<downloadFeByLabel " + attributes + "/>"), "build",
            props);
        assertEquals("20240101", AntHarness.read(new File(ws, "base/lib/base.txt")));
        // The record of where base came from must carry level 20240101.
        assertTrue(AntHarness.read(new File(ws, "base/prereq_source.xml")).contains("level=\"20240101\""));
        return ws;
    }

    @Test
    public void downloadsFromADirectoryTree() throws Exception
    {
        download("fs", "filesystem", "", "remoteDirectoryList=\"" + repository() + "\"", new HashMap());
    }

    @Test
    public void buildContentsOverrideTakesEachFeAtTheBuildItNames() throws Exception
    {
        File override = AntHarness.write(tmp.newFile("override.xml"), "<build-contents><dependent-fe name=\"base\""
            + " version=\"1.0\" build-level=\"20240101\" platform=\"linux\"/><dependent-fe name=\"util\""
            + " version=\"1.0\" build-level=\"20240201\" platform=\"linux\"/></build-contents>");
        HashMap props = new HashMap();
        props.put("build.contents.override", override.getPath());
        File repo = repository();
        // The repository now holds base at two levels and util at the override's level. download
        // still asserts base at 20240101, and the next assertion checks util at 20240201, even
        // though app has no dependency on util.
        build(repo, "base", "20240201");
        build(repo, "util", "20240201");
        File ws = download("override", "filesystem", "", "remoteDirectoryList=\"" + repo + "\"", props);
        assertEquals("20240201", AntHarness.read(new File(ws, "util/lib/util.txt")));
    }

    /**
     * FE "app" needs base, util and extra and waits two minutes for them; the task searches once a
     * minute. Base is there at once, util is added while the task sleeps, extra never comes.
     */
    @Test(timeout = 300000)
    public void waitingTakesABuildAddedLaterAndEndsAtTheTimeout() throws Exception
    {
        final File repo = repository();
        final File ws = tmp.newFolder("ws");
        File app = FeFiles.fe(ws, "app", "<dependency name=\"base\" version=\"1.0\"/><dependency name=\"util\""
            + " version=\"1.0\"/><dependency name=\"extra\" version=\"1.0\"/>"
            + "<build-label value=\"wp7_20240101\" build-stream=\"wp7\"/>");
        // This thread waits until base's prereq_source.xml exists, which shows the task has
        // fetched base. Only then does it add util's build, so util is missing from the first
        // search.
        Thread later = new Thread() {
            public void run()
            {
                try {
                    while (!new File(ws, "base/prereq_source.xml").exists()) {
                        Thread.sleep(100);
                    }
                    build(repo, "util", "20240101");
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // A daemon thread, so a poll loop that never ends cannot keep the JVM alive after the
        // test's timeout.
        later.setDaemon(true);
        later.start();
        HashMap props = new HashMap();
        props.put("prereq.source.type", "filesystem");
        props.put("env.CMVC_RELEASE", "wp7");
        props.put("wait.dependencies", "true");
        // A wait of 2, in the units of the method comment, leaves room for a second search that
        // finds util, while extra never arrives and fails the build.
        props.put("wait.dependencies.timeout", "2");
        File build = FeFiles.buildFile(app, "wait", "<downloadFeByLabel remoteDirectoryList=\"" + repo + "\"/>");
        // AntHarness turns the Ant failure into an AssertionError whose message includes the log,
        // so the timeout text is searched in that message.
        String failure = assertThrows(AssertionError.class, () -> AntHarness.run(build, "build", props)).getMessage();
        // the failed build leaves the FE caches, which the next test's build would take
        FETools.clearDistributedFeCaches();
        // The message's wording, spelling included, is matched exactly.
        assertTrue(failure, failure.contains("Timeout occured waiting for [extra]"));
        // util still arrived, at the label's level, before the wait ran out.
        assertEquals("20240101", AntHarness.read(new File(ws, "util/lib/util.txt")));
    }

    @Test
    public void replacesAnOlderBuildWhosePrereqSourceIsInEbcdic() throws Exception
    {
        // base at an older level, its prereq_source.xml turned into EBCDIC as text on its way to z/OS
        File old = new File(tmp.getRoot(), "ws/base/prereq_source.xml");
        old.getParentFile().mkdirs();
        // The old record is written in cp1047, an EBCDIC code page, with an older level. The task
        // must still read it and replace base with the 20240101 build that download checks for.
        Files.write(old.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><prereq-sources><source"
            + " level=\"20231201\" platform=\"linux\" version=\"1.0\" date=\"1 Dec 2023 12:00:00 GMT\" type=\"\""
            + " location=\"/repo\"/></prereq-sources>").getBytes("cp1047"));
        download("ebcdic", "filesystem", "", "remoteDirectoryList=\"" + repository() + "\"", new HashMap());
    }

    private String encode(File properties, String command) throws Exception
    {
        // PasswordUtils rewrites the property file in place; the helper then reloads the file and
        // returns the stored password.
        PasswordUtils.main(new String[] {command, properties.getPath()});
        Properties props = new Properties();
        props.load(new FileInputStream(properties));
        return props.getProperty("prereq.ftp.password");
    }

    @Test
    public void passwordUtilsEncodesAndDecodesAPropertyFile() throws Exception
    {
        File file = AntHarness.write(tmp.newFile("ftp.properties"), "prereq.ftp.password=secret\n");
        // An encoded value begins with three underscores, and decoding the same file brings back
        // the plain text.
        assertTrue(encode(file, "encode").startsWith("___"));
        assertEquals("secret", encode(file, "decode"));
    }

    @Test
    public void downloadsOverFtpWithAnEncodedPassword() throws Exception
    {
        File file = AntHarness.write(tmp.newFile("ftp.properties"), "prereq.ftp.password=secret\n");
        encode(file, "encode");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // the task connects to the FTP port, 21
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("builder");
        user.setPassword("secret");
        // The FTP user's home is the repository root, so a remoteDirectoryList of / is the
        // repository.
        user.setHomeDirectory(repository().getPath());
        users.save(user);
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        try {
            // The property file loaded first defines prereq.ftp.password in encoded form, and
            // passwordList passes it on. The server only accepts builder with secret, so the
            // download succeeds only if the task logs in with the decoded password.
            download("ftp", "ftp", "<property file=\"" + file + "\"/>", "serverList=\"127.0.0.1\" loginList=\"builder\""
                + " passwordList=\"${prereq.ftp.password}\" remoteDirectoryList=\"/\"", new HashMap());
        }
        finally {
            // Stopped in finally, so port 21 is released even when the download fails.
            server.stop();
        }
    }
}
