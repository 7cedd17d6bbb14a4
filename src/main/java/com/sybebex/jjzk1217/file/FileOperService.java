package com.sybebex.jjzk1217.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一般文件操作封装，包括sid文件夹操作
 */
public interface FileOperService {
    /**
     * 获取缓存的文件夹
     * @param
     * @return
     */
    File getCacheDir();
    /**
     *  获取外部存储下的文件夹
     * @return
     */
    File getExtFilesDir();
    /**
     *  获取工作目录下的文件夹
     * @return
     */
    File getFilesDir();
    /**
     * 获取临时目录
     *
     * @return
     */
    File getTempDir();
    /**
     * 通过传来的参数自动判断以及完成创建文件（包含文件夹）
     * 0：文件夹已存在
     * 1：文件夹新创建成功
     * 2：传来的是文件路径，创建文件夹成功
     * 3:传来的是文件路径，新创建文件夹下的文件成功
     * 4:多层文件夹已存在
     * 5:创建多层文件夹成功
     * @return  返回结果是重载文件夹也返回成功
     */
    int createFile(String dirPath,String AssetsFileName);
    /**
     * 打开assets的文件
     */
    InputStream openAssetsFile(String fileName) throws IOException;
    /**
     * 修改文件
     */
    void editFile(String dirPath,String AssetsFileName);
    /**
     * 删除文件
     * 0：文件不存在
     * 1：删除成功
     */
    int removeFile(String fileName);
}
