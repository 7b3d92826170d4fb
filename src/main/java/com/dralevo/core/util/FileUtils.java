/*
 * Works with files on disk. getSize sums byte lengths through a directory tree, and deleteFile
 * removes a tree bottom-up. copyFile streams one file into another, getFileName and
 * getFileExtension pull a lowercase extension out of a URL or a name, and formatSize prints a byte
 * count in megabytes. The recursive methods call themselves once per subdirectory and treat an
 * unreadable listing as empty. copyFile prints and swallows its errors, so callers get no signal
 * of a failed copy.
 */
package com.dralevo.core.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作
 */

public class FileUtils {

    /**
     * 获取文件和文件夹的总量
     */

    public static long getSize(File f) {

        long size = 0;

        if (f.isDirectory()) {

            File flist[] = f.listFiles();
            // listFiles returns null when the directory cannot be read; the empty array makes such
            // a directory count as zero bytes.
            if (flist == null) flist = new File[0];

            for (int i = 0; i < flist.length; i++) {

                if (flist[i].isDirectory()) {

                    size = size + getSize(flist[i]);

                } else {

                    size = size + flist[i].length();

                }

            }

        } else {

            if (f.exists()) { //判断文件是否存在
                size = f.length();
            }

        }

        return size;

    }


    /**
     * 删除文件下所有文件和文件夹
     */

    public static void deleteFile(File f) {

        if (f.exists()) { //判断文件是否存在

            if (f.isDirectory()) { //判断开始是否是个目录

                File[] files = f.listFiles();
                // An unreadable listing is treated as empty, and the delete below then runs on the
                // directory as it is.
                if (files == null) files = new File[0];

                for (File child : files) {

                    deleteFile(child); //递归调用删除所有文件和文件夹

                }
            }

            f.delete(); //递归删除所有文件和文件夹后，就可以删除该目录


        }

    }

    /**
     * 将文件拷贝到指定文件
     *
     * @param $src  需要的原地址
     * @param $dist 复制后的地址
     */
    public static void copyFile(File $src, File $dist) {

        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {

            bufferedInputStream = new BufferedInputStream(new FileInputStream($src));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream($dist));

            // Uses a 5 KB buffer. Only the bufferSize bytes read in each pass are written, so the
            // last partial chunk is copied exactly.
            byte[] bufferIO = new byte[5 * 1024];
            int bufferSize = 0;
            while ((bufferSize = bufferedInputStream.read(bufferIO)) != -1) {
                bufferedOutputStream.write(bufferIO, 0, bufferSize);
            }
            bufferedOutputStream.flush();
        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            // Both streams are closed even after an error, and a failure while closing is ignored.
            try {

                if (bufferedInputStream != null) {

                    bufferedInputStream.close();

                }

                if (bufferedOutputStream != null) {

                    bufferedOutputStream.close();

                }

            } catch (IOException e) {
            }
        }
    }

    /**
     * 获取url中文件名的后缀名
     *
     * @param $url 文件地址
     * @return 小写的后缀名,没有则为空字符串
     */
    public static String getFileName(String $url) {

        String match = "";
        match = ($url.lastIndexOf("/") > 0) ? $url.lastIndexOf("?") > $url.lastIndexOf("/") ? $url.substring($url.lastIndexOf("/") + 1, $url.lastIndexOf("?")) : $url.substring($url.lastIndexOf("/") + 1) : match;
        match = getFileExtension(match);

        return match;
    }


    /**
     * 获取文件类型
     *
     * @param $fileName 文件名
     * @return 文件的后缀名
     */
    public static String getFileExtension(String $fileName) {

        String match = "";

        // Returns everything after the last dot, lowercased: archive.tar.GZ gives gz, and a name
        // with no dot gives an empty string.
        match = $fileName.lastIndexOf(".") >= 0 ? $fileName.substring($fileName.lastIndexOf(".") + 1, $fileName.length()).toLowerCase() : match;

        return match;
    }

    public static String formatSize(long size) {
        double MB = 1024 * 1024.0;
        // Divides by 1048576 and keeps one decimal place, so 1572864 bytes prints 1.5MB.
        return String.format("%.1f", size / MB) + "MB";
    }

}
