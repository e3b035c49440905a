package com.melraro.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** Writes the bytes to a new head_<time>.png in the temp directory; null on failure. */
    public static File createFile(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        File file = new File(System.getProperty("java.io.tmpdir"), "head_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
