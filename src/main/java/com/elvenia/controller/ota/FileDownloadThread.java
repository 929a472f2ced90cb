/*
 * Downloads a firmware file over HTTP on its own thread and reports to the caller's Handler:
 * message 11 after each read once progress is updated, 12 when the stream ends, 13 on any
 * exception. The target path is stored in savedPath and BleConfig.firmwarePath before connecting,
 * so both are set even if the download fails. Setting cancelled stops the loop after the current
 * chunk without sending 12.
 */
package com.elvenia.controller.ota;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import ble.BleConfig;
import com.elvenia.controller.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import util.ServerBase;

/**
 * @Description: 文件下载线程
 */
public class FileDownloadThread extends Thread {
    public String url = null;// 服务器文件的url
    public int progress;// 下载的进度
    public String savedPath;// 文件在手机中保存的位置
    public Handler handler;
    public boolean cancelled = false; // 取消

    public FileDownloadThread(String url, Handler handler) {
        this.url = url;
        this.handler = handler;
    }

    public String getSavedPath() {
        return savedPath;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void run() {
        super.run();
        int count = 0;// 已读取的文件数据总量
        try {
            // Before Android 10 with external storage mounted, files go to a shared
            // ELVENIA-FILESEND folder; otherwise they go to the current activity's app-specific
            // Documents folder.
            String dirPath;
            // 下载后文件保存的路径
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dirPath = Environment.getExternalStorageDirectory() + "/ELVENIA-FILESEND";
            } else {
                dirPath = MyApplication.getInstance().currentActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // 文件的名称
            String[] paths = url.split("/");
            // The file takes the URL's last path segment, so a URL ending in /fw/app.bin saves as
            // app.bin.
            String fileName = paths[paths.length - 1].toString();

            // 文件的完整路径
            File file = new File(dirPath, fileName);

            savedPath = file.getPath();
            BleConfig.firmwarePath = savedPath;

            // Text after the last dot, or the whole name when there is none; flag is 1 only for a
            // bin extension in any letter case.
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);

            boolean isBin = extension.toUpperCase().equals("BIN");

            String bleName = MyApplication.getInstance().toiletName;
            String bleIDCode = MyApplication.getInstance().toiletAddr;
            // String.valueOf turns a null device field into the text null, so URLEncoder never
            // receives null.
            String requestUrl = url + "?barCode=" + URLEncoder.encode(String.valueOf(MyApplication.getInstance().pendingName), "UTF-8")
                    + "&flag=" + (isBin ? 1 : 0)
                    + "&bleName=" + URLEncoder.encode(String.valueOf(bleName), "UTF-8")
                    + "&bleIDCode=" + URLEncoder.encode(String.valueOf(bleIDCode), "UTF-8")
                    + "&test=" + 0;

            URL target = new URL(ServerBase.map(requestUrl));
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            // The streams are declared outside this try so the finally chain can close whatever
            // was opened when connect or getInputStream throws.
            try {

            // 连接到服务器
            connection.connect();
            // 获取文件的大小
            int fileSize = connection.getContentLength();
            is = connection.getInputStream();// 输入流
            fileOutputStream = new FileOutputStream(file);// 文件输出流
            byte[] buffer = new byte[1024];// 缓冲字节数组

            // Progress is a percent of getContentLength: 512 of 2048 bytes read gives 25.
            do {
                int read = is.read(buffer);// 读取文件内容
                count += read;
                // 计算进度条位置
                progress = (int) (((float) count / fileSize) * 100);
                handler.sendEmptyMessage(11);// 更新进度条
                // read returns -1 at end of stream, and the loop leaves before writing anything.
                if (read <= 0) {// 下载完成
                    handler.sendEmptyMessage(12);// 下载完成
                    progress = 100;
                    break;
                }
                // 写入文件
                fileOutputStream.write(buffer, 0, read);
            }
            while (!cancelled);
            } finally {
                // Each close runs even if the one before throws: file output first, then input,
                // then the connection.
                try {
                    if (fileOutputStream != null) fileOutputStream.close();// 关闭文件输出流
                } finally {
                    try {
                        if (is != null) is.close();// 关闭输入流
                    } finally {
                        connection.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a bad URL or an I/O error, reaches the handler as message 13.
            handler.sendEmptyMessage(13);
        }

    }
}
