/*
 * File-system helper registered as "fileOperService". Its Android-backed methods depend on the
 * application that initApplication stores. getCacheDir, getFilesDir, getTempDir and openAssetsFile
 * throw NullPointerException before that call or after destoryApp. The external directory depends
 * only on external storage.
 */
package com.sybebex.jjzk1217.file;

import android.os.Environment;

import com.sybebex.jjzk1217.MainApplication;
import com.sybebex.jjzk1217.common.ApplicationInitWare;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileOperServiceImpl implements FileOperService, ApplicationInitWare {
    private static FileOperServiceImpl instance;
    private static int MODE_PRIVATE;
    private File tempDir;
    private MainApplication app;
    private File extFilesDir;
    FileInputStream inputStream;
    byte[] buffer = null;

    public static FileOperServiceImpl getInstance() {
        if (null == instance) {
            instance = new FileOperServiceImpl();
        }
        return instance;
    }

    @Override
    public File getCacheDir() {
        return app.getCacheDir();
    }

    @Override
    public File getExtFilesDir() {
        if (null == extFilesDir) {
            // The folder is created once under the external storage root and cached. Later calls
            // return the cached File without checking it again.
            extFilesDir = new File(Environment.getExternalStorageDirectory(), "lottery");
            if (!extFilesDir.exists()) {
                extFilesDir.mkdirs();
            }
        }
        return extFilesDir;
    }

    @Override
    public File getFilesDir() {
        return app.getFilesDir();
    }

    @Override
    public File getTempDir() {
        if (null == tempDir) {
            // Only a File path is built here. The directory itself is not created on disk.
            tempDir = new File(getFilesDir(), "temp");
        }
        return tempDir;
    }

    @Override
    public int createFile(String dirPath,String AssetsFileName) {
        return 0;
    }

    @Override
    public InputStream openAssetsFile(String fileName) throws IOException {
        // The caller owns the returned stream and must close it.
        return app.getAssets().open(fileName);
    }

    @Override
    public void editFile(String dirPath,String AssetsFileName) {
    }

    @Override
    public int removeFile(String fileName) {
        return 0;
    }

    @Override
    public void initApplication(MainApplication application) {
        app = application;
    }

    @Override
    public void destoryApp() {
        app = null;
    }

}
