/*
 * Reports free bytes on the data partition as available blocks times block size.
 */
package com.selvilix.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    /**
     * 获取数据分区的可用空间（字节）
     */

    public static long getAvailableStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are longs, so 2,000,000 blocks of 4096 bytes give 8,192,000,000 without int
        // overflow.
        return availableBlocks * blockSize;
    }
}
