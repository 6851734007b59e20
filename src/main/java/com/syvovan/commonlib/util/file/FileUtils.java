/*
 * File helpers: createFile makes any missing parent folders and then the empty file, and the copy
 * method streams one file's bytes into another through NIO channels.
 */
package com.syvovan.commonlib.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 文件创建与复制
 */
public class FileUtils {

    /**
     * Creates the parent folders and the empty file when it does not exist yet.
     */
    public static boolean createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // True when the file already existed or was just created; an existing file is left
        // untouched.
        return file.exists() || file.createNewFile();
    }

    public static void copyFileUsingFileChannels(File source, File dest) throws IOException {
        try (FileChannel input = new FileInputStream(source).getChannel();
             FileChannel output = new FileOutputStream(dest).getChannel()) {
            output.transferFrom(input, 0, input.size());
        }
    }
}
