/*
 * Static file helpers that resolve a File under external storage, the activity's files directory,
 * or the activity's cache directory. They read a whole file into a byte array, write a byte array
 * to a file, and delete cache files. Every read and write first resolves its File through getFile
 * or getCacheFile and caps the size at a limit. The permission checks and all internal and cache
 * paths use the activity held by the DarkMatter singleton, so DarkMatter.preInitialize must have
 * supplied that activity before these helpers can resolve internal or cache files. Failures are
 * logged or printed and reported as null or false rather than thrown.
 */
package com.ralvidor.darkmatter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Import this to double check your file exists and check permissions
public class AndroidFileUtilities {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; reads and writes reject sizes at or above this, so a
     * file of exactly 10,485,760 bytes is refused.
     */
    public static final int DEFAULT_MAX_FILE_SIZE = 1024 * 1024 * 10;

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable()
    {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.isExternalStorageWritable", "", null);

        // The write permission must be granted and the state must be exactly MEDIA_MOUNTED; a
        // read-only mount fails here, although the readable check accepts it.
        int permmissionCheckWriteExternalStorage = ActivityCompat.checkSelfPermission(DarkMatter.getInstance().getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permmissionCheckWriteExternalStorage == PackageManager.PERMISSION_GRANTED)
        {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                return true;
            }
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable()
    {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.isExternalStorageReadable", "", null);

        int permmissionCheckReadExternalStorage = ActivityCompat.checkSelfPermission(DarkMatter.getInstance().getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permmissionCheckReadExternalStorage == PackageManager.PERMISSION_GRANTED)
        {
            String state = Environment.getExternalStorageState();
            // Either a read-write or a read-only mount counts as readable, as long as read
            // permission was granted.
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            {
                return true;
            }
        }
        return false;
    }

    /* Format for external directories (perhaps move to constants?)
     */
    public static String getExternalDirectory(String dirPath) {
        // Plain string concatenation with no separator added, so dirPath must begin with "/"; for
        // example "/Game/" yields the storage root followed by "/Game/".
        return Environment.getExternalStorageDirectory() + dirPath;
    }

    /* Get a reference to the file so you can interact with it
     * NOTE: UNITY's "path" is /data/data/com.<package name>/Files/<dirPath>
     * specify dirPath as the full path, including proceeding "/"
     */
    public static File getFile(String filename, String dirPath, boolean needExternal)
    {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getFile", "", null);

        File dir = null;
        File file = null;
        if (filename != null && dirPath != null) {
            if (needExternal)
            {
                // TODO: See if this needs to be updated to support APK stores?
                String path = getExternalDirectory(dirPath); // The file path
                dir = new File(path);
                // The file path is also built by concatenation, so dirPath needs a trailing "/"
                // for the file to sit inside dir: "/Game" plus "save.dat" becomes "/Gamesave.dat",
                // a sibling of the directory.
                file = new File(path + filename);
            }
            else
            {
                Activity _mainActivity = DarkMatter.getInstance().getActivity();
                if (_mainActivity != null) {
                    // File(parent, child) inserts separators itself, so internal paths need no
                    // trailing slash.
                    dir = new File(_mainActivity.getFilesDir(), dirPath);
                    file = new File(dir, filename);
                }
            }
        }
        // Directories are created on every call that resolved a dir, reads included; a failed
        // mkdirs is only logged, and the File is still returned. Null comes back when filename or
        // dirPath is null, or when an internal path has no activity.
        if( dir != null && !dir.exists() )
        {
            if( !dir.mkdirs() )
            {
                DarkMatter.Log(Log.ERROR, "DarkMatter.AndFileUtilities", "Directory not created", null);
            }
        }

        return file;
    }

    /*
     * Get a reference to the file from the cache directory
     */
    public static File getCacheFile(String filename)
    {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getCacheFile", "", null);

        File file = null;
        Activity _mainActivity = DarkMatter.getInstance().getActivity();
        // Null comes back for a null or empty name or a missing activity; unlike getFile, nothing
        // is created on disk.
        if( filename != null && !filename.isEmpty() && _mainActivity != null )
        {
            file = new File(_mainActivity.getCacheDir(), filename);
        }

        if( file == null )
        {
            DarkMatter.Log(Log.ERROR, "DarkMatter.AndFileUtilities", "Error retrieving cache file", null);
        }

        return file;
    }

    /*
     * Return a byte array representing the given file.
     */
    public static byte[] getBytesFromFile(String filename, String dirPath, boolean needExternal) {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile", "", null);
        return getBytesFromFile(filename, dirPath, needExternal, DEFAULT_MAX_FILE_SIZE);
    }

    /*
     * Return a byte array representing the given file.
     * maxFileSize - Returns null if the file size reaches this value.
     */
    public static byte[] getBytesFromFile(String filename, String dirPath, boolean needExternal, int maxFileSize) {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.start", "", null);
        byte[] data = null;
        // Resolving the file can create its directory as a side effect, even when the file itself
        // is absent.
        File file = getFile(filename, dirPath, needExternal);
        if( file == null )
        {
            return null;
        }

        // A missing file returns null with no log, which callers cannot tell apart from an
        // oversized or failed read.
        if (file.exists()) {
            InputStream input = null;
            try {
                input = new FileInputStream(file);
                // The length is compared with the caller's cap, so a cap of 1,000 accepts a
                // 999-byte file and rejects a 1,000-byte one.
                int fileLen = (int) file.length();
                if (fileLen < maxFileSize) {
                    data = new byte[fileLen];
                    input.read(data);
                } else {
                    // The thrown exception lands in the catch below, so an oversized file becomes
                    // a null result.
                    throw new IOException("File size >= 10 MB");
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // Any I/O failure discards the buffer, so callers get null rather than partial
                // data.
                data = null;
            } finally {
                // The finally block closes the stream on every path; a failure to close is only
                // printed and does not change the result.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.end", "", null);
        return data;
    }

    /*
     * Return a byte array representing the given cache file.
     */
    public static byte[] getBytesFromCacheFile(String filename) {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.getBytesFromCacheFile", "", null);
        return getBytesFromCacheFile(filename, DEFAULT_MAX_FILE_SIZE);
    }

    /*
     * Return a byte array representing the given cache file.
     * maxFileSize - Returns null if the file size reaches this value.
     */
    public static byte[] getBytesFromCacheFile(String filename, int maxFileSize) {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.getBytesFromCacheFile.start", "", null);

        byte[] data = null;
        File file = getCacheFile(filename);
        if( file == null )
        {
            return null;
        }

        // Same flow as getBytesFromFile, but the file comes from the cache directory and no
        // directories are created.
        if (file.exists()) {
            InputStream input = null;
            try {
                input = new FileInputStream(file);
                int fileLen = (int) file.length();
                if (fileLen < maxFileSize) {
                    data = new byte[fileLen];
                    input.read(data);
                } else {
                    throw new IOException("File size >= 10 MB");
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                data = null;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.getBytesFromCacheFile.end", "", null);
        return data;
    }

    /*
     * Create the given file and write the given byte array to it.
     */
    public static boolean writeBytesToFile(String filename, String dirPath, boolean needExternal, byte[] dataArray) {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToFile.start", "", null);
        boolean succeeded = false;
        OutputStream output = null;
        try {
            // A null dataArray throws NullPointerException here, which the IOException handler
            // does not catch.
            int len = dataArray.length;
            // The size is checked before the file is resolved, so oversized data never creates
            // directories or touches an existing file.
            if (len < DEFAULT_MAX_FILE_SIZE) {
                File file = getFile(filename, dirPath, needExternal);
                if( file != null )
                {
                    // FileOutputStream truncates any existing file before writing.
                    output = new FileOutputStream(file);
                    output.write(dataArray);
                    // The flag is set only after write returns, so an exception mid-write leaves
                    // the result false even though the file may already be truncated or partly
                    // written.
                    succeeded = true;
                }
                else
                {
                    // The finally block still runs here, with output null, so nothing is closed.
                    return false;
                }
            } else {
                throw new IOException("File size >= 10 MB");
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToFile.end", "", null);

        return succeeded;
    }

    /*
     * Create the given file and write the given byte array to it.
     */
    public static boolean writeBytesToCacheFile(String filename, byte[] dataArray) {
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToCacheFile.start", "", null);
        boolean succeeded = false;
        OutputStream output = null;

        // A null or empty name returns false before dataArray is read, so a null array with a bad
        // name does not throw.
        if( filename != null && !filename.isEmpty() )
        {
            try {
                int len = dataArray.length;
                if (len < DEFAULT_MAX_FILE_SIZE) {
                    File file = getCacheFile(filename);
                    if( file != null )
                    {
                        output = new FileOutputStream(file);
                        output.write(dataArray);
                        succeeded = true;
                    }
                    else
                    {
                        DarkMatter.Log(Log.ERROR, "DarkMatter.AndFileUtilities", "Cache file not created", null);
                    }
                } else {
                    throw new IOException("File size >= 10 MB");
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }

        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToCacheFile.end", "", null);

        return succeeded;
    }

    public static boolean deleteCacheFile(String name)
    {
        boolean succeeded = false;
        DarkMatter.Log(Log.DEBUG, "AndroidFileUtilities.deleteFile : " + name, "", null);

        if( name != null && !name.isEmpty() )
        {
            File file = getCacheFile(name);
            if (file != null) {
                // delete returns false when the file is absent; the warning branch below runs only
                // when getCacheFile returned null, which happens when there is no activity.
                succeeded = file.delete();
            }else{
                DarkMatter.Log(Log.WARN, "AndroidFileUtilities.deleteFile - file:" + name + " does not exist.", "", null);
            }
        }
        else
        {
            //invalid filename
            DarkMatter.Log(Log.ERROR, "AndroidFileUtilities.deleteFile error - filename is null or empty.", "", null);
        }

        return succeeded;
    }
}
