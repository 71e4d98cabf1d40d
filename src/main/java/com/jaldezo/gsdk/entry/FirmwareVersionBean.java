/*
 * Holds four firmware version strings. They can be filled directly, by splitting a dotted version
 * string, or by Gson from JSON whose keys match the field names. getEncryptionBody returns a new
 * bean with each field passed through RC4_Base64_encode_decode.encode3. isNull checks that all
 * four fields are present, and toJson serialises the bean with Gson.
 */
package com.jaldezo.gsdk.entry;

import android.util.Log;

import com.google.gson.Gson;
import com.sydefen.utils.RC4_Base64_encode_decode;

public class FirmwareVersionBean {
    private static final String TAG = FirmwareVersionBean.class.getName();

    private String AppCom;
    private String SolCom;
    private String ReleaseTime;
    private String HDVersion;

    public FirmwareVersionBean(String appCom, String solCom, String releaseTime, String HDVersion) {
        AppCom = appCom;
        SolCom = solCom;
        ReleaseTime = releaseTime;
        this.HDVersion = HDVersion;
    }

    public FirmwareVersionBean(String versionstr) {
        String[] value = versionstr.split("\\.");
        Log.i(TAG, "1----");
        if (value.length == 4) {
            Log.i(TAG, "2----");
            AppCom = value[0];
            SolCom = value[1];
            ReleaseTime = value[2];
            HDVersion = value[3];
        }
    }

    public String getReleaseTime() {
        return ReleaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        ReleaseTime = releaseTime;
    }

    public String getAppCom() {
        return AppCom;
    }

    public void setAppCom(String appCom) {
        AppCom = appCom;
    }

    public String getSolCom() {
        return SolCom;
    }

    public void setSolCom(String solCom) {
        SolCom = solCom;
    }

    public String getHDVersion() {
        return HDVersion;
    }

    public void setHDVersion(String HDVersion) {
        this.HDVersion = HDVersion;
    }

    @Override
    public String toString() {
        return "FirmwareVersionBean{" +
                "AppCom='" + AppCom + '\'' +
                ", SolCom='" + SolCom + '\'' +
                ", ReleaseTime='" + ReleaseTime + '\'' +
                ", HDVersion='" + HDVersion + '\'' +
                '}';
    }

    public boolean isNull() {
        // True when any field is null or blank after trimming, e.g. HDVersion " " counts as
        // missing.
        if (AppCom == null || SolCom == null || ReleaseTime == null || HDVersion == null
                || AppCom.trim().equals("") || SolCom.trim().equals("") || ReleaseTime.trim().equals("") || HDVersion.trim().equals(""))
            return true;
        else
            return false;
    }

    /**
     * Gson uses the field names (AppCom, SolCom, ReleaseTime, HDVersion) as keys and skips the
     * static TAG.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * 加密处理
     *
     * @return
     */
    public FirmwareVersionBean getEncryptionBody() {
        // Builds a new bean from each field encoded on its own and leaves this one unchanged.
        RC4_Base64_encode_decode rc4_base64_encode_decode = new RC4_Base64_encode_decode();
        Log.i(TAG, "----" + this.toString());
        FirmwareVersionBean bean = new FirmwareVersionBean(
                rc4_base64_encode_decode.encode3(this.getAppCom())
                , rc4_base64_encode_decode.encode3(this.getSolCom())
                , rc4_base64_encode_decode.encode3(this.getReleaseTime())
                , rc4_base64_encode_decode.encode3(this.getHDVersion()));
        Log.v(TAG, "on getEncryptionBody resultBean：" + bean.toString());
        return bean;
    }
}
