/*
 * Previews the local picture or video named by "videopath" and shares it through a bottom popup
 * listing WeChat and QQ. Four parallel arrays describe the targets, and the popup's item position
 * indexes all of them. A tap first checks that the target app is installed, then chooses image or
 * file sharing by the path's ending and hands the file to ShareSDK. Success and failure are
 * reported with a short toast.
 */
package com.brinovio.eapilpanorama.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.ShareTypeRecycleViewAdapter;
import com.brinovio.eapilpanorama.dao.ShareTypeDao;
import com.brinovio.eapilpanorama.utility.BrinovioLocalMeidaUtils;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

/**
 * Shares the local picture or video given as "videopath" to WeChat or QQ. The caller sends a
 * logged-out user to the login screen instead of here.
 */
public class EPViedioFilectivity extends BrinovioActivity implements ShareTypeRecycleViewAdapter.OnItemClickListener {

    // One entry per share target, in list order.
    private static final String[] PLATFORMS = {Wechat.NAME, QQ.NAME};
    /**
     * Package names checked for installation; each array must keep the same order as PLATFORMS,
     * since one position indexes all four.
     */
    private static final String[] PACKAGES = {"com.tencent.mm", "com.tencent.mobileqq"};
    /**
     * The names label the list rows and also fill the not-installed message.
     */
    private static final int[] NAMES = {R.string.ep_tx_wechat, R.string.ep_tx_qq};
    private static final int[] ICONS = {R.drawable.ep_scr_share_wechat, R.drawable.ep_scr_share_qq};

    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout lr_back;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    @ViewInject(id = R.id.ep_btn_nav_share, click = "onClick")
    private ImageButton btn_share;
    @ViewInject(id = R.id.ep_img_video_file)
    private ImageView img_file;

    private String videoPath;
    private List<ShareTypeDao> shareTypes;
    private EPShareInvationCodeWindow popupwindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_video_file);
        videoPath = getIntent().getStringExtra("videopath");
        tx_title.setText(R.string.ep_scr_tx_share_file);
        img_file.setImageBitmap(BrinovioLocalMeidaUtils.getInstance().getLocalMediaBitMap(videoPath, ""));
        shareTypes = new ArrayList<>();
        // One row per platform, built in array order, so a row's position matches the platform it
        // shows.
        for (int i = 0; i < PLATFORMS.length; i++) {
            ShareTypeDao shareTypeDao = new ShareTypeDao();
            shareTypeDao.setShareName(getResources().getString(NAMES[i]));
            shareTypeDao.setShare_img(ICONS[i]);
            shareTypes.add(shareTypeDao);
        }
    }

    public void onClick(View view) {
        if (view == lr_back) {
            finish();
        } else if (view == btn_share && !EPNoFastClickUtils.isFastClick()) {
            // The popup is built on first use and reused afterwards, keeping the same share rows.
            if (popupwindow == null) {
                popupwindow = new EPShareInvationCodeWindow(this, null, this, shareTypes, "share_pic");
            }
            popupwindow.showAtLocation(btn_share, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Dismissed first, so the popup closes whether sharing goes ahead or stops.
        popupwindow.dismiss();
        if (!EPCommonMethod.isAppInstalled(this, PACKAGES[position])) {
            // The target app's name is formatted into the not-installed message.
            String message = String.format(getResources().getString(R.string.ep_no_client), getResources().getString(NAMES[position]));
            ShowToast.makeTextAnim(this, message, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        // Local media are named like this in BrinovioLocalMeidaUtils: pictures end in jpg.
        if (videoPath.endsWith("jpg")) {
            params.setImagePath(videoPath);
            params.setShareType(Platform.SHARE_IMAGE);
        } else {
            // Anything not ending in "jpg" is sent as a plain file.
            params.setFilePath(videoPath);
            params.setShareType(Platform.SHARE_FILE);
        }
        Platform platform = ShareSDK.getPlatform(PLATFORMS[position]);
        // A new listener is set on each tap, replacing any earlier one on that platform.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(EPViedioFilectivity.this, getResources().getString(R.string.ep_tx_share_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(EPViedioFilectivity.this, getResources().getString(R.string.ep_tx_share_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        platform.share(params);
    }
}
