/*
 * Ends the app by killing its own process; execute is only another name for exit.
 */
package app.live;

import android.os.Process;

/**
 * 结束应用进程
 */
public class AppShutdown {

    public static void exit() {
        Process.killProcess(Process.myPid());
    }

    public static void execute() {
        exit();
    }
}
