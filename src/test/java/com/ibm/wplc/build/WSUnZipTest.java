package com.ibm.wplc.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.wplc.AntHarness;

public class WSUnZipTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void entry(ZipOutputStream zip, String name, int mode, String data) throws Exception
    {
        ZipEntry entry = new ZipEntry(name);
        entry.setUnixMode(mode);
        zip.putNextEntry(entry);
        zip.write(data.getBytes("UTF-8"));
        zip.closeEntry();
    }

    @Test
    public void keepsModesAndSymlinks() throws Exception
    {
        File zipFile = new File(tmp.getRoot(), "in.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        entry(zip, "bin/run.sh", 0100751, "echo run");
        entry(zip, "bin/notes.txt", 0100604, "notes");
        entry(zip, "bin/link.sh", 0120777, "run.sh");
        zip.close();

        File out = new File(tmp.getRoot(), "out");
        File build = AntHarness.write(new File(tmp.getRoot(), "build.xml"), "<project>" + AntHarness.TASKDEF
            + "<target name=\"unzip\"><wsunzip src=\"in.zip\" dest=\"out\"/></target></project>");
        AntHarness.run(build, "unzip", new HashMap());

        assertEquals("rwxr-x--x", PosixFilePermissions.toString(
            Files.getPosixFilePermissions(new File(out, "bin/run.sh").toPath())));
        assertEquals("rw----r--", PosixFilePermissions.toString(
            Files.getPosixFilePermissions(new File(out, "bin/notes.txt").toPath())));
        assertEquals("run.sh", Files.readSymbolicLink(new File(out, "bin/link.sh").toPath()).toString());
        assertEquals("echo run", AntHarness.read(new File(out, "bin/link.sh")));
    }

    @Test
    public void refusesALinkPointingOutsideTheDestination() throws Exception
    {
        File outside = tmp.newFolder("outside");
        File zipFile = new File(tmp.getRoot(), "in.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        entry(zip, "lib", 0120777, "../outside");
        entry(zip, "lib/link.sh", 0120777, "run.sh");
        zip.close();

        File build = AntHarness.write(new File(tmp.getRoot(), "build.xml"), "<project>" + AntHarness.TASKDEF
            + "<target name=\"unzip\"><wsunzip src=\"in.zip\" dest=\"out\"/></target></project>");
        String failure = "";
        try {
            AntHarness.run(build, "unzip", new HashMap());
        }
        catch (AssertionError e) {
            failure = e.getMessage();
        }
        assertTrue(failure, failure.contains("Error expanding"));
        assertFalse(Files.exists(new File(outside, "link.sh").toPath(), LinkOption.NOFOLLOW_LINKS));
    }
}
