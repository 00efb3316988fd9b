/*
 * Stands in for an FTP connection by answering FTPClient calls from the local file system. The
 * session calls connect, disconnect, user, pass and setFileType do nothing and report success, so
 * code that checks reply codes goes on as if logged in. The only state is the working directory
 * _cwd, which starts at the JVM's user.dir. changeWorkingDirectory moves it, and retrieveFile
 * resolves relative paths against it through resolve, while listFiles lists it directly.
 */
package com.ibm.wplc.build.tools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * An FTPClient that reads a local directory tree instead of an FTP server, so the
 * same FTP-walking download code serves an FE repository on the file system.
 * Nothing here opens a socket.
 */
public class FtpFsWrapper extends FTPClient
{
    protected File _cwd = new File(System.getProperty("user.dir")).getAbsoluteFile();

    public void connect(String hostname)
    {
    }

    public void disconnect()
    {
    }

    public int user(String username)
    {
        // Reports logged in for any user name; pass and getReplyCode do the same for any password,
        // so a login check always succeeds.
        return FTPReply.USER_LOGGED_IN;
    }

    public int pass(String password)
    {
        return FTPReply.USER_LOGGED_IN;
    }

    public int getReplyCode()
    {
        return FTPReply.USER_LOGGED_IN;
    }

    public boolean setFileType(int fileType)
    {
        return true;
    }

    protected File resolve(String path)
    {
        // An absolute path is used as given; a relative one hangs off the current directory. For
        // example, cwd /repo and path wp7 give /repo/wp7.
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(_cwd, path);
        }
        // normalise "." and ".." without resolving symlinks
        return file.toPath().normalize().toFile();
    }

    public boolean changeWorkingDirectory(String pathname)
    {
        if (null == pathname) {
            return false;
        }
        File dir = resolve(pathname);
        // A missing path or a plain file leaves _cwd unchanged and returns false, as a refused CWD
        // would.
        if (!dir.isDirectory()) {
            return false;
        }
        _cwd = dir;
        return true;
    }

    public String printWorkingDirectory()
    {
        // Separators become forward slashes, so on Windows the path still reads like an FTP path.
        return _cwd.getPath().replace(File.separatorChar, '/');
    }

    public FTPFile[] listFiles() throws IOException
    {
        File[] files = _cwd.listFiles();
        Vector entries = new Vector();
        // File.listFiles returns null for an unreadable or vanished directory, and the null check
        // turns that into an empty array.
        for (int i = 0; null != files && i < files.length; i++) {
            FTPFile entry = new FTPFile();
            entry.setName(files[i].getName());
            // Links are tested first, because isDirectory follows a link and would report a linked
            // folder as a directory.
            if (Files.isSymbolicLink(files[i].toPath())) {
                entry.setType(FTPFile.SYMBOLIC_LINK_TYPE);
            }
            else if (files[i].isDirectory()) {
                entry.setType(FTPFile.DIRECTORY_TYPE);
            }
            else {
                entry.setType(FTPFile.FILE_TYPE);
            }
            entries.add(entry);
        }
        return (FTPFile[]) entries.toArray(new FTPFile[entries.size()]);
    }

    public boolean retrieveFile(String remote, OutputStream local) throws IOException
    {
        File file = resolve(remote);
        // Directories and missing files return false and write nothing to the stream.
        if (!file.isFile()) {
            return false;
        }
        // Copies the bytes into the caller's stream and leaves it open; closing it is up to the
        // caller.
        Files.copy(file.toPath(), local);
        return true;
    }
}
