/*
 * Writes streams or strings to files and reads text files back. The methods report failure as
 * false or null instead of throwing IOException. Writers first need FileUtils.ensureParentDir to
 * succeed, and readers need FileUtils.isReadable. All streams they open are closed in finally
 * blocks through IoUtils.closeQuietly. writeText and readText use the platform default charset
 * unless readText is given one, so text written and read back in the same process keeps its
 * encoding.
 */
package com.daldarel.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class TextFileUtils {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Chunk size of the copy loop in writeStream.
     */
    private static int BUFFER_SIZE = 8192;

    public static boolean writeStream(final File file, final InputStream sourceStream, final boolean append) {
        if (!FileUtils.ensureParentDir(file) || sourceStream == null) {
            return false;
        }

        BufferedOutputStream bufferedOutputStream = null;
        boolean isSuccess = false;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file, append));

            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            // Copies in chunks of up to 8192 bytes until read returns -1 at end of stream.
            while ((length = sourceStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                bufferedOutputStream.write(buffer, 0, length);
            }
            // Set only after the whole stream has been copied, so a failure partway returns false.
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The caller's source stream is closed here as well, whether or not the copy worked.
            IoUtils.closeQuietly(sourceStream, bufferedOutputStream);
        }

        return isSuccess;
    }

    public static boolean writeFile(final String filePath, final String content) {
        // Overwrites any existing content rather than appending.
        return writeText(FileUtils.toFile(filePath), content, false);
    }

    public static boolean writeText(final File file, final String content, final boolean append) {
        if (file == null || content == null) {
            return false;
        }
        if (!FileUtils.ensureParentDir(file)) {
            return false;
        }

        BufferedWriter writer = null;
        boolean isSuccess = false;
        try {
            // FileWriter encodes with the platform default charset.
            writer = new BufferedWriter(new FileWriter(file, append));
            writer.write(content);
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(writer);
        }
        return isSuccess;
    }

    public static String readFile(final String filePath) {
        // A null charset makes readText fall back to the default charset.
        return readText(FileUtils.toFile(filePath), null);
    }

    public static String readText(final File file, final String charset) {
        if (!FileUtils.isReadable(file)) {
            return null;
        }

        String fileContent = null;
        FileInputStream in = null;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            in = new FileInputStream(file);
            // A null, empty or whitespace-only charset uses the default. An unknown name throws
            // UnsupportedEncodingException, which leads to a null result.
            if (isBlank(charset)) {
                reader = new BufferedReader(new InputStreamReader(in));
            } else {
                reader = new BufferedReader(new InputStreamReader(in, charset));
            }
            String line;
            // readLine strips \n, \r or \r\n, and each line is joined back with the platform
            // separator. On Linux, "a\r\nb\n" becomes "a\nb", so a final line break in the file is
            // lost.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(LINE_SEPARATOR);
            }
            // drop the trailing separator; an empty file has none
            if (sb.length() > 0) {
                sb.delete(sb.length() - LINE_SEPARATOR.length(), sb.length());
            }
            fileContent = sb.toString();
        } catch (IOException e) {
            // Any read error yields null, even when part of the file was already read.
            e.printStackTrace();
        } finally {
            // The stream too, for an unknown charset fails after it is opened.
            IoUtils.closeQuietly(reader, in);
        }

        return fileContent;
    }

    /**
     * Treats null, "" and strings made only of whitespace such as " \t" as blank.
     */
    private static boolean isBlank(final String str) {
        if (str == null) {
            return true;
        }
        int strLen = str.length();
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
