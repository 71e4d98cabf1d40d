package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

/**
 * Devices page of EPMainActivity. The device list itself is EPChooseDeviceActivity; this page
 * opens it, going through the login screen first when no one is logged in.
 */
public class EPChoseDevFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ep_layout_chose_dev, container, false);
        view.findViewById(R.id.epl_chose_dev_list).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Taps in quick succession are ignored.
        if (!EPNoFastClickUtils.isFastClick()) {
            String token = EPUtilsClass.getToken();
            // A null or empty token counts as logged out.
            if (token != null && !token.isEmpty()) {
                startActivity(new Intent(getActivity(), EPChooseDeviceActivity.class));
            } else {
                // With "device", EPLoginActivity opens the device list once the login succeeds.
                Intent intent = new Intent(getActivity(), EPLoginActivity.class);
                intent.putExtra("login", "device");
                startActivity(intent);
            }
        }
    }
}
