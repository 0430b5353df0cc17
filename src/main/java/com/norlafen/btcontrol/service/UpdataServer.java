/*
 * Downloads an update APK in the background and reports on it through one status bar notification.
 * onStartCommand reads the title resource and update info from the intent, builds the download URL
 * and target file, posts a starting notification, and starts updateRunnable on a new thread. That
 * thread streams the file through downloadUpdateFile, which refreshes the notification's progress
 * view, and then posts the result to updateHandler. The handler turns the notification into an
 * install prompt or a link to an update screen, then stops the service. The URL, file, builder,
 * notification and intents are fields that all three stages share.
 */
package com.norlafen.btcontrol.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.activity.MandatoryUpgradeActivity;
import com.norlafen.btcontrol.activity.setting.AboutNorlafenActivity;
import com.norlafen.code.engine.HttpsEngine;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.json.JsonAppUpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * APP后台在线更新服务
 */
public class UpdataServer extends Service {
    /**
     * Full APK URL; it stays unset when the intent carries no update info.
     */
    private String url;
    /**
     * String resource id used both for the notification title and for the APK file name.
     */
    private int titleId = 0;
    private JsonAppUpdateInfo appInfo;
    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    /**
     * The same id is used for every notify call, so the progress, completion and failure notices
     * each replace the previous one.
     */
    private static final int NOTIFICATION_FLAG = 1818;
    private File updateDir = null;
    private File updateFile = null;
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Notification.Builder builder;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            titleId = intent.getIntExtra("titleId", 0);
            appInfo = (JsonAppUpdateInfo) intent.getSerializableExtra("JsonAppUpdateInfo");
            if(appInfo != null){
                // The base comes from the saved preference, or else from the packaged default, so
                // the result is base + /v3/btweigh/apk/ + the value of getUrl().
                url = PrefsUtil.getInstance(this).getValue(HttpsEngine.KEY_SERVER_BASE_URL, getString(R.string.server_base_url)) + "/v3/btweigh/apk/" + appInfo.getUrl();
            }
            /**创建存储下载目录文件夹**/
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // The directory and file are only set when external storage is mounted; otherwise
                // they stay null, the download thread throws inside its try, and DOWNLOAD_FAIL is
                // reported.
                updateDir = new File(Environment.getExternalStorageDirectory(),
                        "/norlafen/download/");
                // The file name comes from the title string, so a later download with the same
                // title overwrites the earlier file.
                updateFile = new File(updateDir.getPath(), getResources().getString(
                        titleId) + ".apk");
            }
            /**创建状态栏通知**/
            updateNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            /** 创建一个Notification*/
            updateIntent = new Intent(this, com.norlafen.btcontrol.activity.MainActivity.class);
            // Until the download finishes, tapping the notification opens MainActivity.
            updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
            builder = new Notification.Builder(this);
            builder.setContentTitle(getString(titleId));
            builder.setSmallIcon(R.mipmap.icon);
            builder.setContentText(getString(R.string.settingAppDownStart));
            builder.setContentIntent(updatePendingIntent);
            updateNotification = builder.build();
            updateNotification.flags = Notification.FLAG_AUTO_CANCEL;//点击后自动取消
            /**发出状态栏通知**/
            updateNotificationManager.notify(NOTIFICATION_FLAG, updateNotification);
            /**开启一个新的线程下载，如果使用Service同步下载，会导致ANR问题，Service本身也会阻塞**/
            new Thread(new updateRunnable()).start();//这个是下载的重点，是下载的过程
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**用于下载更新的Runnable*/
    class updateRunnable implements Runnable {
        /**
         * The message is obtained when the Runnable is constructed, and it is sent exactly once at
         * the end of run.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            try {
                //验证下载的文件目录
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }
                //根据下载的FileSize判断是否下载成功？
                long downloadSize = downloadUpdateFile(url, updateFile);
                // A download that reads zero bytes counts as a failure, even when no exception was
                // thrown.
                if (downloadSize > 0) {//如果下载成功
                    //下载成功
                    message.what = DOWNLOAD_COMPLETE;
                } else {
                    message.what = DOWNLOAD_FAIL;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                message.what = DOWNLOAD_FAIL;
            }
            updateHandler.sendMessage(message);
        }
    }

    /**
     * Built during field initialisation with no Looper argument, so it binds to the thread that
     * constructs the service, and its callback runs there rather than on the download thread.
     */
    private Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                /**下载完成，点击安装**/
                case DOWNLOAD_COMPLETE:
                    // Completion replaces the tap action with an ACTION_VIEW intent that carries
                    // the APK MIME type, which asks the system to install the file; the builder
                    // has no custom view, so the progress layout disappears.
                    Uri uri = Uri.fromFile(updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    updatePendingIntent = PendingIntent.getActivity(UpdataServer.this, 0, installIntent, 0);
                    builder.setContentTitle(getString(titleId));
                    builder.setContentText(getString(R.string.settingAppDownComplete));
                    builder.setContentIntent(updatePendingIntent);
                    updateNotification = builder.build();
                    updateNotification.defaults = Notification.DEFAULT_SOUND;//设置为默认的声音
                    updateNotificationManager.notify(NOTIFICATION_FLAG, updateNotification);
                    break;
                /**下载失败，点击跳转到更新页面**/
                case DOWNLOAD_FAIL:
                    // A required value of "y" sends the tap to the mandatory-upgrade screen and
                    // any other value to the about screen; with no update info, the MainActivity
                    // intent from onStartCommand is kept.
                    if (appInfo != null){
                        if (appInfo.getRequired().equals("y")){//判断是否强制更新
                            updateIntent = new Intent(UpdataServer.this, MandatoryUpgradeActivity.class);
                        }else {
                            updateIntent = new Intent(UpdataServer.this, AboutNorlafenActivity.class);
                        }
                    }
                    updateIntent.putExtra("JsonAppUpdateInfo",appInfo);

                    updatePendingIntent = PendingIntent.getActivity(UpdataServer.this, 0, updateIntent, 0);
                    builder.setContentIntent(updatePendingIntent);
                    builder.setContentText(getString(R.string.settingAppDownFailed));
                    updateNotification = builder.build();
                    updateNotification.flags = Notification.FLAG_AUTO_CANCEL;//设置可以点击
                    updateNotification.defaults = Notification.DEFAULT_SOUND;//设置为默认的声音

                    //发出系统消息
                    updateNotificationManager.notify(NOTIFICATION_FLAG, updateNotification);
                    break;
                default:
                    UpdataServer.this.stopService(updateIntent);
            }
            // Every message, whether success or failure, ends the service.
            UpdataServer.this.stopSelf();
            return true;
        }
    });

    /**下载httpUrl的文件到saveFile，返回已下载的字节数**/
    public long downloadUpdateFile(String httpUrl, File saveFile) throws Exception {
        // Throws on a 404, on connection or read errors and on timeouts. The target file is opened
        // in overwrite mode, and the connection and both streams are closed in finally whatever
        // the outcome.
        int downloadCount = 0;
        long totalSize = 0;
        int updateTotalSize = 0;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection con = null;
        try {
            URL url = new URL(httpUrl);
            LogUtil.i("http", "WEB_IP: "+ httpUrl);
            con = (HttpURLConnection) url.openConnection();
            // Asking for an uncompressed body keeps Content-Length equal to the bytes actually
            // read, which the percentage depends on.
            con.setRequestProperty("Accept-Encoding", "identity");
            con.setConnectTimeout(10000);
            con.setReadTimeout(20000);
            // This is -1 when the server sends no length; progress updates are then skipped and
            // only the byte count grows.
            updateTotalSize = con.getContentLength();
            LogUtil.i("http" + con.getContentType(), "updateTotalSize: "+ updateTotalSize);
            // Only 404 is rejected here; other error statuses make getInputStream throw.
            if (con.getResponseCode() == 404) throw new Exception(
                    "fail!");
            is = con.getInputStream();
            fos = new FileOutputStream(saveFile, false);
            byte buffer[] = new byte[4096];
            int readSize = 0;
            while ((readSize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readSize);
                totalSize += readSize;
                if (updateTotalSize <= 0) continue;
                // Throttles notification updates. downloadCount rises by 3 with each update, and
                // an update is skipped while percent - 10 <= downloadCount. The first chunk always
                // updates, taking the count from 0 to 3. With a 1,000,000-byte file, 140,000 bytes
                // gives 14 - 10 = 4 > 3, so that chunk updates and the count becomes 6; the next
                // update waits for 17%. Because totalSize is a long, totalSize*100 cannot
                // overflow.
                if ((int) ((totalSize*100/updateTotalSize) -10) <= downloadCount && downloadCount !=0) continue;
                downloadCount += 3;
                int progressPrecent = (int) (totalSize * 100 / updateTotalSize);
                LogUtil.i("http", "totalSize: "+ totalSize);
                showDownLoadProgress(progressPrecent,totalSize,updateTotalSize);
            }
        } finally {
            if (con != null)
                con.disconnect();
            if (is != null)
                is.close();
            if (fos != null)
                fos.close();// 关闭写入流
        }
        // This can be below Content-Length if the stream ends early; the caller treats any
        // positive value as success.
        return totalSize;
    }

    /**
     * Runs on the download thread. Each call rebuilds the custom layout with the percent text and
     * a progress bar whose maximum is the byte length.
     */
    private void showDownLoadProgress(final int percent, long totalSize, int updateTotalSize){
        //更新状态栏上的下载进度信息
        RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.item_download_notice);
        contentView.setImageViewResource(R.id.download_image, R.mipmap.icon);
        contentView.setTextViewText(R.id.download_text, getString(R.string.settingAppDown) + percent +"%");
        updateNotification.contentView = contentView;
        // The RemoteViews object is already attached to the notification, so this progress setting
        // still reaches the notify call below.
        contentView.setProgressBar(R.id.download_progress_horizontal, updateTotalSize, (int) totalSize, false);
        updateNotificationManager.notify(NOTIFICATION_FLAG, updateNotification);
    }
}
