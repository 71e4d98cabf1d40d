/*
 * Shows the locally stored videos as a list, lets the user select items and delete them, and opens
 * a play screen when a local broadcast asks to play one. Loading goes through refreshVideo, which
 * shows the loading panel and posts a query to a single background HandlerThread. finishRefresh
 * then hands the result to the adapter on the UI thread and resets selection through clearVideo.
 * The shared localVideoInfoEntries list carries the selection flags that chooseVideo sets and
 * deleteVideoAndImage later reads. onCreateView must run before any reload, because it creates the
 * views, receiver and worker thread, and onDestroyView tears them down again; each resume also
 * starts a background copy of a bundled example video until a shared-preferences flag records it.
 */
package com.brinovio.eapilpanorama.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.EPLocalVideoAdapter;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoDao;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoEntry;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.BrinovioLocalMeidaUtils;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.ShareDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.zalmetro.SimplePlayer;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EPLocalVideoFragment extends Fragment {

    private RecyclerView list_video;
    private EPLocalVideoAdapter adapter = null;
    private View view;
    private RelativeLayout lr_local_del;
    private CheckBox checkChoose;
    /**
     * Replaced wholesale by each background query, then read and mutated on the UI thread;
     * deleteCount and the selection loops all work on the entries in this list.
     */
    private List<LocalVideoInfoEntry> localVideoInfoEntries = new ArrayList<LocalVideoInfoEntry>();
    /**
     * Confirmation dialog for deletion, kept as a field so onDestroyView can dismiss it if it is
     * still showing.
     */
    private ShareDialog appleDialog;
    private AVLoadingIndicatorView loadingIndicatorView;
    /**
     * eprTxShow is the empty-list message; local_loading_lr is shown both while a load runs and
     * when the result is empty.
     */
    private RelativeLayout eprTxShow, local_loading_lr;
    IntentFilter intentFilter;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Kept so onDestroyView unregisters the same instance that onCreateView registered.
     */
    private BroadcastReceiver receiver;
    private Handler handler;
    /**
     * Single worker thread for media queries, so posted queries run one after another in order;
     * created in onCreateView and quit in onDestroyView.
     */
    private HandlerThread handlerThread;
    // 正在刷新
    private boolean isRefresh = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads when the page becomes visible only if the media utility has flagged a change,
        // which avoids a full query on each swipe. Before the view exists, onResume reloads.
        if (isVisibleToUser && view != null) {
            if (BrinovioLocalMeidaUtils.getInstance().isShouldRefresh()) {
                this.refreshVideo(true);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Asks the media scanner to index the image cache and recording output directories; the
        // completion callback does nothing, so the reload below does not wait for the scan.
        MediaScannerConnection.scanFile(EPApplication.getInstance(), new String[]{EPApplication.getInstance().getImageCacheDir(), EPApplication.getInstance().getRecordFileDirOut()}, new String[]{"application/octet-stream"}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
        // Runs on its own thread and may request a second refresh when it finishes; if the refresh
        // started on the next line is still in flight then, that request is dropped by the
        // isRefresh guard.
        copyBrinovioExampleVideo();
        refreshVideo(true);
        super.onResume();
    }

    @Override
    public void onDestroyView() {

        if (appleDialog != null && appleDialog.isShowing()) {
            appleDialog.dismiss();
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
        // Quitting the looper discards a query that was posted but not yet run, which is why
        // onCreateView clears isRefresh for the next view.
        unInitHandlerThread();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ep_activity_local_list, container, false);
        intentFilter = new IntentFilter();
        intentFilter.addAction("play_local_video");
        intentFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        intentFilter.addAction("EP_MESSAGE_NEW_LOADED");
         localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        receiver = new DeviceBroadcastReceiver();
        // Registration is local to the process, so only broadcasts sent through
        // LocalBroadcastManager inside this app reach the receiver.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        // Must come before any refresh, because refreshVideo posts its query only when handler is
        // non-null.
        initHandlerThread();
        // A refresh dropped with the last view's worker thread must not block this view's.
        isRefresh = false;
        initVideos();
        return view;
    }

    //存储是否拷贝了示例文件到SD卡中的方法
    public static void setExampleVideoCopyed(boolean copyed) {
        // commit writes to disk before returning; the only caller shown runs on the copy worker
        // thread, not the UI thread.
        SharedPreferences mSharePreferences = EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharePreferences.edit();
        editor.putBoolean("EXAMPLE_VIDEO_COPYED", copyed);
        editor.commit();
    }

    /**
     * Returns false when the flag was never written, so the first resume with storage permissions
     * attempts the copy.
     */
    public static boolean isExampleVideoCopyed() {
        boolean copyed = false;
        SharedPreferences mSharePreferences = EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED", Context.MODE_PRIVATE);
        if (mSharePreferences != null) {
            copyed = mSharePreferences.getBoolean("EXAMPLE_VIDEO_COPYED", false);
        }
        return copyed;
    }

    private void copyBrinovioExampleVideo() {

        // A new thread starts on every resume, but once the flag is set its body does nothing
        // beyond the checks.
        Thread copyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both storage permissions are checked on each run; without them nothing is copied
                // and the flag stays unset, so a later resume tries again.
                if (getActivity() != null
                        && EPCommonMethod.selfPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, getActivity())
                        && EPCommonMethod.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity())) {
                    if (!isExampleVideoCopyed()) {
                        // The example is placed in the recording output directory under the same
                        // name as the asset it is copied from.
                        String filepath = EPApplication.getInstance().getRecordFileDirOut() + "example.mp4";
                        boolean copyed = true;
                        File file = new File(filepath);
                        // An existing file counts as copied, so it is registered without being
                        // overwritten.
                        if (!file.exists()) {
                            copyed = copyDBToSD(getContext(), "example.mp4", filepath);
                        }
                        // The lookup by gid example keeps a second media record from being added
                        // when one already exists.
                        if (copyed && BrinovioLocalMeidaUtils.getInstance().getLocalMediaByGid("example") == null) {
                            BrinovioLocalMeidaUtils.getInstance().addLocalMedia(filepath, System.currentTimeMillis(), true, "example", false);
                        }
                        setExampleVideoCopyed(true);
                        // The refresh changes view visibility, so it is sent to the UI thread; a
                        // non-null adapter shows that the views have been bound.
                        if (getActivity() != null && adapter != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshVideo(true);
                                }
                            });
                        }
                    }
                }
            }
        });
        copyThread.start();
    }

    /**
     * 从assets目录中复制单个文件到目标路径，失败时删除目标文件
     *
     * @param context      Context
     * @param filenameFrom String  assets中的文件名
     * @param filePathTo   String  目标文件路径
     * @return 是否复制成功
     */
    public static boolean copyDBToSD(Context context, String filenameFrom, String filePathTo) {
        // 使用InputStream取得文件
        // 将资源文件写入
        FileOutputStream fos = null;
        InputStream inputStream = null;
        boolean successed = false;
        File file = new File(filePathTo);

        AssetManager am = context.getAssets();
        try {
            inputStream = am.open(filenameFrom);
            fos = new FileOutputStream(file);
            // Copies in 1024-byte chunks and writes only len bytes each time, since the last read
            // can be short; for example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);

            }
            // successed is set only after the output closes without error, so a failure in write
            // or close leaves it false and the catch below swallows the exception.
            fos.close();
            successed = true;

        } catch (IOException e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
            // A partly written target is removed, so a later run does not find an existing file
            // and treat it as a complete copy.
            if (!successed) {
                file.delete();
            }
        }
        return successed;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initVideos() {
        list_video = view.findViewById(R.id.ep_local_exlist);
        list_video.setLayoutManager(new LinearLayoutManager(getActivity()));
        local_loading_lr = view.findViewById(R.id.ep_lr_local_video);
        loadingIndicatorView = view.findViewById(R.id.list_loading_local_video);
        lr_local_del = view.findViewById(R.id.lr_ep_local_delete);
        checkChoose = view.findViewById(R.id.ep_lr_local_choose_setting);
        // The choose checkbox and the delete button share one listener class that switches on view
        // id.
        checkChoose.setOnClickListener(new EPLocalVideoFragment.OnChooseClickListener());
        eprTxShow = view.findViewById(R.id.epr_nothing_show);
        ImageView btn_del = view.findViewById(R.id.ep_btn_local_del);
        btn_del.setOnClickListener(new EPLocalVideoFragment.OnChooseClickListener());
        // The adapter is a field that outlives the view; it is created and attached only when none
        // exists yet.
        if (adapter == null) {
            adapter = new EPLocalVideoAdapter(getActivity());
            list_video.setAdapter(adapter);
        }
    }

    private void initHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread(EPLocalVideoFragment.class.getName());
            handlerThread.start();
            // Binding the handler to the worker's looper makes posted runnables run off the UI
            // thread.
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Refreshes run one at a time: isRefresh is set here and cleared in finishRefresh on the UI
     * thread, or when a new view is created, so calls made while a load is in flight are dropped,
     * not queued. The loading panel is shown and the list hidden until the result arrives.
     */
    private void refreshVideo(final boolean isSwitchIn) {
        if (!isRefresh) {
            isRefresh = true;
            local_loading_lr.setVisibility(View.VISIBLE);
            loadingIndicatorView.setVisibility(View.VISIBLE);
            eprTxShow.setVisibility(View.GONE);
            list_video.setVisibility(View.GONE);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the worker thread; the field is assigned before finishRefresh
                        // reads it on the UI thread through runOnUiThread.
                        localVideoInfoEntries = BrinovioLocalMeidaUtils.getInstance().findAllLocalMeidaUnionByDate();
                        // Clearing the flag after each query lets setUserVisibleHint skip reloads
                        // until the media utility flags a change again.
                        BrinovioLocalMeidaUtils.getInstance().setShouldRefresh(false);
                        finishRefresh(isSwitchIn);
                    }
                });
            }
        }
    }

    private void finishRefresh(final boolean isSwitchIn) {
        // A fragment already detached from its activity has no screen to update.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empty result: the loading panel stays visible with its spinner hidden and the
                // empty message shown, so the panel also serves as the empty-state area.
                if (localVideoInfoEntries.size() == 0) {
                    list_video.setVisibility(View.GONE);
                    local_loading_lr.setVisibility(View.VISIBLE);
                    loadingIndicatorView.setVisibility(View.GONE);
                    eprTxShow.setVisibility(View.VISIBLE);
                    local_loading_lr.postInvalidate();
                } else {
                    // Non-empty result: the list replaces the loading panel; the spinner is left
                    // visible, but its panel is hidden.
                    list_video.setVisibility(View.VISIBLE);
                    local_loading_lr.setVisibility(View.GONE);
                    loadingIndicatorView.setVisibility(View.VISIBLE);
                    eprTxShow.setVisibility(View.GONE);
                    list_video.postInvalidate();
                }
                if (adapter != null) {
                    // 重新绑值
                    adapter.setLocalVideoInfoEntries(localVideoInfoEntries);
                    adapter.notifyDataSetChanged();
                }

                // Selection mode is reset after every load; isSwitchIn picks between a direct
                // reset and the animated one in chooseVideo.
                clearVideo(isSwitchIn);
                // Cleared last, after the adapter and the selection state are updated, so the next
                // refresh starts from a settled screen.
                isRefresh = false;
            }
        });
    }

    private void unInitHandlerThread() {
        if (handlerThread != null) {
            // Quitting drops pending messages; handler keeps pointing at the stopped looper until
            // initHandlerThread replaces it.
            handlerThread.getLooper().quit();
            handlerThread = null;
        }
    }

    /**
     * Deletes every item whose chosen flag is set, together with its thumbnail, then reloads with
     * isSwitchIn false, so the delete bar hides with animation and the selection is cleared.
     */
    private void deleteVideoAndImage() {
        // Shows the loading panel before the deletes, which run synchronously on the calling
        // thread; refreshVideo then hides the list as well.
        local_loading_lr.setVisibility(View.VISIBLE);
        Iterator<LocalVideoInfoEntry> iterator = localVideoInfoEntries.iterator();
        while (iterator.hasNext()) {
            LocalVideoInfoEntry entry = iterator.next();
            Iterator<LocalVideoInfoDao> videoIterator = entry.getVideoInfos().iterator();
            while (videoIterator.hasNext()) {
                final LocalVideoInfoDao infoDao = videoIterator.next();
                if (infoDao.isChoosen()) {
                    BrinovioLocalMeidaUtils.getInstance().deleteLocalMedia(infoDao.getVideoPath(), false);

                    String videoPath = infoDao.getVideoPath();
                    // The thumbnail path swaps the last four characters of the video path for a
                    // suffix, e.g. /dir/clip.mp4 becomes /dir/clip_mini.jpg; the path needs at
                    // least four characters.
                    String miniPath = videoPath.substring(0, videoPath.length() - 4) + "_mini.jpg";
                    EPCommonMethod.deleteFile(miniPath);
                }
            }
        }
        refreshVideo(false);
    }

    /**
     * Reads the checkbox after the click has toggled it: checked enters selection mode, shows the
     * delete bar and sets each item's delete status and each group's check flag to true, and
     * unchecked reverses all of it. For example, two groups of three videos get six setDelStatus
     * calls, all with the same value.
     */
    private void chooseVideo() {
        if (adapter != null) {
            boolean isChecked = checkChoose.isChecked();
            if (isChecked) {
                checkChoose.setText(R.string.cancel);
                EPCommonMethod.animateBottomShow(lr_local_del);
            } else {
                checkChoose.setText(R.string.choose);
                EPCommonMethod.animateBottomHidden(lr_local_del);
            }
            Iterator<LocalVideoInfoEntry> iterator = localVideoInfoEntries.iterator();
            while (iterator.hasNext()) {
                LocalVideoInfoEntry entry = iterator.next();
                Iterator<LocalVideoInfoDao> videoIterator = entry.getVideoInfos().iterator();
                while (videoIterator.hasNext()) {
                    LocalVideoInfoDao infoDao = videoIterator.next();
                    infoDao.setDelStatus(isChecked);
                }
                entry.setCheck(isChecked);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void clearVideo(boolean isSwitchVisible) {
        // Unchecking first makes the false branch, through chooseVideo, always leave selection
        // mode with the hide animation; the true branch does the same reset without animation,
        // hiding the bar directly.
        checkChoose.setChecked(false);
        if (!isSwitchVisible) {
            this.chooseVideo();
        } else {
            if (adapter != null) {
                checkChoose.setChecked(false);
                checkChoose.setText(R.string.choose);
                lr_local_del.setVisibility(View.GONE);
                Iterator<LocalVideoInfoEntry> iterator = localVideoInfoEntries.iterator();
                while (iterator.hasNext()) {
                    LocalVideoInfoEntry entry = iterator.next();
                    Iterator<LocalVideoInfoDao> videoIterator = entry.getVideoInfos().iterator();
                    while (videoIterator.hasNext()) {
                        LocalVideoInfoDao infoDao = videoIterator.next();
                        infoDao.setDelStatus(false);
                    }
                    entry.setCheck(false);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Opens the play screen for a play_local_video broadcast, passing on the path, title and
     * isVideo flag from its extras.
     */
    private class DeviceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("play_local_video")) {
                // Requests for which isFastClick returns true are ignored.
                if (!EPNoFastClickUtils.isFastClick()) {
                    String videoPath = intent.getStringExtra("videoPath");
                    String videoTitle = intent.getStringExtra("videoTitle");
                    boolean isVideo = intent.getBooleanExtra("isVideo", false);
                    // readTemplate is given the video path, and its result goes to the play screen
                    // along with the extras.
                    String template = SimplePlayer.readTemplate(videoPath);
                    EPLocalPlayActivity.intentTo(getActivity(), videoPath, videoTitle, template, isVideo);
                }
            }
        }
    }

    /**
     * Serves both the choose checkbox and the delete button, which it tells apart by view id.
     */
    private class OnChooseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ep_lr_local_choose_setting:
                    chooseVideo();
                    break;
                case R.id.ep_btn_local_del:
                    if (!EPNoFastClickUtils.isFastClick()) {
                        // deleteCount gives the number of selected items; zero shows a toast
                        // instead of a dialog, and otherwise the count is formatted into the
                        // confirmation text.
                        int i = adapter.deleteCount(localVideoInfoEntries);
                        if (i == 0) {
                            ShowToast.makeTextAnim(getActivity(), R.string.ep_del_chose, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        } else {
                            // A new dialog is built on each delete click and replaces the field,
                            // so onDestroyView can dismiss only the latest one.
                            appleDialog = new ShareDialog(getActivity(),
                                    getResources().getString(R.string.ep_tx_del_local, i),
                                    getResources().getString(R.string.ep_btn_tx_confirm),
                                    getResources().getString(R.string.ep_tx_cancel),
                                    "");
                            // Touches outside the dialog do not close it, so the user must press
                            // one of its buttons.
                            appleDialog.setCanceledOnTouchOutside(false);
                            appleDialog.setFirstColor(R.color.red);
                            appleDialog.setClicklistener(new ShareDialog.ClickListenerInterface() {
                                @Override
                                public void doConfirm() {
                                    if (appleDialog != null && appleDialog.isShowing()) {
                                        appleDialog.dismiss();
                                    }
                                }

                                @Override
                                public void doCancel() {
                                    if (appleDialog != null && appleDialog.isShowing()) {
                                        appleDialog.dismiss();
                                    }
                                    deleteVideoAndImage();
                                }
                            });
                            if (appleDialog != null && !appleDialog.isShowing()) {
                                appleDialog.show();
                            }
                        }
                    }
                    break;
            }
        }
    }
}
