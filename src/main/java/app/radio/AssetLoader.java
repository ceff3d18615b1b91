package app.radio;

import android.content.res.AssetManager;
import android.os.Build;

import androidx.activity.m_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

import k5.ResourceBytes;
import o.Task;

public final class AssetLoader {
    public AssetEntry[] assetEntries;

    public final AssetManager assetManager;

    public byte[] cachedBytes;

    public final File cacheFile;

    public final AssetLoadCallback callback;

    public final String fileName;

    public final Executor executor;

    public boolean loaded = false;

    public final byte[] signature;

    public AssetLoader(AssetManager assetManager, Task task, AssetLoadCallback callback, String fileName, File cacheFile) {
        this.assetManager = assetManager;
        this.executor = task;
        this.callback = callback;
        this.fileName = fileName;
        this.cacheFile = cacheFile;
        byte[] bytes = null;
        int version = android.os.Build.VERSION.SDK_INT;
        if (version >= 24 && version <= 34) {
            switch (version) {
                case 24:
                case 25:
                    bytes = ResourceBytes.API_24_25;
                    break;
                case 26:
                    bytes = ResourceBytes.API_26;
                    break;
                case 27:
                    bytes = ResourceBytes.API_27;
                    break;
                case 28:
                case 29:
                case 30:
                    bytes = ResourceBytes.API_28_30;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    bytes = ResourceBytes.API_31_34;
                    break;
            }
        }
        this.signature = bytes;
    }

    public final FileInputStream openAssetStream(AssetManager assetManager, String str) throws IOException {
        try {
            return assetManager.openFd(str).createInputStream();
        } catch (FileNotFoundException fileException) {
            String message = fileException.getMessage();
            if (message != null && message.contains("compressed")) {
                this.callback.onCompressedAsset();
            }
            return null;
        }
    }

    public final void dispatchCallback(int messageType, Serializable data) {
        m_2 runnableTask = new m_2(this, messageType, data, 5);
        this.executor.execute(runnableTask);
    }

}
