/*
 * Downloads an update package, either a full APK or a patch, shows its progress in a custom
 * notification, and then installs it or rebuilds a full APK from the patch. download() stores the
 * target path and version in shared fields, builds the notification and asks CommonApi for the
 * file. onResult passes the response to saveResponseToFile, which copies it to disk on the thread
 * pool and reports progress, completion or failure as handler messages. The handler turns these
 * into notification updates, installation, the patch merge in generateNewApk and a retry dialog.
 * download() must run before any message arrives, because the handler reads the notification and
 * downloadPath that it sets.
 */
package com.valteza.student.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.base.ResponseCallback;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.UpdateEntity;
import com.valteza.student.request.CommonApi;

import ha.excited.BigNews;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

public class ApkDownloader implements ResponseCallback {
    //当前Apk数据
    private UpdateEntity updateInfo;
    //上下文
    private Context context;
    //网络访问接口
    private CommonApi netClient;
    //线程池
    private ExecutorService executor;
    // The path of the downloaded file (apk or patch)
    private String downloadPath;
    // New target version
    private String targetVersion;
    // Notification
    private Notification notification;
    /**
     * Notification id 0 holds the running progress notification and id 1 the completion
     * notification.
     */
    private NotificationManager notificationManager;

    // Loading dialog
    private ProgressDialog progressDialog;

