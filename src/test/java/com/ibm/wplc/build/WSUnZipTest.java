/*
 * Builds small zip archives with Ant's ZipOutputStream, unpacks each through a wsunzip target run
 * by AntHarness, and checks the extracted tree on a POSIX file system. The entry helper writes one
 * entry with a unix mode, and the file-type bits of that mode decide between a regular file and a
 * symlink whose data is the link target. The cases cover kept permissions and links, a link
 * leading out of the destination, a central directory beyond 2^31 bytes, and a src that cannot be
 * opened. Build failures come back from AntHarness.run as an AssertionError carrying the build
 * message.
 */
package com.ibm.wplc.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
    /**
     * A fresh folder per test holds in.zip, build.xml and the out folder, so tests never see each
     * other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * setUnixMode puts the whole mode (file type plus permission bits) on the entry; for a symlink
     * entry the data written is the link's target text, not file content.
     */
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
        // 0100751 is a regular file with permission bits 751, which must come out as rwxr-x--x;
        // 0100604 below likewise gives rw----r--.
        entry(zip, "bin/run.sh", 0100751, "echo run");
        entry(zip, "bin/notes.txt", 0100604, "notes");
        // Type bits 0120 mark a symlink, so this entry's data run.sh becomes the link's target,
        // relative to bin.
        entry(zip, "bin/link.sh", 0120777, "run.sh");
        // setPlatform is called from an anonymous subclass's initializer; this entry carries no
        // unix mode, so the test expects rw-r--r-- for it rather than bits taken from the entry.
        ZipEntry ntfs = new ZipEntry("bin/readme.txt") {{ setPlatform(11); }};
        ntfs.setExternalAttributes(0x20);
        zip.putNextEntry(ntfs);
        zip.closeEntry();
        zip.close();

        File out = new File(tmp.getRoot(), "out");
        File build = AntHarness.write(new File(tmp.getRoot(), "build.xml"), "<project>" + AntHarness.TASKDEF
            + "<target name=\"unzip\"><wsunzip src=\"in.zip\" dest=\"out\"/></target></project>");
        // Extracts in.zip into out, both resolved against the folder of build.xml.
        AntHarness.run(build, "unzip", new HashMap());

        assertEquals("rwxr-x--x", PosixFilePermissions.toString(
            Files.getPosixFilePermissions(new File(out, "bin/run.sh").toPath())));
        assertEquals("rw----r--", PosixFilePermissions.toString(
            Files.getPosixFilePermissions(new File(out, "bin/notes.txt").toPath())));
        // made on NTFS: DOS attributes, no unix mode
        assertEquals("rw-r--r--", PosixFilePermissions.toString(
            Files.getPosixFilePermissions(new File(out, "bin/readme.txt").toPath())));
        // The link must be kept as a link with its relative text, not replaced by a copy; reading
        // through it on the next line reaches run.sh's content.
        assertEquals("run.sh", Files.readSymbolicLink(new File(out, "bin/link.sh").toPath()).toString());
        assertEquals("echo run", AntHarness.read(new File(out, "bin/link.sh")));
    }

    @Test
    public void refusesALinkPointingOutsideTheDestination() throws Exception
    {
        // outside is a sibling of out: the first entry makes out/lib a link to it, and the second
        // entry would then be written through that link.
        File outside = tmp.newFolder("outside");
        File zipFile = new File(tmp.getRoot(), "in.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        entry(zip, "lib", 0120777, "../outside");
        entry(zip, "lib/link.sh", 0120777, "run.sh");
        zip.close();

        File build = AntHarness.write(new File(tmp.getRoot(), "build.xml"), "<project>" + AntHarness.TASKDEF
            + "<target name=\"unzip\"><wsunzip src=\"in.zip\" dest=\"out\"/></target></project>");
        // The task must fail the build with an expanding error rather than follow lib out of the
        // destination.
        String failure = assertThrows(AssertionError.class, () -> AntHarness.run(build, "unzip", new HashMap())).getMessage();
        assertTrue(failure, failure.contains("Error expanding"));
        // NOFOLLOW_LINKS makes even a dangling link.sh count as something written outside.
        assertFalse(Files.exists(new File(outside, "link.sh").toPath(), LinkOption.NOFOLLOW_LINKS));
    }

    /** An archive past 2 GiB (sparse here): its central directory starts beyond 2^31. */
    @Test
    public void unzipsArchiveOver2GiB() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        entry(zip, "bin/run.sh", 0100751, "echo run");
        zip.close();
        ByteBuffer data = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // With no archive comment, the end-of-central-directory record ends with the 4-byte
        // central directory offset and a 2-byte comment length, so the offset sits at end - 6.
        // Adding 0x80000000 moves it by 2^31: an offset of 60 becomes 2147483708, which as a
        // signed int is negative, so the reader must take it as unsigned.
        int end = data.limit(), cd = data.getInt(end - 6);
        data.putInt(end - 6, cd + 0x80000000);
        RandomAccessFile big = new RandomAccessFile(new File(tmp.getRoot(), "big.zip"), "rw");
        // Local headers and data stay at the start; the central directory and end record land 2^31
        // bytes further on, leaving a gap the file system may keep sparse. Entry offsets inside
        // the directory still point at the first bytes, so only the directory's own position
        // changes.
        big.write(data.array(), 0, cd);
        big.seek(cd + 0x80000000L);
        big.write(data.array(), cd, end - cd);
        big.close();

        File build = AntHarness.write(new File(tmp.getRoot(), "build.xml"), "<project>" + AntHarness.TASKDEF
            + "<target name=\"unzip\"><wsunzip src=\"big.zip\" dest=\"out\"/></target></project>");
        AntHarness.run(build, "unzip", new HashMap());
        assertEquals("rwxr-x--x", PosixFilePermissions.toString(
            Files.getPosixFilePermissions(new File(tmp.getRoot(), "out/bin/run.sh").toPath())));
    }

    /** A src that exists but cannot be opened fails the build with the reason. */
    @Test
    public void srcThatCannotBeOpenedNamesTheCause() throws Exception
    {
        // A directory named in.zip exists yet cannot be opened as a file; the build message must
        // carry the reason the platform reports.
        tmp.newFolder("in.zip");
        File build = AntHarness.write(new File(tmp.getRoot(), "build.xml"), "<project>" + AntHarness.TASKDEF
            + "<target name=\"unzip\"><wsunzip src=\"in.zip\" dest=\"out\"/></target></project>");
        AssertionError failure = assertThrows(AssertionError.class, () -> AntHarness.run(build, "unzip", new HashMap()));
        assertTrue(failure.getMessage(), failure.getMessage().contains("(Is a directory)"));
    }
}
