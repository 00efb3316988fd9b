/*
 * Stand-in for the application server's file library (com.ibm.ws.io.ExtFile), which can't be had
 * here. It does the real work for what WSUnZip calls, through java.nio: Unix permissions and
 * symbolic links.
 */
package com.ibm.ws.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

public class ExtFile extends File
{
    private static final PosixFilePermission[] PERMISSIONS = PosixFilePermission.values();

    public ExtFile(String pathname)
    {
        super(pathname);
    }

    public static boolean isExtendedFunctionalityAvailable()
    {
        return FileSystems.getDefault().supportedFileAttributeViews().contains("posix");
    }

    public void setUserPermissions(int perms) throws IOException
    {
        setPermissions(0, perms);
    }

    public void setGroupPermissions(int perms) throws IOException
    {
        setPermissions(3, perms);
    }

    public void setWorldPermissions(int perms) throws IOException
    {
        setPermissions(6, perms);
    }

    /**
     * Sets the read, write and execute bits of one class (PosixFilePermission lists them in
     * that order, owner first) from one octal digit, leaving the other classes as they are.
     */
    private void setPermissions(int first, int perms) throws IOException
    {
        Path path = toPath();
        Set set = Files.getPosixFilePermissions(path);
        for (int i = 0; i < 3; i++) {
            if ((perms & (4 >> i)) != 0) {
                set.add(PERMISSIONS[first + i]);
            }
            else {
                set.remove(PERMISSIONS[first + i]);
            }
        }
        Files.setPosixFilePermissions(path, set);
    }

    /**
     * Makes link a symbolic link to target, replacing a link or file already there. A relative
     * target stays relative.
     */
    public static void createSymlink(File link, File target) throws IOException
    {
        Path path = link.toPath();
        Files.deleteIfExists(path);
        Files.createSymbolicLink(path, target.toPath());
    }
}
