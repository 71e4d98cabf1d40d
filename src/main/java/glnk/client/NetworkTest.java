/*
 * Runs a step-by-step network diagnosis on a background thread and streams each finding as a text
 * line plus a progress value to an OnTestingListener. start() launches testingRunnable, which
 * reports device and network facts, pings the gateway and the LBS address, then blocks on the
 * shared lock while polling GlnkTest for the DNS, LBS and GooSvr stage results. If all three pass,
 * it opens a non-reconnecting GlnkChannel whose callbacks report the connect and login outcomes.
 * The failure and channel-outcome paths post STOP_CHN to the handler, which calls stop(), clears
 * the thread reference and fires onTestFinish(). Static helpers ping a host and save result lines
 * to a file, and post2Server sends one RC4-and-Base64 encoded result.
 */
package glnk.client;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import glnk.io.GlnkService;
import glnk.io.GlnkTest;
import glnk.utils.Base64;
import glnk.utils.DateUtil;
import glnk.utils.NetState;
import glnk.utils.RC4Test;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetworkTest {
	
	/**
	 * Guarded by lock. The stage wait loops exit as soon as stop() clears it, and the channel
	 * callbacks only report while it is true.
	 */
	private boolean started = false;
	/**
	 * Zero-length array used only as a monitor. start, stop and the three stage waits synchronize
	 * on it, and stop() calls notifyAll on it so waiting stages end early.
	 */
	private byte lock[] = new byte[0];
	private OnTestingListener mListener = null;
	private GlnkService mGlnkService= null;
	private String mGid = null;
	/**
	 * These stay empty unless start receives non-null credentials, and they are then passed into
	 * the channel's metadata.
	 */
	private String mUname = "";
	private String mPasswd = "";
	
	private GlnkTest gtest = null;
	/**
	 * Non-null from start until testFinish. While it is set, a new start returns 2, even after
	 * started has been cleared.
	 */
	private Thread testThead = null;
	private GlnkChannel testingChannel = null;
	private NetTestDataSource testingSource = null;
	
	/**
	 * Stage ids passed to GlnkTest.arriveAt to fetch that stage's result string.
	 */
	private static final int TEST_DNS = 1;
	private static final int TEST_LBS = 3;
	private static final int TEST_GOOSVR = 5;
	private static final int TEST_FINISH = 8;
	//结束检测的消息
	private static final int STOP_CHN = 30;
	
	//参数加密密钥
	private static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";
	//结果上报地址
	private static final String POST_URL = "http://203.0.113.10:8021/g_client_info.php";
	
	/**
	 * The handler field is built with the no-arg Handler constructor during construction, so this
	 * object must be created on a thread that has a Looper, and STOP_CHN is handled on that
	 * thread.
	 */
	public NetworkTest(GlnkClient client, OnTestingListener listener) {
		this.mGlnkService = client.getGlnkService();
		mListener = listener;
		gtest = new GlnkTest(client);
	}
	
	/**
	 * 终端检测
	 * @param gid 终端ID
	 * @return result
	 */
	@Deprecated
	public int start(String gid) {
		// Delegates with fixed default credentials.
		return start(gid, "admin", "admin");
	}
	
	/**
	 * 终端检测
	 * @param gid 终端ID
	 * @param username 用户
	 * @param pwd 密码
	 * @return result
	 */
	public int start(String gid, String username, String pwd) {
		// Returns 1 if a test is running and 2 if an earlier run's thread reference is still set;
		// otherwise it launches the worker and returns 0.
		synchronized (lock) {
			if (started) {
				return 1;
			} else {
				if (testThead != null) {
					return 2;
				}
				
				testThead = new Thread(testingRunnable, "NetworkTest-"+this.hashCode());
				testThead.start();
				started = true;
				mGid = gid;
				
				if (username != null) {
					mUname = username;
				}		
				
				if (pwd != null) {
					mPasswd = pwd;
				}
				
				// GlnkTest is started only with a non-negative net type and a non-empty gid. In
				// the other cases the worker ends the run by posting STOP_CHN itself.
				int ntype = mGlnkService.getNetType();
				if(ntype >=0 && gid != null && (!"".equals(gid))){
					gtest.start(gid);
				}
				
				return 0;
			}
		}
	}
	
	public void stop() {
		synchronized (lock) {
			if (started) {
				started = false;
				// Wakes any stage blocked in lock.wait. With started false its loop ends and msg
				// may still be null, so that stage reports a blank value and returns false.
				lock.notifyAll();//各线程等待函数收到，检测网络信息项完成
				gtest.stop();
				if (testingChannel != null) {
					testingChannel.stop();
					testingChannel.release();
					testingChannel = null;
					// testThead is only cleared here when a channel existed; otherwise the
					// STOP_CHN handler clears it.
					testFinish();
				}
			}
		}
	}
	
	/**
	 * Releases and drops the GlnkTest created in the constructor; repeated calls do nothing.
	 */
	public void release() {
		if (gtest != null) {
			gtest.release();
			gtest = null;
		}
	}
	
	private void testFinish() {
		testThead = null;
	}

	private Runnable testingRunnable = new Runnable() {

		@Override
		public void run() {
			
			testFirst();	//第一次检测网络类型
			
			int ntype = mGlnkService.getNetType();
			if(ntype >=0){
				// Reports the nameserver at progress 10, before any stage waits.
				onTestRs("DNS: " + GlnkService.getNameserver(), 10);
				testGateway();	//先检测网关
				
				if (started) {
					String addr = "LBS";
					boolean b =testPing(GlnkService.getLBSAddr()) ;
					String summary = "PING "+addr+": "+(b ?"OK": "Failed");
					onTestRs(summary, 20);
				}
				
				if (mGid != null && !"".equals(mGid)) {
					if (started) {
						onTestRs("GID: "+mGid, 20);	
					}		
					// DNS is evaluated first and the || chain short-circuits. A failed DNS stage
					// skips LBS and GooSvr, and a failed LBS stage skips GooSvr, before STOP_CHN
					// is scheduled.
					boolean testRs = testDNS(); //测试DNS
					if (!testRs || !testLBS() || !testGooSvr()) {
						handler.sendEmptyMessageDelayed(STOP_CHN, 500);	
					} else {
						// The channel is created only while still started. Its NetTestDataSource
						// callbacks then report the outcome and schedule the end of the test.
						if (started) {
							testingSource = new NetTestDataSource();
							testingChannel = new GlnkChannel(testingSource);
							testingChannel.setMetaData(mGid, mUname, mPasswd, 0, 65539, 0);
							// Reconnecting and mode switching are disabled, so a single connection
							// attempt decides the result.
							testingChannel.setReconnectable(false);
							testingChannel.setModeChangeable(false);
							testingChannel.start();
						}
					}
				} else {
					handler.sendEmptyMessageDelayed(STOP_CHN, 500);
				}
			} else {
				handler.sendEmptyMessageDelayed(STOP_CHN, 500);
			}
		}
	};

	private void onTestRs(String rs, int progress) {
		mListener.onTesting(rs, progress );
	}

	private void testFirst() {
		String text ="\u59ab\ufffd\u5a34\u5b2b\u6902\u95c2\ufffd:\n"+ DateUtil.getDateOfString();
		onTestRs(text, 0);
		text = "Glnk \u9417\u581f\u6e70:\n" + GlnkClient.getGlnkCVersion();
		onTestRs(text,0);
		text = "Glnk Build:\n" + GlnkClient.getGlnkBuildDate();
		onTestRs(text, 1);
		text = "\u93b5\u5b2b\u6e80\u935d\u4f7a\u589d: " + android.os.Build.BRAND;		
		onTestRs(text, 1);
		text = "\u93b5\u5b2b\u6e80\u9368\u5b2a\u5f7f: " + android.os.Build.MODEL;		
		onTestRs(text, 1);
		text = "\u7eef\u8364\u7cba\u9417\u581f\u6e70: " + android.os.Build.VERSION.RELEASE;		
		onTestRs(text, 1);
		
		// Net type 1 is reported as WIFI. Type 0 is refined by getNetworkClass into 2G, 3G or 4G
		// for classes 1, 2 and 3, with a fallback label otherwise. Type 2 and any other value get
		// their own labels.
		int ntype = mGlnkService.getNetType();
		String netClass = "";
		if (ntype == 1) {
			netClass = "WIFI";
		} else if(ntype == 0) {
			int nclass = mGlnkService.getNetworkClass();
			if (nclass == 1) {
				netClass = "2G";
			} else if(nclass == 2) {
				netClass = "3G";
			} else if(nclass == 3) {
				netClass = "4G";
			} else {
				netClass ="\u7ec9\u8bf2\u59e9";
			}
		} else if(ntype == 2) {
			netClass ="\u93c8\u590c\u568e"; 
		} else {
			netClass ="\u93c3\ufffd";
		}
		text = "\u7f03\u6220\u7cb6\u7eeb\u8bf2\u7037: "+netClass;
		onTestRs(text, 1);

		text = "IP Addr: "+mGlnkService.getLocalIP();
		onTestRs(text, 10);
	}
	
	/**
	 * ping
	 * @param addr IP        
	 * @return ok or faild
	 */
	public static boolean testPing(String addr) {
        Process p = null;
        boolean ping = false;
        try {
            // -c 2 sends two echo requests and -w 15 bounds the run at 15 seconds, so waitFor
            // returns in bounded time. Only exit status 0 counts as success, and any exception
            // leaves the result false.
            p = Runtime.getRuntime().exec("ping -c 2 -w 15 "+addr);
            int status = p.waitFor();
            if (status == 0) {
            	ping = true;
            } else {
            	ping = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	// The process is destroyed on every path, including after an exception.
        	if (p != null) {
        		p.destroy();
        	}
        }
        return ping;
	}


	/**
	 * Splits a stage message at colons into the code (_rs) and the shown value (_val). For
	 * example, "0:text" gives _rs "0" and _val "text", and a message without a colon gives only
	 * _val. Null or blank input gives _val " " with no _rs, which callers treat as failure. Only
	 * the first two pieces are kept, so "0:a:b" yields _val "a".
	 */
	private HashMap<String, String> getResult(String msg) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (msg == null || "".equals(msg.trim())) {			
			map.put("_val", " ");
			return map;
		}
		if (msg.indexOf(":") >= 0) {
			String[] arrRs = msg.split(":");
			map.put("_rs", arrRs[0]);
			map.put("_val", arrRs[1]);
		} else {
			map.put("_val", msg);
		}		
		return map;
	}
	
	/**
	 * 测试网关ping　
	 *@return ok or faild
	 */
	private boolean testGateway() {
		
		int ntype = mGlnkService.getNetType();
		boolean testPing = false;
		// Runs only for type 1 (reported as WIFI) with a context; otherwise nothing is pinged or
		// reported, and false is returned.
		if (ntype == 1 && mGlnkService.getContext() != null) {
			WifiManager wifii = (WifiManager) mGlnkService.getContext().getSystemService(Context.WIFI_SERVICE);
			DhcpInfo d = wifii.getDhcpInfo();
			// DhcpInfo.gateway is an int, and NetState turns it into the text address handed to
			// ping.
			String gwip =  NetState.intToInetAddress(d.gateway);
			testPing = testPing(gwip);
			String summary = "PING gateway : "+gwip+ (testPing ?" OK": " Failed");
			onTestRs(summary, 20);
		}
		return testPing;
	}
	
	/**
	 * 测试域名解析
	 */
	private boolean testDNS() {

		boolean ret = false;
		String msg = null;
		try {
			// Polls arriveAt once per second while started. wait releases lock, so stop() can
			// enter and notify meanwhile.
			synchronized (lock) {
				while (started) {
					msg = this.gtest.arriveAt(TEST_DNS);
					if (msg != null) {
						break;
					} else {
						lock.wait(1000);
					}
				} //~while
			} //~synchronized
			HashMap<String, String> mapRs = getResult(msg);
			onTestRs("LBS resolving : "+mapRs.get("_val"), 20);
			String rs = mapRs.get("_rs");
			if (rs == null) {
				return false;
			}
			// Only a code of "0" after trimming counts as passing; any other code, or none, fails
			// the stage.
			if ("0".equals(rs.trim())) {
				ret = true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
		return ret ;
	}

	//LBS
	private boolean testLBS() {
		
		boolean ret = false;
		String msg = null;		
		try {
			synchronized (lock) {
				while (started) {
					// Uses the same wait-and-parse pattern as testDNS, for the LBS stage.
					msg = this.gtest.arriveAt(TEST_LBS);
					if (msg != null) {
						break;
					} else {
						lock.wait(1000);
					}
				} //~while
			} //~synchronized
			
			HashMap<String, String> mapRs = getResult(msg);			
			onTestRs("LBS: "+mapRs.get("_val"), 20);
			
			String rs = mapRs.get("_rs");
			if (rs == null) {
				return false;
			}			
			if ("0".equals(rs.trim())) {
				ret = true;
			} 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	//GooSvr
	private boolean testGooSvr() {
		boolean ret = false;
		String msg = null;		
		try {
			synchronized (lock) {
				while (started) {
					// Uses the same wait-and-parse pattern as testDNS, for the GooSvr stage.
					msg = this.gtest.arriveAt(TEST_GOOSVR);
					if (msg != null) {
						break;
					} else {
						lock.wait(1000);
					}
				} //~while
			} //~synchronized
			
			HashMap<String, String> mapRs = getResult(msg);			
			onTestRs("GOOSVR: "+mapRs.get("_val"), 20);
			
			String rs = mapRs.get("_rs");
			if (rs == null) {
				return false;
			}
			if ("0".equals(rs.trim())) {
				ret = true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			switch (msg.what) {
			// STOP_CHN arrives 500 ms after a failure or a channel outcome. stop() tears down any
			// channel, and testFinish clears the thread reference so start can run again.
			case STOP_CHN:
				stop(); 
				testFinish(); 
				
				if (mListener != null) {
					mListener.onTestFinish();
				}
				 
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Channel callbacks for the test connection. Each report is suppressed once started is
	 * cleared.
	 */
	class NetTestDataSource extends DataSourceListener2 {
		int loginRs = 0;

		@Override
		public void onConnecting() {}

		@Override
		public void onConnected(int mode, String ip, int port) {
			if (started) {
				onTestRs("\u8fde\u63a5\u6210\u529f: "+mode, 20);
			}
		}
		@Override
		public void onDisconnected(int errcode) {
			if (started) {
				onTestRs("\u8fde\u63a5\u65ad\u5f00: "+errcode, 20);
				// A disconnect ends the test.
				handler.sendEmptyMessageDelayed(STOP_CHN, 500);
			}
		}
		@Override
		public void onAuthorized(int state) {
			// loginRs records the last state even when started is already false.
			loginRs = state;
			if (started) {
				// States 1 and 2 get fixed messages, and other states show the raw code. Every
				// outcome ends the test.
				if (state == 1) {
					onTestRs("\u767b\u5f55\u6210\u529f", 20);
				} else if (state == 2) {
					onTestRs("\u767b\u5f55\u5931\u8d25: \u7528\u6237\u6216\u5bc6\u7801\u4e0d\u6b63\u786e", 20);
				} else {
					onTestRs("\u767b\u5f55\u5931\u8d25: "+state, 20);
				};
				handler.sendEmptyMessageDelayed(STOP_CHN, 500);
			}
		}
		@Override
		public void onPermision(int permission) {}

		public void onRecvDevRecVersion(int nVersion, int NReverse) {
			
		}

	}
	
	public static interface OnTestingListener {
		public void onTesting(String rs, int progress);
		public void onTestFinish();
	}
	/**
	 * Returns -1 when any argument is null, when the net type is negative, on a non-200 reply or
	 * on any exception; otherwise it returns the integer decoded from the reply.
	 */
	public int post2Server(String gid, String type, String rs) {
		if(gid == null || type == null || rs == null){
			return -1;
		}
		
		int ntype = GlnkService.getInstance().getNetType();
		if(ntype < 0){
			return -1;
		}
		
		JSONObject param = new JSONObject();

		String re = "";
			try {
				// Each value's bytes, in the platform default charset, are RC4-encrypted with
				// RC4_KEY and then Base64 encoded.
				param.put("did",
						new String(Base64.encode(RC4Test.RC4(gid.getBytes(),
								RC4_KEY))));
				param.put("type",
						new String(Base64.encode(RC4Test.RC4(type.getBytes(),
								RC4_KEY))));
				param.put("rs",
						new String(Base64.encode(RC4Test.RC4(rs.getBytes(),
								RC4_KEY))));
				
				HttpPost httpPost = new HttpPost(POST_URL);
				StringEntity se = new StringEntity(param.toString());
				httpPost.setEntity(se);
				HttpClient httpClient = new DefaultHttpClient();
				// Sets 30-second connect and read timeouts.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httpClient
						.getParams()
						.setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(httpResp.getEntity(),
							"UTF-8");
					System.out.println("result: " + result);
					// The reply's "re" field is reversed by Base64 decoding, then RC4 with the
					// same key, then parsing as an int. A non-numeric result lands in the catch
					// and yields -1.
					re = new JSONObject(result).getString("re");
					System.out.println("re1: " + re);
					re = new String(RC4Test.RC4(
							Base64.decode(re), RC4_KEY));
					System.out.println("re2: " + re);
					
					return Integer.parseInt(re);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return -1;
	}
	/**
	 * Overwrites filePath with one line per entry and shows a toast only on success. Toast needs a
	 * Looper thread, so call this from the UI thread. Errors are only printed.
	 */
	public static void save2File(Context context, ArrayList<String> list, String filePath){
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {  
			fw = new FileWriter(filePath, false);
			bw = new BufferedWriter(fw);
			for (int i = 0; i < list.size(); i++) {
            	bw.write(list.get(i) + "\n");
            }  
            Toast.makeText(context, "Saved to " + filePath, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	try {
        		if (bw != null)
        			bw.close();
			} catch (IOException e) {}
        	
	        if (fw != null) {  
	            try {  
	                fw.close();  
	            } catch (IOException e) {  
	            	e.printStackTrace();
	            }  
	        }  
        }
	}
}
