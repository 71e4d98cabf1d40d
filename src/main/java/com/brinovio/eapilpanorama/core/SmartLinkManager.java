/*
 * Drives Wi-Fi provisioning of devices and then finds them on the LAN. start() hands the ssid and
 * password to BrinovioWifiConfig, then runs two threads over one UDP socket: run() rebroadcasts a
 * search packet, while the receive thread parses replies into devList and notifies
 * SearchDevCallback. Both threads stop when the started flag is cleared or 90 s have passed since
 * start. stopInternal closes the socket and joins both threads before any restart. bindDev then
 * pushes the stored credentials to a chosen device's IP on a separate thread.
 */
package com.brinovio.eapilpanorama.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brinovio.eapilpanorama.ui.EPSmartLinkDevListActivity;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.brinovio.master.utils.Utils;

public class SmartLinkManager implements Runnable{
    private static SmartLinkManager mSmartLinkManager = null;
    private SearchDevCallback mSearchDevCallback;
    /**
     * Run flag read by both search threads; start sets it, and stopInternal clears it.
     */
    private boolean started = false;
    private BrinovioWifiConfig mSmartLink;
    public String ssid;
    public String pwd;

    public interface SearchDevCallback {
        public void OnSearchDEevResultChange();
    }

    /**
     * Beginning of the 90 s search window that inValidTime checks.
     */
    private long startTime = 0;
    private Thread mLanSearchSendThread;
    private Thread mLanSearchRecvThread;
    /**
     * One socket is used for both sending and receiving; closing it is what unblocks a pending
     * receive.
     */
    private DatagramSocket ds = null;
    /**
     * Devices found in the current search, unique by sn; emptied on each start.
     */
    private ArrayList<Device> devList = new ArrayList<Device>();

