/*
 * Static helper that appends timestamped lines to two log files. The UI log goes to the path
 * stored with setUiFilePath, and the SDK debug log goes to the path that VSGService reports.
 * writeLog and clearLog open mUiLogFilePath directly, so setUiFilePath must be called before
 * either of them. I/O errors are printed and never rethrown.
 */
package com.torbezo.trustaccess.sdks.tools;

import android.util.Log;

import com.torbezo.trustaccess.sdks.VSGService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * log 管理类
 */
public class LogManager {

    private final static String TAG = "LogManager";

    private static String mUiLogFilePath;

    private static String mUiLogFileName;

    public static String getUiFilePath() {
        return mUiLogFilePath;
    }

    public static void setUiFilePath(String mUiFilePath) {
        LogManager.mUiLogFilePath = mUiFilePath;
    }

    public static String getUiFileName() {
        return mUiLogFileName;
    }

    public static void setUiFileName(String mUiFileName) {
        LogManager.mUiLogFileName = mUiFileName;
    }


    /***
     * 写 ui 日志
     */
    public static void writeLog(final String msg) {
        if (msg == null) {
            return;
        }
        try {
            // A new formatter is built on every call. The pattern has no year, so each line
            // carries only month/day and 24-hour time before the message.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
            String time = sdf.format(new Date());
            String content = "[" + time + "]" + msg + "\n";

            // The true flag opens the file in append mode, so earlier entries are kept.
            // Try-with-resources closes the writer even if the append fails.
            try (FileWriter fw = new FileWriter(mUiLogFilePath, true);
                 BufferedWriter bw = new BufferedWriter(fw)) {
                bw.append(content);
                bw.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /***
     * 清空ui 日志
     */
    public static void clearLog() {
        // Truncation runs on a new thread, so this method returns before the file has been
        // emptied.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // Opening with append set to false truncates the file. Writing an empty string
                    // then leaves it at zero length.
                    try (FileWriter fw = new FileWriter(mUiLogFilePath, false);
                         BufferedWriter bw = new BufferedWriter(fw)) {
                        bw.write("");
                        bw.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /***
     * 写sdk  debug 日志
     */
    public static void writeDebugLog(final String msg)
    {
        if (msg == null){
            return;
        }
        VSGService instance = VSGService.getInstance();
        // When debug info is switched off, nothing is written to the file or to logcat.
        if (!instance.showDebugInfo())
        {
            return;
        }
        String sdeDir = instance.getSdkLogPath();
        File file = new File(sdeDir);
        File parentFile = new File(file.getParent());
        // This branch runs when the parent directory is missing or a regular file holds its name.
        // Any such file is deleted and then the directory chain is created. The results of delete
        // and mkdirs are ignored.
        if (!parentFile.exists() || parentFile.exists() && parentFile.isFile()) {
            parentFile.delete();
            parentFile.mkdirs();
        }
        // If creating the file fails, the error is only printed, and the append below still tries
        // to open the path.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
            String time = sdf.format(new Date());
            String content = "[" + time + "]" + msg + "\n";

            try (FileWriter fw = new FileWriter(sdeDir, true);
                 BufferedWriter bw = new BufferedWriter(fw)) {
                bw.append(content);
                bw.flush();
            }

            // The message is mirrored to logcat at info level only after the file write succeeds.
            Log.i(TAG, msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
