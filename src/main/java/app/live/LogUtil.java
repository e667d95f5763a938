/*
 * Wraps android.util.Log behind a global enabled flag. For warn and error it also appends a
 * timestamped line to a per-day text file on external storage, regardless of that flag.
 * writeToFile picks a folder from the build's application ID, appends to the file named by the
 * current date, then calls cleanOldLogs to trim old files from that folder. All state is static
 * and shared by every caller.
 */
package app.live;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.prisavan.BuildConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class LogUtil {
    /**
     * Gates only console output; warn and error still write to the file when false.
     */
    public static boolean enabled = false;

    /**
     * Root used for writing. cleanOldLogs instead lists Environment.getExternalStorageDirectory()
     * plus logFolder.
     */
    private static String baseDir = "/sdcard";

    @SuppressLint({"SdCardPath", "SimpleDateFormat"})
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * yyyyMMdd names sort lexicographically in date order, which cleanOldLogs relies on to find
     * the oldest files.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Multiplied by 3 in cleanOldLogs, so the retained count is 15.
     */
    private static int keepCount = 5;
    private static String fileExtension = ".txt";
    /**
     * Reassigned on every writeToFile before cleanOldLogs reads it; it stays null until the first
     * write.
     */
    private static String logFolder;

    public static void verbose(String TAG, String msg) {
        if (enabled) {
            // Null or empty messages print as a placeholder.
            Log.v(TAG, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    public static void debug(String TAG, String msg) {
        if (enabled) {
            Log.d(TAG, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    public static void info(String TAG, String msg) {
        if (enabled) {
            Log.i(TAG, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    public static void warn(String TAG, String msg) {
        if (enabled) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.w(TAG, msg);
        }
        // Runs whatever the flag. The placeholder is only applied when enabled is true, so when it
        // is false the file gets msg exactly as passed.
        writeToFile("warn的日志", TAG, msg);
    }

    public static void error(String TAG, String msg) {
        if (enabled) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.e(TAG, msg);
        }
        writeToFile("error的日志", TAG, msg);
    }

    private static void writeToFile(String type, String TAG, String msg) {
        Date date = new Date();
        String fileName = dayFormat.format(date); //文件名
        // One line per call: time, type label, tag and message, separated by spaces.
        String sb = timeFormat.format(date) + " " + type + " " + TAG + " " + msg;
        // Each known application ID maps to its own folder; any other ID falls into the default
        // folder.
        switch (BuildConfig.APPLICATION_ID) {
            case "com.prisavan_fire":
                logFolder = "/firelog/";
                break;
            case "com.prisavan_junioraccountant":
                logFolder = "/junioraccountantlog/";
                break;
            case "com.prisavan_security":
                logFolder = "/securitylog/";
                break;
            case "com.prisavan_abuilding":
                logFolder = "/abuildinglog/";
                break;
            case "com.prisavan_registaccountant":
                logFolder = "/registaccountantlog/";
                break;
            case "com.prisavan_erjian":
                logFolder = "/erjianlog/";
                break;
            case "com.prisavan_teacher":
                logFolder = "/teacherlog/";
                break;
            case "com.prisavan_institute":
                logFolder = "/institutelog/";
                break;
            case "com.prisavan_meconomist":
                logFolder = "/meconomistlog/";
                break;
            case "com.prisavan_maccounting":
                logFolder = "/maccountinglog/";
                break;
            case "com.prisavan_bank":
                logFolder = "/banklog/";
                break;
            case "com.prisavan_futures":
                logFolder = "/futureslog/";
                break;
            case "com.prisavan_bankrecruit":
                logFolder = "/bankrecruitlog/";
                break;
            case "bcom.prisavan_health":
                logFolder = "/healthlog/";
                break;
            case "cn.manufacturing_cost":
                logFolder = "/costlog/";
                break;
            case "bkw_fire_control":
                logFolder = "/controllog/";
                break;
            case "com.bkquestionbank_abuilding":
                logFolder = "/bktkabuilding/";
                break;
            case "cn.bkw_cpa":
                logFolder = "/bktkcpa/";
                break;
            case "cn.bkw_fire_control":
                logFolder = "/bkcontrol/";
                break;
            case "com.prisavan_abuildingtfw":
                logFolder = "/abuildingtfw/";
                break;
            case "com.cqwgquestionbank_firetfw":
                logFolder = "/firetfw/";
                break;
            case "com.prisavan_registaccountanttfw":
                logFolder = "/registaccountanttfw/";
                break;
            default:
                logFolder = "/ytklog/";
                break;
        }
        //创建日志文件夹
        String filePath = baseDir + logFolder;
        File dir = new File(filePath);
        if (!dir.exists()) {
            // The mkdirs result is ignored. If the folder can't be created, the FileWriter below
            // throws an IOException, which is caught and printed.
            dir.mkdirs();
        }

        File file = new File(filePath, fileName + fileExtension);

        //如果file存在，则在文件末尾写入；否则，创建新文件
        try (FileWriter fw = new FileWriter(file, true); BufferedWriter bw = new BufferedWriter(fw)) {
            bw.write(sb);
            bw.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //日志文件夹清理
        cleanOldLogs();
    }

    /**
     * 日志清理，只保留按文件名排序最新的15个日志文件
     */
    private static void cleanOldLogs() {
        // Example: with 18 .txt files the loop runs while i < 18 - 15, deleting the first three
        // sorted names, which are the three oldest days. With 15 or fewer, nothing is deleted.
        ArrayList<String> fileNames = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory() + logFolder);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if ((files != null) && (files.length > 0)) {
                for (int i = 0; i < files.length; i++) {
                    String fileName = files[i].getName();
                    // Only names ending in .txt are counted, so other files in the folder are
                    // neither kept nor deleted.
                    if ((fileName != null) && (fileName.length() > 0) && (fileName.endsWith(fileExtension))) {
                        fileNames.add(fileName);
                    }
                }
            }
            if (fileNames.size() > 0) {
                Collections.sort(fileNames);
                for (int i = 0; i < fileNames.size() - keepCount * 3; i++) {
                    File file = new File(dir, fileNames.get(i));
                    // The delete result is ignored; a file that fails to delete is simply counted
                    // again on the next cleanup.
                    file.delete();
                }
            }
        }
    }
}