    /**
     * Codes sent from worker threads to the handler below; they only need to differ from each
     * other.
     */
    private final static int MSG_PROGRESS = 1;
    private final static int MSG_COMPLETE = 2;
    private final static int MSG_FAILED = 3;
    /**
     * The merge reports through its own three codes; MSG_PATCH_START leads to no action in the
     * handler.
     */
    private final static int MSG_PATCH_START = 17;
    private final static int MSG_PATCH_DONE = 34;
    private final static int MSG_PATCH_FAILED = 51;
    //下载与合并进度的消息处理
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs this object,
        // so ApkDownloader must be created on a thread with a Looper, normally the main thread;
        // every case below then runs there.
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // The file comes from the current downloadPath field, not from msg.obj, so a retry
                // that replaces downloadPath also changes which file later messages act on.
                File apkFile = new File(downloadPath);
                Intent apkIntent = buildInstallIntent(apkFile);
                switch (msg.what) {
                    //检测下载进度
                    case MSG_PROGRESS:
                        // Progress updates always reuse id 0, so each one replaces the last.
                        updateNotification(0, msg.arg1, apkIntent);
                        break;
                    //下载完成，开始安装
                    case MSG_COMPLETE:
                        // Cancel the progress notification
                        notificationManager.cancel(0);
                        // Auto cancel
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        // "下载完成" means download complete; the same notification object, now
                        // auto-cancelling, is posted again as id 1 at 100%.
                        notification.tickerText = "下载完成";

                        updateNotification(1, 100, apkIntent);

                        MyApplication.getInstance().setDownLoading(false);
                        // The file suffix picks the path: an .apk is installed straight away, a
                        // .patch first has to be merged into a full APK.
                        if (apkFile.getName().endsWith("apk")) {
                            UpdateHelper.installApk(apkFile, context);
                        } else if (apkFile.getName().endsWith("patch")) {
                            AnalyticsEvents.trackPatchEventDownloadPatch(context);

                            progressDialog = DialogUtils.createProgressDialog(context, "正在生成新的安装包，大约需要1分钟，请耐心等候...", true);
                            progressDialog.show();
                            // The merge runs on its own thread; the dialog stays up until
                            // MSG_PATCH_DONE or MSG_PATCH_FAILED dismisses it.
                            generateNewApk(context, downloadPath);
                        }
                        // The completion notification under id 1 is cancelled again once
                        // installation or merging has been started.
                        notificationManager.cancel(1);
                        break;
                    // 下载失败
                    case MSG_FAILED:
                        Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();

                        // Only patch downloads record a failure event.
                        if (!apkFile.getName().endsWith("apk") && apkFile.getName().endsWith("patch")) {
                            AnalyticsEvents.trackPatchEventDownloadPatchFailed(context);
                        }
                        // Removes the progress notification; the worker already cleared the
                        // downloading flag before it sent this message.
                        notificationManager.cancel(0);
                        break;

                    case MSG_PATCH_START:
                        // No action is taken when the merge starts.
                        break;
                    case MSG_PATCH_DONE:
                        AnalyticsEvents.trackPatchEventMergeApkSuccess(context);

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case MSG_PATCH_FAILED:
                        // studentId stays empty if the student lookup throws, so the failure is
                        // still tracked.
                        String studentId = "";
                        try {
                            studentId = String.valueOf(MyApplication.getInstance().getStudent().getStudentID());
                        } catch (Exception e) {
                        }

                        // Device serial, OS release and model are joined with semicolons into a
                        // single string.
                        AnalyticsEvents.trackPatchEventMergeApkFailed(context, studentId, Build.SERIAL + ";" + Build.VERSION.RELEASE + ";" + Build.MODEL);

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Offers a retry; the callbacks below either fetch the patch again or
                        // switch to the full APK.
                        DialogUtils.showCommonAlertDialog(context,
                                "", "抱歉，生成新安装包失败了",
                                "重新下载", "下载完整安装包", "",
                                true, new DialogUtils.PopupButtonCallback() {
                                    @Override
                                    public void onCancel3() {
                                        // 下载完整的包
                                        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getDownloadUrl())) {
                                            downloadPath = AppConfig.VERSION_DIR + "/VDoctor_Student_" + updateInfo.getVersion() + ".apk";
                                            File downloadFile = new File(downloadPath);
                                            download(updateInfo.getDownloadUrl(), downloadPath, downloadFile.getName(), targetVersion);
                                        }
                                    }

                                    @Override
                                    public void onCommit(Bundle param) {
                                        // 重新下载补丁包
                                        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getPatchUrl())) {
                                            AnalyticsEvents.trackPatchCkDownloadPatch(context);
                                            File downloadFile = new File(downloadPath);
                                            download(updateInfo.getPatchUrl(), downloadPath, downloadFile.getName(), targetVersion);
                                        }
                                    }

                                    @Override
                                    public void onOther() {

                                    }
                                });
                        break;
                }
            }
        }
    };
    /**
     * Used when onResult gets no response; it only shows a toast and sends no MSG_FAILED.
     */
    private Runnable downloadFailedToast = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
        }
    };

    private Intent buildInstallIntent(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.valteza.student.fileProvider", apk);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        return intent;
    }

    public ApkDownloader(Context context, UpdateEntity updateInfo) {
        this.updateInfo = updateInfo;
        this.context = context;

        // Cancelling ids 0 and 1 clears notifications left behind by an earlier instance.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        notificationManager.cancel(1);

        // A fixed pool of five threads on which saveResponseToFile copies response bodies to disk.
        this.executor = Executors.newFixedThreadPool(5);
        netClient = new CommonApi();
    }

    /**
     * Runs on the pool; exactly one of MSG_COMPLETE or MSG_FAILED is sent at the end.
     */
    private void saveResponseToFile(final Response response) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                BufferedInputStream bufferInputStream = null;
                FileOutputStream fos = null;
                BufferedOutputStream bos = null;
                File downloadFile = null;
                try {
                    inputStream = response.body().byteStream();
                    // The length from the response is the denominator for every percentage below.
                    long fileSize = response.body().contentLength();
                    if (inputStream != null) {
                        File dirFile = new File(AppConfig.VERSION_DIR);
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        downloadFile = new File(downloadPath);
                        // The size is recorded only for full APKs, passed to SettingsStore with
                        // the file name.
                        if (downloadPath.endsWith("apk")) {
                            SettingsStore.saveVersionLong(context, downloadFile.getName(), fileSize);
                        }
                        // Any earlier file at the path is replaced, not appended to.
                        if (downloadFile.exists()) {
                            downloadFile.delete();
                        }
                        downloadFile.createNewFile();
                        bufferInputStream = new BufferedInputStream(inputStream);

                        fos = new FileOutputStream(downloadFile);
                        bos = new BufferedOutputStream(fos);
                        byte[] buffer = new byte[10240];
                        int length = -1;
                        int oldProgress = 0;
                        long downFileSize = 0;
                        double value = 0;
                        while ((length = bufferInputStream.read(buffer)) != -1) {
                            bos.write(buffer, 0, length);
                            downFileSize = downFileSize + length;
                            value = ((double) downFileSize) / ((double) fileSize);
                            int progress = (int) (value * 100);
                            // A message goes out only when the whole percentage rises by at least
                            // one; with fileSize 2,000,000, after 20,480 bytes value is 0.01024,
                            // progress becomes 1 and one MSG_PROGRESS is sent, so a download sends
                            // about a hundred at most.
                            if (progress - oldProgress >= 1) {
                                //通知进度更新
                                Message msg = Message.obtain();
                                msg.what = MSG_PROGRESS;
                                msg.arg1 = progress;
                                handler.sendMessage(msg);

                                //更新旧进度
                                oldProgress = progress;
                            }
                        }
                        bos.flush();
                        bos.close();
                        fos.flush();
                        fos.close();
                        inputStream.close();
                        bufferInputStream.close();
                    }
                    //通知下载完成
                    Message msg = Message.obtain();
                    msg.what = MSG_COMPLETE;
                    msg.obj = downloadPath;
                    handler.sendMessage(msg);
                    return;
                } catch (Exception e) {
                    // Any exception clears the downloading flag and removes the partial file, then
                    // falls through to MSG_FAILED.
                    MyApplication.getInstance().setDownLoading(false);
                    Log.i("Leo", getClass().getSimpleName() + "_error_2:" + e.toString());
                    if (downloadFile != null && downloadFile.exists()) {
                        downloadFile.delete();
                    }
                }
                Message msg = handler.obtainMessage();
                msg.what = MSG_FAILED;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Needs the notification built by download(). Below 100 the text is "已下载" plus the percent,
     * for example "已下载42%" at 42, meaning 42% downloaded; tapping the notification fires apkIntent
     * through a PendingIntent with request code 0.
     */
    private void updateNotification(int id, int progress, Intent apkIntent) {
        String content = progress == 100 ? "下载已完成" : "已下载" + progress + "%";
        notification.contentView.setProgressBar(R.id.download_notification_probar, 100, progress, false);
        notification.contentView.setTextViewText(R.id.download_notification_content, content);

        PendingIntent pending = PendingIntent.getActivity(context, 0, apkIntent, 0);
        notification.contentIntent = pending;
        notificationManager.notify(id, notification);
    }

    @Override
    public void onResult(Object... obj) {
        // The casts expect the request code first and the Response second.
        int requestCode = (int) obj[0];
        Response response = (Response) obj[1];
        // 1025: 文件下载请求
        if (requestCode == 1025) {
            if (response != null) {
                // Saved response to local disk
                saveResponseToFile(response);
            } else {
                // The toast is posted to the handler so it shows on the handler's thread.
                handler.post(downloadFailedToast);
            }
        }
    }

    /**
     * The fields are set first because the worker thread and the handler read them later; fileName
     * is used only as the channel name and in the ticker.
     */
    public void download(String downloadUrl, String downloadPath, String fileName, String targetVersion) {
        try {
            MyApplication.getInstance().setDownLoading(true);
            this.downloadPath = downloadPath;
            this.targetVersion = targetVersion;

            // API 26 and above require a channel; the channel id is fixed, so each call creates or
            // updates that one channel, and its name becomes the latest file name.
            if (Build.VERSION.SDK_INT >= 26) {
                String channelId = "my_channel_01";
                CharSequence channelName = fileName;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                Log.i("DBC", "noti channel:" + notificationChannel.toString());
                notificationManager.createNotificationChannel(notificationChannel);

                notification = new Notification.Builder(context)
                        .setChannelId(channelId)
                        .setCustomContentView(new RemoteViews(context.getPackageName(), R.layout.download_notification_layout))
                        .setDefaults(Notification.DEFAULT_LIGHTS).setWhen(System.currentTimeMillis())
                        .setTicker("开始下载" + fileName).setSmallIcon(android.R.drawable.stat_sys_download).build();
            } else {
                // Below API 26 NotificationCompat is used and the channel id has no effect.
                notification = new NotificationCompat.Builder(context)
                        .setChannelId("my_channel_01")
                        .setCustomContentView(new RemoteViews(context.getPackageName(), R.layout.download_notification_layout))
                        .setDefaults(Notification.DEFAULT_LIGHTS).setWhen(System.currentTimeMillis())
                        .setTicker("开始下载" + fileName).setSmallIcon(android.R.drawable.stat_sys_download).build();
            }
            Intent apkIntent = buildInstallIntent(new File(downloadPath));
            // Shows 0% under id 0 before the request is sent.
            updateNotification(0, 0, apkIntent);

            // Request code 1025 lets onResult recognise the reply as this download.
            netClient.downloadFile(downloadUrl, this, 1025);
        } catch (Exception e) {
            // Setup and request errors are only logged; no handler message is sent.
            Log.i("Leo", getClass().getSimpleName() + "_error_1" + e.toString());
        }
    }

    /**
     * Merges on a new thread and reports back through handler messages; the result is written to
     * an .apk named from targetVersion, which download() stored.
     */
    public void generateNewApk(final Context context, final String patchPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message doneMessage = Message.obtain();
                doneMessage.what = MSG_PATCH_START;
                doneMessage.obj = context;
                handler.sendMessage(doneMessage);

                // The running app's installed APK is the base that the patch is applied to.
                String oldApkPath = context.getApplicationContext().getPackageResourcePath();
                String newApkPath = AppConfig.VERSION_DIR + "/VDoctor_Student_" + targetVersion + ".apk";
                // BigNews.make is given the base path, the output path and the patch path; its
                // boolean result picks the message sent.
                boolean success = BigNews.make(oldApkPath, newApkPath, patchPath);
                if (success) {
                    Message successMessage = Message.obtain();
                    successMessage.what = MSG_PATCH_DONE;
                    successMessage.obj = context;
                    handler.sendMessage(successMessage);

                    File apkFile = new File(newApkPath);
                    // Posted after MSG_PATCH_DONE on the same handler, so the dialog is dismissed
                    // before installation starts.
                    handler.post(() -> UpdateHelper.installApk(apkFile, context));
                } else {
                    Message failedMessage = Message.obtain();
                    failedMessage.what = MSG_PATCH_FAILED;
                    failedMessage.obj = context;
                    handler.sendMessage(failedMessage);
                }
            }
        }).start();
    }
}
