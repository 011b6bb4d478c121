/*
 * Scans the app's own directory for cache files, shows progress and totals, then starts a cleaning
 * thread and closes itself after a summary. A background ScanTask and a shared CacheCleaner report
 * through one listener, which posts messages to CacheHandler. Only the handler changes views after
 * start-up and sends most UDP reports to clients. Message codes chain the screens: scan progress
 * (0), scan-end timing (5, 6), size refresh (8), result report (9) and closing (7). cacheSize is
 * the space freed by the system cache clear in onCreate; totalSize starts from it and adds every
 * cached file found.
 */
package com.pelnenia.remotecontrol.server.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnenia.remotecontrol.server.R;

import java.io.File;
import java.util.LinkedList;

import protocol.Packet;

import app.udp.UdpManager;

import x1.BackgroundTask;

import util.AppFileUtils;
import util.NetworkUtils;

import y1.CacheCleaner;

public class CleanCacheActivity extends Activity implements View.OnClickListener {
    public RelativeLayout scanCacheLayout;//扫描缓存界面布局
    public RelativeLayout cacheCountLayout; //扫描缓存后界面布局
    public RelativeLayout cleanCacheLayout;//清理缓存后界面布局
    public Button messageButton;
    public ImageView scanCompleteView;//扫描完成安卓机器人	
    public ImageView scanWaitView;//扫描时安卓机器人
    public ImageView cleanWaitView;//清理时安卓机器人
    public TextView sizeText;//扫描出的文件大小
    public TextView fileCountText;//扫描到的缓存文件个数
    public Animation rotateAnimation;//旋转动画
    /**
     * Raw LinkedList of files found by the scan. Its size is shown as the file count, and together
     * with totalSize it decides whether there is anything to clean.
     */
    public final LinkedList fileList = new LinkedList();//文件表
    public CacheCleaner cleaner;
    public ScanTask scanTask = null;//扫描任务
    public CacheHandler handler;
    /**
     * Running total that starts at cacheSize in onCreate and grows with each onFileCached call.
     */
    public long totalSize;//扫描出文件大小
    /**
     * Space freed by clearing the system cache; it is clamped so it is never negative, and 0 means
     * nothing was freed.
     */
    public long cacheSize;//缓存文件大小
    public TextView cleanedText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cleaner = new CacheCleaner();
        // listener is a field initializer, so it is already set here. The cleaner shares it, so
        // scan files and progress stages all reach the same handler.
        cleaner.listener = listener;
        handler = new CacheHandler(this);
        setContentView(R.layout.activity_clean_cache);
        //扫描缓存布局
        scanCacheLayout = (RelativeLayout) findViewById(R.id.scan_cache_layout);
        //扫描缓存文件个数布局
        cacheCountLayout = (RelativeLayout) findViewById(R.id.cachefile_count_layout);
        //清缓存后完成反馈
        scanCompleteView = (ImageView) findViewById(R.id.scan_complete);
        scanWaitView = (ImageView) findViewById(R.id.scan_wait);
        rotateAnimation = AnimationUtils.loadAnimation(CleanCacheActivity.this,

                R.anim.cache_rotate_anim);

        sizeText = (TextView) findViewById(R.id.percent);
        fileCountText = (TextView) findViewById(R.id.file_count);
        messageButton = (Button) findViewById(R.id.message_bt);

        messageButton.setOnClickListener(this);

