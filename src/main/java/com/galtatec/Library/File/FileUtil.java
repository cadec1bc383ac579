/*
 * Static helpers that write a byte buffer to a fresh file, copy one file to another, and store or
 * load a single Java-serialized object. copyFile moves data through channel transfers and falls
 * back to copyFileLegacy's buffered loop when the byte count comes up short; copyFileSafe wraps it
 * to return a flag instead of throwing. writeToDisk and readFromDisk form a pair: what one writes
 * with ObjectOutputStream the other reads back, and both report failure through their return value
 * instead of an exception.
 */
package com.galtatec.Library.File;

import com.galtatec.Library.Debug.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FileUtil {
    /**
     * Replaces destinationFile with the full contents of toSave, creating missing parent
     * directories first; an IOException is printed and rethrown, while any other exception is only
     * printed. toSave is closed in the finally block, so the caller cannot reuse it afterwards.
     */
    public static void writeBytesToDisk(ByteArrayOutputStream toSave, File destinationFile) throws IOException {
        if (destinationFile.exists()) {
            destinationFile.delete();
        }
        destinationFile.getParentFile().mkdirs();
        destinationFile.createNewFile();
        //write data to file
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destinationFile);
            fos.write(toSave.toByteArray());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception ignore) {
            }
            try {
                toSave.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Returns true only when copyFile finished without throwing; File.compareTo compares pathnames
     * lexicographically, so two File objects with the same path skip the copy and give false,
     * which keeps copyFile from deleting the source as the output.
     */
    public static boolean copyFileSafe(File inputFile, File outputFile) {
        boolean ret = false;
        if (outputFile.compareTo(inputFile) != 0) {
            try {
                copyFile(inputFile, outputFile);
                ret = true;
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
        return ret;
    }

    /**
     * FileChannel.transferTo may move fewer bytes than asked, so the copy loops, starting each
     * call at the running total. Example: for a 10,000-byte file, a first call returning 6,000
     * makes the next call start at position 6,000; the loop ends when total reaches 10,000 or a
     * call returns 0.
     */
    public static void copyFile(final File inputFile, final File outputFile) throws IOException {
        Log.v("Debug.Video", "copyFile");
        if (outputFile.exists()) {
            Log.v("Debug.Video", "copyFile destinationFile.exists");
            outputFile.delete();
        }
        boolean needsLegacy = false;
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(inputFile).getChannel();
            destination = new FileOutputStream(outputFile).getChannel();
            long total = 0;
            long amountTransferred = -1;
            Log.v("Debug.Video", "copyFile before while loop");
            while (total < inputFile.length() && amountTransferred != 0) {
                amountTransferred = source.transferTo(total, inputFile.length(), destination);
                Log.v("Debug.Video", "copyFile while loop transferred " + amountTransferred);
                total += amountTransferred;
            }
            Log.v("Debug.Video", "copyFile after while loop");
            // A shortfall, such as a transfer that stopped at 0 bytes before the end, marks the
            // copy for a redo with copyFileLegacy.
            if (total != inputFile.length()) {
                Log.v("Debug.Video", "copyFile needs legacyCopy");
                needsLegacy = true;
            }

        } finally {
            try {
                source.close();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            try {
                destination.close();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
        // The fallback runs after the finally block, once both channels are closed; copyFileLegacy
        // deletes the partial output and starts over.
        if (needsLegacy) {
            Log.v("Debug.Video", "copyFile call legacyCopy");
            copyFileLegacy(inputFile, outputFile);
        }
    }

    /**
     * Copies through plain streams in 1024-byte chunks, overwriting any existing destination; read
     * returns -1 at end of stream, which ends the loop.
     */
    public static void copyFileLegacy(final File source, final File destination) throws IOException {
        Log.v("Debug.Video", "copyFileLegacy");
        if (destination.exists()) {
            Log.v("Debug.Video", "copyFileLegacy destinationFile.exists");
            destination.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            // Transfer bytes from in to out
            final byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                Log.v("Debug.Video", "copyFileLegacy writing " + len);
                out.write(buf, 0, len);
            }
        } finally {
            try {
                in.close();
            } catch (Exception ignore) {
            }
            try {
                out.close();
            } catch (Exception ignore) {
            }

        }
    }

    /**
     * Serializes toWrite into writePath, creating the file and its parent directories when absent,
     * and returns true only once writeObject, flush and close have all completed; every exception
     * is logged and yields false.
     */
    public static boolean writeToDisk(final File writePath, final Object toWrite) {

        ObjectOutputStream out = null;
        boolean success = false;
        if (!writePath.exists()) {
            if (writePath.isDirectory()) {
                writePath.mkdirs();
            } else {
                try {
                    final File parent = writePath.getParentFile();
                    writePath.getParent();
                    parent.mkdirs();
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
                try {
                    writePath.createNewFile();
                } catch (IOException e) {
                    Log.printStackTrace(e);
                }
            }
        }
        try {
            FileOutputStream fileOut = new FileOutputStream(writePath);
            // An exclusive lock on the file's channel is held for the whole write and released in
            // the finally block even when serialization fails.
            FileLock lock = fileOut.getChannel().lock();
            try {
                out = new ObjectOutputStream(fileOut);
                out.writeObject(toWrite);
                out.flush();
                out.close();
                success = true;
            } finally {
                try {
                    lock.release();
                } catch (Exception ignore) {
                }
            }
        } catch (FileNotFoundException e) {
            Log.printStackTrace(e);
        } catch (IOException i) {
            Log.printStackTrace(i);
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            try {
                out.close();
            } catch (Exception ignore) {
            }
        }
        return success;
    }

    /**
     * Reads back one object written by writeToDisk; a null or nonexistent path, a corrupt stream,
     * an I/O error or an unknown class all give null, so callers must check for null and cast the
     * result.
     */
    public static Object readFromDisk(final File readPath) {
        Object read = null;
        if (readPath != null && readPath.exists()) {
            ObjectInputStream inputStream = null;
            try {
                FileInputStream fileInputStream = new FileInputStream(readPath);
                inputStream = new ObjectInputStream(fileInputStream);
                read = inputStream.readObject();
            } catch (FileNotFoundException e) {
                // a missing file yields null
            } catch (StreamCorruptedException e) {
                Log.printStackTrace(e);
            } catch (IOException e) {
                Log.printStackTrace(e);
            } catch (ClassNotFoundException e) {
                Log.printStackTrace(e);
            } finally {
                try {
                    inputStream.close();
                } catch (Exception ignore) {
                }
            }
        }
        return read;
    }
}