    public void bindDev(final String ip, final EPSmartLinkDevListActivity epSmartLinkDev){
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // ssid and pwd are the values from the last successful setParam; a false result
                // gets exactly one retry.
                boolean succesed = CGI.setDevSTA(ip, ssid, pwd,  EPUtilsClass.getToken(),Utils.getCurrentTimeZone());
                Log.e("brinovio","bindDev:"+succesed);
                if(!succesed){
                    succesed = CGI.setDevSTA(ip, ssid, pwd,  EPUtilsClass.getToken(),Utils.getCurrentTimeZone());
                    Log.e("brinovio","bindDev again:"+succesed);
                }

                // Runs on this worker thread, not on the caller's thread.
                epSmartLinkDev.bindDevFinish(succesed);
            }
        });
        th.start();
    }

    /**
     * binded defaults to 1, so a reply without that key counts as bound and is dropped by the
     * receive filter.
     */
    public static class Device{
        public String dev_type;
        public String sn;
        public String hardware;
        public String mac;
        public String firmware;
        public String wifi_quality;
        public String wifi_ssid;
        public String ip;
        public int session;
        public int binded = 1;
    }

    private SmartLinkManager(){
        mSmartLink = new BrinovioWifiConfig(EPApplication.mAppContext);
    }

    public synchronized static SmartLinkManager getInstance(){
        if(mSmartLinkManager == null){
            mSmartLinkManager = new SmartLinkManager();
        }
        return mSmartLinkManager;
    }

    public void setCallback(SearchDevCallback cb){
        mSearchDevCallback = cb;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while the receive thread
     * keeps adding devices.
     */
    public synchronized ArrayList<Device> getSearchDevList(){
        ArrayList<Device> ret = new ArrayList<Device>();
        ret.addAll(devList);
        return ret;
    }

    /**
     * An empty password is accepted but null is not; when a pair is rejected, the previously
     * stored values stay.
     */
    public synchronized boolean setParam(String ssid, String pwd){
        boolean ret = false;
        if(!TextUtils.isEmpty(ssid) && pwd != null){
            this.ssid = ssid;
            this.pwd = pwd;
            ret = true;
        }
        return ret;
    }

    /**
     * The result of setParam is ignored, so an invalid pair falls back to the credentials stored
     * earlier; start then fails only if none were ever stored.
     */
    public synchronized boolean start(String ssid, String pwd){
        setParam(ssid,pwd);
        return start();
    }

    private boolean inValidTime(){
        // True for 90,000 ms after startTime.
        return System.currentTimeMillis() - startTime < 1000 * 90;
    }

    /**
     * Returns false if no credentials are stored or startConfig does not report SUCCEED; otherwise
     * it stops any earlier run first and starts both threads.
     */
    public synchronized boolean start(){
        boolean canWork = false;
        if(!TextUtils.isEmpty(ssid) && pwd != null) {
            stopInternal();
            devList.clear();
            started = true;

            BrinovioWifiConfig.ErrorCode result = mSmartLink.startConfig(ssid, pwd, "57289961");

            if (result == BrinovioWifiConfig.ErrorCode.SUCCEED) {

                try {

                    // The local port comes from ep.smartlink.local.port and defaults to 4942.
                    ds = new DatagramSocket(Integer.getInteger("ep.smartlink.local.port", 4942));

                } catch (Exception e) {

                }

                startTime = System.currentTimeMillis();
                mLanSearchSendThread = new Thread(this);
                mLanSearchSendThread.start();
                mLanSearchRecvThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] buf = new byte[1024];
                        try {
                            DatagramPacket dp = new DatagramPacket(buf, buf.length);
                            // receive blocks, so the loop condition is checked again only after a
                            // packet arrives; stopInternal closing the socket throws out of
                            // receive and ends the thread through the catch.
                            while (started && inValidTime()) {
                                ds.receive(dp);
                                // A reply must carry the request's first three header bytes with
                                // byte 3 set to 0x01, where the request uses 0x00, and must have
                                // at least one body byte after the 8-byte header.
                                if (dp.getLength() > 8 && buf[0] == 0x5a && buf[1] == 0x0e && buf[2] == (byte)0xff && buf[3] == 0x01) {
                                    String recvStr = new String(buf, 8, dp.getLength()-8, "utf-8");
                                    // A cheap substring test runs before the full parse.
                                    if(recvStr.contains("session") && recvStr.contains("ip") && recvStr.contains("sn")){
                                        Device devInfo = com.alibaba.fastjson.JSON.parseObject(recvStr, Device.class);
                                        // Only unbound devices whose session is 1234, the same
                                        // value as the 0x4d2 sent by run, and that have a
                                        // non-empty ip and sn are kept.
                                        if (devInfo != null && devInfo.binded != 1 &&  devInfo.session == 1234 && !TextUtils.isEmpty(devInfo.ip) && !TextUtils.isEmpty(devInfo.sn) ) {
                                            insertDev(devInfo);
                                        }
                                    }
                                }
                            }
                        }catch(Exception e){
                        }
                    }
                });
                mLanSearchRecvThread.start();
                canWork = true;
            }
        }

        return canWork;
    }

    @Override
    public void run() {
        try {
            class Sesssion{
                public int session = 0x4d2;
            }
            Sesssion ss = new Sesssion();
            byte[] jsonbytes = JSON.toJSONString(ss).getBytes("utf-8");

            int cmdLen = 2;
            int verSubVer = 2;
            int headerLen = 4;
            // The 8-byte header holds four fixed bytes, then the body length.
            int contentLen = cmdLen + verSubVer + headerLen;

            byte[] udpbytes = new byte[contentLen + jsonbytes.length];

            udpbytes[0] = 0x5a;
            udpbytes[1] = 0x0e;
            udpbytes[2] = (byte)0xff;
            udpbytes[3] = 0x00;

            int jsonLen = jsonbytes.length;
            // The length is stored little-endian: a 16-byte body gives bytes 4..7 = 16, 0, 0, 0.
            udpbytes[4] = (byte)(jsonLen&0xff);
            udpbytes[5] = (byte)( (jsonLen&0xff00) >> 8) ;
            udpbytes[6] = (byte)( (jsonLen&0xff0000) >> 16);
            udpbytes[7] = (byte)( (jsonLen&0xff000000) >> 24);

            System.arraycopy(jsonbytes, 0, udpbytes, contentLen, jsonbytes.length);

            WifiManager wifiMgr = (WifiManager) EPApplication.mAppContext.getSystemService(Context.WIFI_SERVICE);
            String broadcastip = null;
            // getBroadcast runs even when the property is set; its result is used only when the
            // property is absent.
            broadcastip = System.getProperty("ep.smartlink.broadcast", getBroadcast());
            if (broadcastip == null) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                int ip = wifiInfo.getIpAddress();
                ip |= 0xFFFFFF00;
                broadcastip = Formatter.formatIpAddress(ip);
                Log.e("brinovio", "broadcastip ip:"+broadcastip);
            }
            if(broadcastip == null){
                broadcastip = "255.255.255.255";
            }
            InetAddress adds = InetAddress.getByName(broadcastip);
            // The destination port comes from ep.smartlink.port and has the same default, 4942, as
            // the local port.
            DatagramPacket dp = new DatagramPacket(udpbytes, udpbytes.length, adds, Integer.getInteger("ep.smartlink.port", 4942));
            while (started && inValidTime()) {
                ds.send(dp);
                Log.e("brinovio", "sent search:" + adds.getHostAddress());
                // Ten 500 ms sleeps space the sends about 5 s apart, while a stop or the end of
                // the window is still noticed within half a second. An interrupt only cuts one
                // sleep short; it is the started check that ends the loop.
                for(int i = 0; started && i < 10 && inValidTime(); i++) {
                    try {
                        Thread.sleep(500);
                    }catch(InterruptedException e){

                    }
                }
            }
        }catch(Exception e){

        }
    }

    /**
     * Runs on the receive thread and does a linear search by sn; the callback fires only when a
     * new sn is added.
     */
    private void insertDev(Device searchdev) {
        int i = 0;
        for (i = 0; i < devList.size(); i++) {
            if (devList.get(i).sn.equals(searchdev.sn)) {
                break;
            }
        }

        if (i == devList.size()) {
            devList.add(searchdev);
            if (mSearchDevCallback != null) {
                mSearchDevCallback.OnSearchDEevResultChange();
            }
        }
    }

    public synchronized void stop(){
        stopInternal();
    }

    /**
     * Clears the flag so both loops exit, stops the config broadcast, and closes the socket to
     * release a blocked receive. It then waits for each thread, so no earlier thread is still
     * running when start creates new ones.
     */
    public void stopInternal(){
        if(started){
            started = false;
        }
        mSmartLink.stopConfig();
        if(ds != null){
            ds.close();
        }

        if(mLanSearchSendThread != null && mLanSearchSendThread.isAlive() && !mLanSearchSendThread.isInterrupted()) {
            try{
                mLanSearchSendThread.interrupt();
                mLanSearchSendThread.join();
            }catch(InterruptedException e){

            }
        }

        if(mLanSearchRecvThread != null && mLanSearchRecvThread.isAlive() && !mLanSearchRecvThread.isInterrupted()) {
            try{
                mLanSearchRecvThread.interrupt();
                mLanSearchRecvThread.join();
            }catch(InterruptedException e){

            }
        }

    }

    /**
     * Returns the first broadcast address found on a non-loopback interface, or null if there is
     * none. It also sets preferIPv4Stack for the whole process.
     */
    public static String getBroadcast() throws SocketException {
        System.setProperty("java.net.preferIPv4Stack", "true");
        for (Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces(); niEnum.hasMoreElements();) {
            NetworkInterface ni = niEnum.nextElement();
            if (!ni.isLoopback()) {
                for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                    if (interfaceAddress.getBroadcast() != null) {
                        String s1 = interfaceAddress.getBroadcast().toString().substring(1);
                        return s1;
                    }
                }
            }
        }
        return null;
    }
}
