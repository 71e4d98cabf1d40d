/*
 * Turns JSON text into a transport string by RC4-encrypting it and Base64-encoding the bytes, and
 * reverses this by Base64-decoding and then RC4-decrypting. Each direction has one overload using
 * the shared RC4_KEY and one taking the key as an argument.
 */
package com.jaldezo.ltpushtwo.utils;

import android.util.Base64;
import android.util.Log;

public class RC4_Base64_encode_decode {
    public static final String TAG = "RC4_Base64";

    /**
     * Public and mutable; changing it affects every later call to the one-argument overloads.
     */
    public static String RC4_KEY = "YOUR_RC4_KEY";

    public static String encoderJson(String Json){
        Log.v(TAG, "encoderJson " + Json);
        byte[] RC4Result = RC4.encry_RC4_byte(Json, RC4_KEY);
        String baseResult = Base64.encodeToString(RC4Result, Base64.DEFAULT);
        return baseResult;
    }
    public static String encoderJson(String json , String RC4_key){
        Log.v(TAG, "encoderJson " + json);
        byte[] RC4Result = RC4.encry_RC4_byte(json, RC4_key);
        String baseResult = Base64.encodeToString(RC4Result, Base64.DEFAULT);
        return baseResult;
    }

    public static String decoderJson(String Json){
        byte[] decoder = Base64.decode(Json,Base64.DEFAULT);
        String decoderRaw = RC4.decry_RC4(decoder, RC4_KEY);
        return decoderRaw;
    }

    /**
     * Unlike the one-argument decoder, this catches any failure, such as malformed Base64, and
     * returns an empty string.
     */
    public static String decoderJson(String json , String RC4_key){
        String decoderRaw = "";
        try{
            byte[] decoder = Base64.decode(json,Base64.DEFAULT);
            decoderRaw = RC4.decry_RC4(decoder, RC4_key);
        }catch (Exception e){
            e.printStackTrace();
        }

        return decoderRaw;
    }
}