        // Tag 0 makes onClick ignore this button, because onClick acts only on tag 1.
        messageButton.setTag(0);
        cleanedText = (TextView) findViewById(R.id.cleaned);
        cleanedText.setVisibility(View.GONE);
        //清缓存文件个数布局
        cleanCacheLayout = (RelativeLayout) findViewById(R.id.clean_cache_layout);
        cleanWaitView = (ImageView) findViewById(R.id.clean_wait);
        //先扫缓存
        long size = NetworkUtils.getFreeSpace(CleanCacheActivity.this);
        NetworkUtils.clearCache(CleanCacheActivity.this);
        cacheSize = NetworkUtils.getFreeSpace(CleanCacheActivity.this) - size;
        if (cacheSize <= 0) {
            cacheSize = 0;
        }
        //发送缓存
        UdpManager udpManager = UdpManager.getInstance();
        // The freed amount goes to clients only while the UDP manager is running, sent as command
        // 2134 with the size narrowed to int.
        if (udpManager.running) {
            Packet report = Packet.obtain();
            report.command = 2134;
            report.value = (int) cacheSize;
            udpManager.sendToClients(report);
        }
        // totalSize starts from the freed cache, so the size text includes it before any file is
        // found.
        totalSize = totalSize + cacheSize;
        sizeText.setText(CacheCleaner.formatSize(totalSize));
        fileList.clear();
        scanTask = new ScanTask();
        // The scan starts at once; onPause cancels it if the activity leaves before it finishes.
        scanTask.start(new Void[0]);

    }


    /**
     * Applies the UI changes and reports for the scan and clean steps. It reaches the activity
     * through reference and drops a message when that returns null, so delayed messages that
     * arrive after the activity is gone do nothing.
     */
    public static final class CacheHandler extends f1.WeakHandler<CleanCacheActivity> {

        public CacheHandler(CleanCacheActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CleanCacheActivity activity = reference.get();
            if (null == activity)
                return;
            switch (msg.what) {
                case 0://扫描文件时更新UI
                    // arg1 carries the stage passed to onScanProgress, which arrives 2 seconds
                    // late because the listener posts it delayed.
                    int stage = msg.arg1;
                    switch (stage) {
                        case 0:

                            // When the system cache clear freed nothing, stage 0 shows the
                            // no-cache text, reports the result at once and closes after 3
                            // seconds.
                            if (0 == activity.cacheSize) {
                                activity.messageButton.setText(R.string.cache_clean_no_cache);
                                sendEmptyMessageDelayed(7, 3000);
                                sendEmptyMessage(9);
                            } else {
                                //清缓存文件界面更新UI
                                if (null != activity.cleanCacheLayout && null != activity.scanCompleteView
                                        && null != activity.messageButton
                                        && null != activity.cleanedText) {
                                    activity.cleanCacheLayout.setVisibility(View.GONE);
                                    activity.scanCompleteView.setVisibility(View.VISIBLE);
                                    // The summary gets two sizes: scanned files (totalSize minus
                                    // cacheSize) and freed cache. Example: totalSize 1,500 and
                                    // cacheSize 500 give 1,000 and 500.
                                    String strTemp = String.format(
                                            activity.getString(R.string.cache_clean_cache_size),
                                            CacheCleaner.formatSize(activity.totalSize - activity.cacheSize),
                                            CacheCleaner.
                                                    formatSize(activity.cacheSize));
                                    activity.messageButton.setVisibility(View.GONE);
                                    activity.cleanedText.setVisibility(View.VISIBLE);
                                    activity.cleanedText.setText(strTemp);
                                    // Closes after 2.5 seconds and tells clients with command
                                    // 2132.
                                    sendEmptyMessageDelayed(7, 2500);
                                    UdpManager.getInstance().sendCommand(2132);
                                }
                            }

                            break;
                        // Stage 3 shows the same summary as stage 0, without the zero-cache check.
                        case 3:
                            if (null != activity.cleanCacheLayout && null != activity.scanCompleteView
                                    && null != activity.messageButton
                                    && null != activity.cleanedText) {
                                activity.cleanCacheLayout.setVisibility(View.GONE);
                                activity.scanCompleteView.setVisibility(View.VISIBLE);
                                String strTemp = String.format(
                                        activity.getString(R.string.cache_clean_cache_size),
                                        CacheCleaner.formatSize(activity.totalSize - activity.cacheSize),
                                        CacheCleaner.
                                                formatSize(activity.cacheSize));
                                activity.messageButton.setVisibility(View.GONE);
                                activity.cleanedText.setVisibility(View.VISIBLE);
                                activity.cleanedText.setText(strTemp);
                                sendEmptyMessageDelayed(7, 2500);
                                UdpManager.getInstance().sendCommand(2132);
                            }
                            break;
                        case 2:
                            // Stage 2 marks the end of the scan: message 6 is queued with no
                            // delay, and totalSize is reported as command 2131, narrowed to int
                            // through a float.
                            sendEmptyMessageDelayed(6, 0);
                            UdpManager udpManager = UdpManager.getInstance();
                            float size = activity.totalSize;
                            if (udpManager.running) {
                                Packet report = Packet.obtain();
                                report.command = 2131;
                                report.value = (int) size;
                                udpManager.sendToClients(report);
                            }
                            break;
                        default://1
                            break;
                    }
                    break;
                case 5://扫描动画结束
                    if (null != activity.scanWaitView)
                        activity.scanWaitView.clearAnimation();
                    //计时
                    sendEmptyMessageDelayed(6, 4000);
                    break;
                case 6://超时后更新UI
                    if (null != activity.scanCacheLayout)
                        activity.scanCacheLayout.setVisibility(View.GONE);
                    if (null != activity.cacheCountLayout && null != activity.messageButton) {
                        activity.scanCompleteView.setVisibility(View.GONE);
                        activity.cacheCountLayout.setVisibility(View.VISIBLE);
                        activity.fileCountText.
                                setText(String.valueOf(activity.fileList.size()));
                        // There is nothing to clean only when no file was listed and totalSize,
                        // which includes the freed cache, is 0; in that case the activity closes
                        // after 3 seconds.
                        if (0 == activity.fileList.size() && 0 == activity.totalSize) {

                            activity.messageButton.setText(R.string.cache_clean_no_cache);
                            sendEmptyMessageDelayed(7, 3000);
                            sendEmptyMessage(9);

                        } else {
                            if (null == activity.cleaner) {
                                return;
                            }
                            if (null != activity.cleanCacheLayout && null != activity.cleanWaitView
                                    && null != activity.rotateAnimation) {
                                activity.cacheCountLayout.setVisibility(View.GONE);
                                activity.cleanCacheLayout.setVisibility(View.VISIBLE);
                                activity.messageButton.setText(R.string.cache_clean_process);
                                activity.cleanCacheLayout.setTag(2);
                                // The button is made unclickable while cleaning runs.
                                activity.messageButton.setClickable(false);
                                activity.cleanWaitView.startAnimation(activity.rotateAnimation);
                            }
                            //打开清缓存线程
                            if (!activity.cleaner.cleanThread.isAlive()) {
                                activity.cleaner.cleanThread.start();
                            }
                        }
                    }
                    break;
                case 7://关闭Activity
                    activity.finish();
                    break;
                case 8://UI更新
                    if (null != activity.sizeText)
                        activity.sizeText.setText(CacheCleaner.formatSize(activity.totalSize));
                    break;
                case 9://上报结果
                    // Falls through to default, which does nothing more.
                    UdpManager.getInstance().sendCommand(2135);
                default:
                    break;
            }
        }
    }

    /**
     * Callbacks from the scan. Progress is posted to the handler 2 seconds late, and each cached
     * file adds its size before asking the handler to refresh the text.
     */
    public ScanListener listener = new ScanListener() {
        @Override
        public void onScanProgress(int stage) {
            Message message = Message.obtain();
            message.what = 0;
            message.arg1 = stage;
            handler.sendMessageDelayed(message, 2000);
        }

        @Override
        public void onFileCached(File file, long size) {
            // totalSize is updated here, outside the handler; message 8 then shows the new total.
            totalSize = totalSize + size;
            if (null != fileList)
                fileList.add(file);
            Message message = Message.obtain();
            message.what = 8;
            handler.sendMessage(message);
            //发送文件大小及名称
            UdpManager udpManager = UdpManager.getInstance();
            // The size and absolute path of each file are sent to clients as soon as it is found.
            udpManager.sendValueAndText(size, file.getAbsolutePath());
        }

    };

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels an unfinished scan. Handler messages already queued are left
        // in place.
        if (null != scanTask) {
            if (scanTask.getStatus() != AsyncTask.Status.FINISHED) {
                scanTask.cancel(true);
            }
        }

    }

    /**
     * 缓存文件回调类
     */
    public interface ScanListener {
        public void onScanProgress(int stage);

        public void onFileCached(File file, long size);

    }

    @Override
    public void onClick(View v) {
        int buttonType = -1;
        try {
            // A view whose tag is missing or not numeric leaves buttonType at -1 and is ignored.
            buttonType = Integer.parseInt(v.getTag().toString());
        } catch (Exception e) {
        }
        switch (buttonType) {
            // Tag 1 starts cleaning the same way message 6 does.
            case 1:
                if (null == cleaner) {
                    return;
                }
                if (null != cleanCacheLayout && null != cleanWaitView
                        && null != rotateAnimation) {
                    cacheCountLayout.setVisibility(View.GONE);
                    cleanCacheLayout.setVisibility(View.VISIBLE);
                    messageButton.setText(R.string.cache_clean_process);
                    cleanCacheLayout.setTag(2);
                    messageButton.setClickable(false);
                    cleanWaitView.startAnimation(rotateAnimation);
                }
                //打开清缓存线程
                if (!cleaner.cleanThread.isAlive()) {
                    cleaner.cleanThread.start();
                }
                break;
            default:
                break;
        }

    }

    /**
     * As an inner class, the task reads the activity's views and cleaner directly.
     */
    @SuppressLint("StaticFieldLeak")
    public final class ScanTask extends BackgroundTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts the rotating scan animation and shows the scan layout before the background
            // work begins.
            if (null != rotateAnimation) {
                if (null != scanWaitView)
                    scanWaitView.startAnimation(rotateAnimation);
            }
            if (null != scanCacheLayout) {
                scanCacheLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Integer doInBackground(Void... unused) {
            // Empties the cleaner's lists so each scan starts fresh, then scans from the app
            // directory. The scan is bracketed by stages 1 and 2, and stage 2 leads to the count
            // screen.
            CacheCleaner scanner = cleaner;
            scanner.cacheFiles.clear();
            scanner.scannedFiles.clear();
            File root = AppFileUtils.getAppDir(CleanCacheActivity.this, "", "");
            if (null != scanner.listener) {
                scanner.listener.onScanProgress(1);
            }
            scanner.scan(root, 0);
            if (null != scanner.listener) {
                scanner.listener.onScanProgress(2);
            }
            // The returned 0 carries no information.
            return 0;
        }
    }
}
