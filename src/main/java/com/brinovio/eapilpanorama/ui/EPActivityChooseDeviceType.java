/*
 * Screen where the user picks one of two device models before setup continues. Each model tile
 * opens EPConWiInputSerialActivity with that model's type in the "devtype" extra, and the back
 * tile finishes this screen. All three taps are ignored whenever EPNoFastClickUtils.isFastClick
 * reports a fast click, and the lifecycle overrides only call super.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPActivityChooseDeviceType extends BrinovioActivity{

    /*返回*/
    @ViewInject(id = R.id.ep_lr_nav_choose_dev_back,click = "onClick")
    RelativeLayout navBackCtrl;

    @ViewInject(id = R.id.epl_chose_panoc_400,click = "onClick")
    LinearLayout panocCtrl;

    @ViewInject(id = R.id.epl_chose_panoc_200,click = "onClick")
    LinearLayout panoc2Ctrl;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device_type);

    }

    /**
     * Bound through the ViewInject click attribute of the three views. Each branch acts only when
     * isFastClick() returns false, so rapid repeated taps do not open several screens or finish
     * twice.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.epl_chose_panoc_400:{
                if(!EPNoFastClickUtils.isFastClick()){
                    startActivityByType(EPConstantValue.DeviceInfoType.EPNC1);
                }
            }
            break;
            case R.id.epl_chose_panoc_200:{
                if(!EPNoFastClickUtils.isFastClick()){
                    startActivityByType(EPConstantValue.DeviceInfoType.EPNC2);
                }
            }
            break;
            case R.id.ep_lr_nav_choose_dev_back:{
                if(!EPNoFastClickUtils.isFastClick()){
                    finish();
                }

            }
            break;
        }
    }

    /**
     * 根据设备类型跳转到下一个页面
     */
    private void startActivityByType(EPConstantValue.DeviceInfoType type){
        /**先输入规定的sn*/
        Intent intent = new Intent(this,EPConWiInputSerialActivity.class);
        // The type is passed as its toString() text under "devtype", for example the text of
        // DeviceInfoType.EPNC1 for the 400 tile.
        intent.putExtra("devtype", type.toString());
        // This screen is not finished, so returning from the serial screen comes back here.
        startActivity(intent);

    }

}
