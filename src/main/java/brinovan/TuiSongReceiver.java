/*
 * Handles two push-notification broadcasts by their action string. A received notification sets
 * the stored "haveNew" flag and sends a "com.new.message" broadcast. An opened notification does
 * nothing while the app's process is in the foreground. Otherwise it moves the app's existing task
 * to the front, or starts SplashActivity in a new task when no task of this package is running.
 * The two services' ongoing notifications also send the opened action when tapped, so they reach
 * the same path.
 */
package brinovan;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.example.administrator.mochaebike.SplashActivity;

import java.util.List;

import preference.CommonPreference;

public class   TuiSongReceiver extends BroadcastReceiver {

    private int taskId;

    @Override
    public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The flag is stored before the broadcast goes out, so a listener that reads the
            // preference when the broadcast arrives already sees true.
            if (action.equals("cn.jpush.android.intent.NOTIFICATION_RECEIVED")) {



                CommonPreference.setBooleanValue("haveNew",true);
                Intent newMessageIntent = new Intent();
                newMessageIntent.setAction("com.new.message");
                context.sendBroadcast(newMessageIntent);

            } else if (action.equals("cn.jpush.android.intent.NOTIFICATION_OPENED")) {
                // Both branches below run only when isRunningForeground returns false.
                if (!isRunningForeground(context)){
                ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Scans at most 100 tasks. The first task whose top activity belongs to this
                // package is brought to the front and the method returns, so the splash launch
                // runs only when no such task exists.
                List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(100);
                for (ActivityManager.RunningTaskInfo rti : taskList) {
                    // 找到当前应用的task，并启动task的栈顶activity，达到程序切换到前台
                    if (rti.topActivity.getPackageName().equals(context.getPackageName())) {
                        System.out.println(rti.topActivity.getPackageName()+"package"+context.getPackageName());
                        mAm.moveTaskToFront(rti.id, 0);
                        return;
                    }
                }
                Intent splashIntent = new Intent(context, SplashActivity.class);
                // NEW_TASK is needed because a receiver's context is not an activity; SINGLE_TOP
                // avoids a second splash instance when one is already on top of the task.
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(splashIntent);
            }
        }
    }


    /**
     * 判断程序是否在前台运行
     * @param context
     * @return
     */
    public static boolean isRunningForeground(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        boolean isFlag=false;
        // A match needs both foreground importance and a process name equal to the application's
        // process name; with no match the result stays false.
        for (ActivityManager.RunningAppProcessInfo appProcessInfo:appProcessInfos){
            if (appProcessInfo.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND&&
                    appProcessInfo.processName.equals(context.getApplicationInfo().processName)){
                isFlag=true;
                break;
            }
        }
        return isFlag;
    }


    /**
     * Returns true only when the first listed task's top activity is in this package. Otherwise it
     * stores in taskId the id of the last listed task that has a top activity from this package,
     * because the loop never breaks, and returns false.
     */
    public boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(20);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            System.out.println("false"+topActivity.getPackageName());
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }

            for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
                if (taskInfo.topActivity.getPackageName().equals(context.getPackageName()))

                    taskId = taskInfo.id;
            }
        }
        return false;
    }

}
