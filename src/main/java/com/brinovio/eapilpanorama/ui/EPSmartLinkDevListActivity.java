/*
 * Lists the devices found by a SmartLinkManager search as swipeable pages, one per device, and
 * binds the device on the page the user picks. The activity registers itself as the manager's
 * search callback in onCreate and onResume, and clears it in onPause. Each result change rebuilds
 * the adapter's page views on the UI thread. Pressing connect shows the loading view and passes
 * the current page's stored ip to bindDev together with this activity. bindDevFinish then hides
 * the loading view and either opens the waiting screen or shows a toast, and onDestroy stops the
 * manager.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.SmartLinkManager;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.util.ArrayList;
import java.util.List;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPSmartLinkDevListActivity extends BrinovioActivity implements View.OnClickListener,SmartLinkManager.SearchDevCallback {

    /*控件定义*/
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;//标题
    @ViewInject(id = R.id.ep_lr_qr_left,click = "onClick")
    RelativeLayout btn_back;//返回键
    @ViewInject(id = R.id.ep_btn_qr_right,click = "onClick")
    TextView btn_cancel;//取消按钮
    //等待框
    private View loadingView;
    /**
     * Created on the first back press and reused after that, so later presses show the same
     * confirm dialog instead of building a new one.
     */
    private EPNotifyCommonDialog appleDialog;

    ViewPager viewPager;
    View vpLayout;
    ViewAdapter mViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epsmart_link_dev_list);

        loadingView = findViewById(R.id.ep_lr_local_loading);

        tx_middle_title.setText(R.string.ep_tx_device_add);
        btn_cancel.setText(R.string.smart_link_search_retry);


        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // The pager's parent gets the touch listener below, so touches that land inside the parent
        // but outside the pager's own bounds can still swipe pages.
        vpLayout = (View) viewPager.getParent();
        mViewAdapter = new ViewAdapter();
        viewPager.setAdapter(mViewAdapter);
        //ScaleAlphaPageTransformer
        ScaleAlphaPageTransformer mScaleAlphaPageTransformer = new ScaleAlphaPageTransformer();
        mScaleAlphaPageTransformer.setType(true, true);
        // Keeps up to two pages on each side of the current one attached to the pager, so
        // neighbouring device pages stay built while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Redraws the whole parent, not only the pager, on every scroll step while pages
                // are moving.
                if (vpLayout!=null) {
                    vpLayout.invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        vpLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // performClick keeps click handling for accessibility in step with this listener.
                // The event is forwarded with the parent's coordinates unchanged, and the pager's
                // return value reports whether the touch was consumed.
                v.performClick();
                return   viewPager.dispatchTouchEvent(event);
            }
        });

        findViewById(R.id.btn_connect).setOnClickListener(this);
        SmartLinkManager.getInstance().setCallback(this);
    }

    @Override
    protected void onPause() {
        // Clearing the callback here means results that arrive while the screen is in the
        // background never touch the adapter; onResume registers it again.
        SmartLinkManager.getInstance().setCallback(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SmartLinkManager.getInstance().setCallback(this);
    }

    @Override
    protected void onDestroy() {
        // The search is stopped only when the screen is destroyed, not on pause.
        SmartLinkManager.getInstance().stop();
        super.onDestroy();
    }
    /*
    * 控件点击事件
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:{
                // Returns before the loading view is shown, so with an empty list a tap leaves the
                // screen idle instead of spinning.
                if (mViewAdapter.getCount() == 0) {
                    break;
                }
                loadingView.setVisibility(View.VISIBLE);
                // Each page's tag holds the device ip set in updateData, so the current page index
                // picks the device to bind. With no devices found, nothing is bound.
                int position = viewPager.getCurrentItem();
                SmartLinkManager.getInstance().bindDev((String) mViewAdapter.datas.get(position).getTag(),this);
                break;
            }
            case R.id.ep_lr_qr_left:
                // 取消
                if (!EPNoFastClickUtils.isFastClick()) {
                    if (appleDialog==null) {
                        // The first button quits and the second cancels, which matches doFirst and
                        // doSecond below. Touches outside the dialog and the back key cannot
                        // dismiss it, so the user has to choose one.
                        appleDialog = new EPNotifyCommonDialog(this,R.string.ep_tx_qr_waitting_message,R.string.quit,R.string.cancel,R.color.red, R.color.ep_color_common_first);
                        appleDialog.setCanceledOnTouchOutside(false);
                        appleDialog.setCancelable(false);
                        appleDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                            @Override
                            public void doFirst() {
                                if ( appleDialog!=null && appleDialog.isShowing()) {
                                    appleDialog.dismiss();
                                }
                                finish();
                            }

                            @Override
                            public void doSecond() {
                                if ( appleDialog!=null && appleDialog.isShowing()) {
                                    appleDialog.dismiss();
                                }
                            }
                        });
                    }
                    appleDialog.show();
                }
                break;
            case R.id.ep_btn_qr_right:
                //重试
                finish();
                Intent intent = new Intent(this,EPConWiWattingActivity.class);
                intent.putExtra("waitType",1);
                startActivity(intent);
                break;

        }
    }

    /**
     * Posts all view work to the UI thread, so it can be called from a worker thread. On success
     * this screen is replaced by the waiting screen with waitType 2. On failure the list stays
     * open, so the user can pick another page and connect again.
     */
    public void bindDevFinish(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                if (success) {
                    finish();
                    Intent intent = new Intent(EPSmartLinkDevListActivity.this,EPConWiWattingActivity.class);
                    intent.putExtra("waitType", 2);
                    startActivity(intent);
                }else {
                    Toast.makeText(EPSmartLinkDevListActivity.this,R.string.connect_mode_wifi_setwifi_failed,Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void OnSearchDEevResultChange() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Page transformer that scales and fades pages by their distance from the centre.
     */
    public class ScaleAlphaPageTransformer implements ViewPager.PageTransformer {

        public static final float MAX_SCALE = 1.0f;
        public static final float MIN_SCALE = 0.6f;
        public static final float MIN_ALPHA = 0.5f;
        public static final float MAX_ALPHA = 1.0f;

        /**
         * When a flag is false, transformPage leaves the matching view property as it was.
         */
        private boolean scale = true;
        private boolean alpha = true;

        /**
         * Clamps position to [-1, 1], then uses the same linear formula on both sides, so a page
         * one step to the left looks the same as one step to the right. Scale runs from 0.6 to 1.0
         * and alpha from 0.5 to 1.0.
         */
        @Override
        public void transformPage(View page, float position) {
            if (position < -1) {
                position = -1;
            } else if (position > 1) {
                position = 1;
            }
            // Gives 1 for the centred page and 0 for a page one step away. For example, position
            // -0.5 gives 0.5, so scale is 0.6 + 0.5 × 0.4 = 0.8 and alpha is 0.5 + 0.5 × 0.5 =
            // 0.75.
            final float normalizedposition = Math.abs(Math.abs(position) - 1);
            if (position < 0) {
                if (scale) {
                    float scaleFactor = MIN_SCALE + normalizedposition * (MAX_SCALE - MIN_SCALE);
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                }
                if (alpha) {
                    float tempAlpha = MIN_ALPHA + normalizedposition * (MAX_ALPHA - MIN_ALPHA);
                    page.setAlpha(tempAlpha);
                }
            }
            if (position >= 0 && position <= 1) {
                if (scale) {
                    float scaleFactor = MIN_SCALE + normalizedposition * (MAX_SCALE - MIN_SCALE);
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                }
                if (alpha) {
                    float tempAlpha = MIN_ALPHA + normalizedposition * (MAX_ALPHA - MIN_ALPHA);
                    page.setAlpha(tempAlpha);
                }
            }
        }

        public void setType(boolean alpha, boolean scale) {
            this.alpha = alpha;
            this.scale = false;
        }
    }

    /**
     * adapter
     */
    class ViewAdapter extends PagerAdapter {

        /**
         * Holds one inflated view per found device, in the manager's list order, so an index here
         * equals the pager position.
         */
        private List<View> datas = new ArrayList<>();

        public ViewAdapter() {
            updateData();
        }

        /**
         * Discards every previous view and rebuilds the list from the manager's current search
         * list. The images cycle through three drawables by index: devices 0 and 3 get the first,
         * 1 and 4 the second, 2 and 5 the third. The count label is updated even when the list is
         * empty, in which case it shows 0.
         */
        public void updateData() {
            this.datas.clear();
            ArrayList<SmartLinkManager.Device> devlist = SmartLinkManager.getInstance().getSearchDevList();
            for (int i=0;i<devlist.size();i++){
                // Inflated without a parent, because instantiateItem attaches the view to the
                // pager later.
                ViewGroup view = (ViewGroup) LayoutInflater.from(EPSmartLinkDevListActivity.this).inflate(R.layout.item_smartlink_item, null);
                int id;
                if (i%3==0){
                    id = R.drawable.camera1_img;
                }else if (i%3==1){
                    id = R.drawable.camera2_img;
                }else {
                    id = R.drawable.camera3_img;
                }
                ((ImageView)view.findViewById(R.id.iv_smartlink_dev)).setBackgroundResource(id);
                ((TextView)view.findViewById(R.id.tv_smartlink_sn)).setText(devlist.get(i).sn);
                view.setTag(devlist.get(i).ip);
                datas.add(view);
            }
            // The label is looked up in the activity's layout, so the adapter must be created
            // after setContentView; onCreate does this.
            TextView tv_smartlink_dev_number = (TextView) findViewById(R.id.tv_smartlink_dev_number);
            tv_smartlink_dev_number.setText(String.format(getString(R.string.smart_link_dev_number),new Integer(datas.size())));
        }

        @Override
        public void notifyDataSetChanged() {
            updateData();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt view is itself the page key, which isViewFromObject compares by
            // identity.
            View view = datas.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that was added for this page, even after a rebuild.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager destroy and re-create every page on each data change. This is needed
            // because updateData replaces every view object, so no old key stays valid.
            return POSITION_NONE;
        }
    }
}
