package com.daldarel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUtils {
    public static File toFile(String path) {
        return path == null ? null : new File(path);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isReadable(File file) {
        // Only an existing, readable regular file passes; directories fail.
        return file != null && file.isFile() && file.canRead();
    }

    public static boolean createDirs(File dir) {
        // An existing directory counts as success; mkdirs alone returns false for one.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirectory(String path) {
        return createDirs(new File(path));
    }

    /**
     * Makes the folders above file; false for a null file or when they can't be made.
     */
    public static boolean ensureParentDir(File file) {
        if (file == null) {
            return false;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        // A file with no parent folder, such as the root, needs nothing made.
        return parent == null || createDirs(parent);
    }

    public static boolean delete(String path) {
        // Returns false for a null path, a missing file or a failed delete.
        return path != null && new File(path).delete();
    }

    /**
     * Writes a copy of source to target, replacing what target held.
     */
    public static boolean copyFile(File source, File target) throws IOException {
        return TextFileUtils.writeStream(target, new FileInputStream(source), false);
    }
}
