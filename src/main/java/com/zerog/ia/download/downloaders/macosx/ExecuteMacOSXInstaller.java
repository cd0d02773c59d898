/*
 * Unpacks a zipped Mac OS X application into a .app directory beside the archive, makes it
 * executable and launches it. execute does nothing for a file whose name does not end in .zip.
 * Otherwise it extracts each entry under the archive's parent directory, skipping any entry whose
 * canonical path isInside judges to fall outside that directory. After extraction it runs chmod
 * and then open as external processes. Any exception is printed and rethrown, and the archive is
 * closed in every case.
 */
package com.zerog.ia.download.downloaders.macosx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExecuteMacOSXInstaller
{
    public static void execute(File fileToExec) throws Exception
    {
        ZipFile zipFile = null;
        try {
            if (fileToExec.getName().endsWith(".zip")) {
                System.err.println("Unzipping: " + fileToExec);
                File parentFile = new File(fileToExec.getParent());
                
                // Takes the name up to the first ".zip": "Setup.zip" gives "Setup", so the bundle
                // directory becomes Setup.app.
                String appName = fileToExec.getName().substring(0, fileToExec.getName().indexOf(".zip"));
                File app = new File(parentFile, appName + ".app");
                app.mkdirs();
                System.err.println("Creating directory: " + app.getAbsolutePath());
                
                zipFile = new ZipFile(fileToExec);
                ZipEntry zipEntry = null;
                Enumeration zipEntries = zipFile.entries();
                // One 8 KB buffer is reused for copying every entry.
                byte[] buf = new byte[8192];
                
                // Entries are extracted next to the archive, so the bundle lands in the .app directory
                while (zipEntries.hasMoreElements()) {
                    zipEntry = (ZipEntry)zipEntries.nextElement();
                    
                    if (zipEntry.isDirectory()) {
                        File newDirectory = new File(parentFile, zipEntry.getName());
                        
                        // Directory entries get the same containment check as files, so a name
                        // such as "../x/" is never created.
                        if (!isInside(parentFile, newDirectory)) {
                            System.err.println("Skipping entry outside of " + parentFile.getAbsolutePath() + ": " + zipEntry.getName());
                            continue;
                        }
                        if (!newDirectory.exists()) {
                            newDirectory.mkdirs();
                            System.err.println("Creating directory: " + newDirectory.getAbsolutePath());
                        }
                        continue;
                    }
                    System.err.println("Looking for: " + zipEntry.getName());
                    if (!isInside(parentFile, new File(parentFile, zipEntry.getName()))) {
                        System.err.println("Skipping entry outside of " + parentFile.getAbsolutePath() + ": " + zipEntry.getName());
                        continue;
                    }
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    
                    if (inputStream != null) {
                        System.err.println("We have an input stream!");
                        File zipEntryFile = new File(parentFile, zipEntry.getName());
                        // Parents are created here because a file entry may come before its
                        // directory entry, or without one.
                        File zipEntryFileParentFile = zipEntryFile.getAbsoluteFile().getParentFile();
                        
                        if (!zipEntryFileParentFile.exists()) {
                            zipEntryFileParentFile.mkdirs();
                        }
                        System.err.println("Creating a new File at: " + zipEntryFile.getAbsolutePath());
                        // An existing file at this path is overwritten.
                        FileOutputStream fos = new FileOutputStream(zipEntryFile);
                        int count = 0;
                        
                        try {
                            while ((count = inputStream.read(buf)) != -1) {
                                fos.write(buf, 0, count);
                            }
                        } finally {
                            // Both streams close even when a read or write fails, before the
                            // exception reaches the outer handler.
                            inputStream.close();
                            fos.close();
                        }
                    }
                }
                // open starts the installer only once its files are executable
                Runtime.getRuntime().exec(new String[] { "chmod", "-R", "755", app.getAbsolutePath() }).waitFor();
                // Not waited for: the method returns once open has been started.
                Runtime.getRuntime().exec(new String[] { "open", app.getAbsolutePath() });
                System.err.println("Mac OS X installer should have been launched");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (zipFile != null)
                zipFile.close();
        }
    }
    
    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The separator is
     * appended so that a sibling such as /tmp/ab is not counted as inside /tmp/a. The base itself
     * counts as inside.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
}
