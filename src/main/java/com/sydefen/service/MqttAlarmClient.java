/*
 * Keeps one MQTT connection to a single broker using the IBM MQTT client, subscribes to the topic
 * APPName/IMEI, and hands each arriving payload to ClientCallBack.showMessage as a string. The
 * constructor starts connect at once. connect runs the blocking createMQTTConnect on the shared
 * thread pool, and the volatile lastConnectFinish flag keeps only one attempt running at a time.
 * sendKeepAlive publishes to APPName/keepalive. A failed keepalive, a missing client or a lost
 * connection calls reConnect, which drops the client, waits CONNECT_INTERIVAL and connects again.
 * destoryMqtt sets IsClose, which stops every later reconnect.
 */
package com.sydefen.service;

import android.util.Log;

import com.sydefen.utils.LogUtil;
import com.sydefen.utils.ThreadPoolUtil;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;

public class MqttAlarmClient {
	private static final String TAG = "MqttAlarmClient";
	private String hostName;// 与MQTT连接的服务器
	private int PORT;// MQTT服务的端口号
	private String APPName;// 客户端名称
	private String IMEI;// 设备唯一标识号
	/**
	 * Built in the constructor as APPName + "/" + IMEI; for example "app" and "123" give
	 * "app/123". The same string is both the client id and the only topic subscribed.
	 */
	private String clientToken;// 客户端ID,同时作为订阅的topic
	private IMqttClient mqttClient = null;
	private MqttPersistence MQTT_PERSISTENCE = null;
	/**
	 * 120 seconds, passed to connect as the keep-alive interval.
	 */
	private short MQTT_KEEP_ALIVE = 60 * 2; // 默认两分钟
	private long CONNECT_INTERIVAL = 500;// 重连等待时间,默认为0.5秒
	/**
	 * One QoS entry, matching the one-element topic array built in subscribeToTopic.
	 */
	private int[] MQTT_QUALITIES_OF_SERVICE = { 0 };
	private long createTime = 0;

	private PushServices parentService;
	/**
	 * Volatile because the pool thread clears it in a finally block while reConnect reads it on
	 * other threads.
	 */
	private volatile boolean lastConnectFinish = true;// 上一次连接是否已结束
	/**
	 * Set only by destoryMqtt and never reset, so once set, no new connection is kept.
	 */
	private boolean IsClose = false;
	private ClientCallBack callBack;

	private MqttCallback mqttCallback;// MQTT消息监听器

	/**
	 * MQTT连接对象的对外提供的接口,获取网络状态或者显示推送的信息方法
	 *
	 */
	public interface ClientCallBack {
		boolean getNetworkStatus();

		void showMessage(String message);
	}

	/**
	 * MQTT连接类.
	 * 
	 * @param brokerHostName
	 *            连接的主机名
	 * @param iport
	 *            连接的端口
	 * @param clientName
	 *            连接的客户端
	 * @param IMEI
	 *            手机唯一标识号
	 * @param service
	 *            PushServices对象
	 * @param interfaces
	 *            回调接口
	 */
	public MqttAlarmClient(String brokerHostName, int iport, String clientName, String IMEI, PushServices service, ClientCallBack interfaces) {
		// The last step, connect(), returns before the broker is reached, so mqttClient stays null
		// until the pool task assigns it.
		hostName = brokerHostName;
		PORT = iport;
		APPName = clientName;
		this.IMEI = IMEI;
		callBack = interfaces;
		parentService = service;
		mqttCallback = new MqttCallback();
		clientToken = APPName + "/" + this.IMEI;
		connect();
	}

	/**
	 * 获取MqttClient对象的创建时间.
	 * 
	 * @return
	 */
	public long getCreateTime() {
		return createTime;
	}

	/**
	 * 设置创建时间
	 * 
	 * @param time
	 */
	public void setCreateTime(long time) {
		createTime = time;
	}

	/**
	 * 获取MqttClient
	 * 
	 * @return
	 */
	public IMqttClient getMqttClient() {
		return mqttClient;
	}

	/**
	 * 断开MQTT连接
	 */
	private void disconnect() {
		LogUtil.print(parentService, TAG, "断开MQTT的连接:" + hostName + ":" + PORT, "disconnected:" + hostName + ":" + PORT);
		try {
			// Only MqttPersistenceException is caught; every caller sets mqttClient to null
			// afterwards.
			if (mqttClient != null) {
				mqttClient.disconnect();
			}
		} catch (MqttPersistenceException e) {
			Log.e(TAG, "MqttException" + (e.getMessage() != null ? e.getMessage() : " NULL"), e);
		}
	}

	/**
	 * @param topicName
	 *            topic
	 * @throws MqttException
	 */
	private void subscribeToTopic(String topicName) throws MqttException {
		// When there is no connection this only logs and returns without throwing, so
		// createMQTTConnect carries on without a subscription.
		if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
			// quick sanity check - don't try and subscribe if we don't have
			// a connection
			Log.e(TAG, "Connection error ：" + "No connection");

		} else {
			String[] topics = { topicName };
			mqttClient.subscribe(topics, MQTT_QUALITIES_OF_SERVICE);
		}
	}

	/**
	 * @param topicName
	 *            要publish的topic
	 * @param message
	 *            要publish的消息
	 * @throws MqttNotConnectedException
	 * @throws MqttException
	 * @throws MqttPersistenceException
	 * @throws IllegalArgumentException
	 * @throws InterruptedException
	 */
	private void publishToTopic(String topicName, String message) throws MqttNotConnectedException, MqttException,
			MqttPersistenceException, InterruptedException, IllegalArgumentException {
		// A missing or unconnected client starts reConnect and then returns normally, so the
		// caller's catch block does not run in this case.
		if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
			LogUtil.print(parentService, TAG,
					"MQTT对象 " + hostName + ":" + PORT + " 没有连接...", hostName + ":" + PORT
							+ " disconnection");
			LogUtil.print(parentService, TAG, "开始重连...", "reconnect...");
			reConnect();
			return;
		}
		Log.v(TAG, "start publish...");
		// QoS 0 with retained set to true, so the broker keeps the latest payload on that topic;
		// the return value is only logged.
		int ret = mqttClient.publish(topicName, // destinationName
				message.getBytes(), // payload
				0, // qualityOfService,
				true // retained
		);
		Log.v(TAG, "publish ret = " + ret);
	}

	/**
	 * 创建一个Mqtt连接.
	 * 
	 * @throws Exception
	 */
	private void createMQTTConnect() throws Exception {
		LogUtil.print(parentService, TAG, "开始创建MQTT对象:" + hostName + ":" + PORT, "start create:" + hostName + ":" + PORT+",Token:"+clientToken);
		String mqttConnSpec = "tcp://" + hostName + "@" + PORT;
		// 创建mqtt
		mqttClient = MqttClient.createMqttClient(mqttConnSpec, MQTT_PERSISTENCE);
		// With cleanStart true the broker does not keep earlier subscriptions, which is why a
		// subscribe follows every connect.
		mqttClient.connect(clientToken, true/* cleanStart */, MQTT_KEEP_ALIVE);
		// connect blocks, so destoryMqtt may run during it. Because both use the same lock, the
		// new connection is either closed here or is still assigned when destoryMqtt runs and is
		// closed there.
		synchronized (this) {
			if (IsClose) {
				disconnect();
				mqttClient = null;
				return;
			}
		}
		// The handler is registered before subscribing, so messages that arrive right after the
		// subscription reach the callback.
		mqttClient.registerSimpleHandler(mqttCallback);
		subscribeToTopic(clientToken);
		if (mqttClient.isConnected()) {
			LogUtil.print(parentService, TAG, "已经与MQTT对象:" + hostName + ":" + PORT + " 建立连接,token:"+clientToken, "Connection established to " + hostName + " on topic:" + clientToken);
		}
	}

	/**
	 * 销毁Mqtt对象
	 */
	public synchronized void destoryMqtt() {
		IsClose = true;
		disconnect();
		mqttClient = null;
	}

	/**
	 * 重新连接.
	 */
	private synchronized void reConnect() {
		Log.v(TAG, "on reconnect...");
		// A call made while an attempt is still running is dropped, not queued; that attempt is
		// expected to finish the job.
		if (lastConnectFinish) {
			disconnect();
			mqttClient = null;
			lastConnectFinish = false;
			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					try {
						// If the sleep is interrupted, the task only logs it and goes on to
						// connect.
						Thread.sleep(CONNECT_INTERIVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked after the delay, so a destoryMqtt call during the wait stops the
					// reconnect.
					if (!IsClose) {
						connect();
					}
				}
			});
		} else {
			Log.v(TAG, "waiting last connect finish...");
		}
	}

	/**
	 * 建立连接
	 */
	private void connect() {
		LogUtil.print(parentService, TAG, "开始MQTT的连接:" + hostName + ":" + PORT, "start mqtt connect:" + hostName + ":" + PORT);
		// The flag is set before the pool task is queued, so a reConnect call made before the
		// task starts does not pass the check.
		lastConnectFinish = false;
		// The connection is made on a pool thread because createMQTTConnect blocks on the network.
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					createMQTTConnect();
				} catch (com.ibm.mqtt.MqttException e) {
					LogUtil.print(parentService, TAG,
							"▲与:"+hostName+":"+PORT+" 连接失败,请检查网络或服务端是否开启.", "new " + hostName + " err " + e.getMessage());
					e.printStackTrace();
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					// Runs on success, on every catch and on the early return when IsClose is set.
					// A failed attempt does not retry by itself; the next try comes from
					// sendKeepAlive or connectionLost.
					lastConnectFinish = true;
				}
			}
		});
	}

	/**
	 * 保持MQTT连接
	 */
	public void sendKeepAlive() {
		LogUtil.print(parentService, TAG, "进入 MqttClient sendKeepAlive 方法", "start MqttClient sendKeepAlive");
		try {
			// Every client with the same APPName publishes to one shared topic, for example
			// "app/keepalive". Any exception leads to reConnect.
			publishToTopic(APPName + "/keepalive", "message");
		} catch (Exception e) {
			LogUtil.print(parentService, TAG,
					"▲ MQTT心跳失败...", "▲ sendKeepAlive failed");
			Log.e(TAG, "on keep alive err " + ("\\n" + (e.getMessage() != null ? e.getMessage() : "NULL")));
			reConnect();
			return;
		}
		LogUtil.print(parentService, TAG,
				"MQTT对象 " + hostName + ":" + PORT + " 保持连接中...", hostName + ":" + PORT + " alive...");
	}

	/**
	 * 验证host和Port是否与当前连接一致.
	 * 
	 * @param pushIP
	 *            MQTT连接的host
	 * @param port
	 *            MQTT的端口
	 * @return
	 */
	public boolean clientExist(String pushIP, int port) {
		// Throws NullPointerException when pushIP is null.
		return pushIP.equals(hostName) && port == PORT;
	}

	/**
	 * MQTT消息监听器
	 *
	 */
	class MqttCallback implements MqttSimpleCallback {

		/*
		 * connection to the message broker is lost, then the connectionLost
		 * method will be called.
		 */

		/**
		 * MQTT连接丢失时调用,网络可用时进行重连
		 */
		public void connectionLost() throws Exception {
			LogUtil.print(parentService, TAG,
					"▲" + hostName + ":" + PORT + "连接丢失.", hostName + ":" + PORT + " connection lost");
			// The client is dropped without calling disconnect. With no network it stays null
			// until a later sendKeepAlive sees the null and calls reConnect.
			mqttClient = null;
			if (callBack.getNetworkStatus()) {
				// 网络有连接,进行重连
				LogUtil.print(parentService, TAG, "进行重连...", "start reconnect...");
				reConnect();
			}
		}

		/*
		 * 当服务有向Android发送消息的时候此方法将回被调用
		 */
		/**
		 * MQTT消息到达,交给回调显示
		 */
		public void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception {
			// Decoded with the platform default charset, which is UTF-8 on Android.
			String message = new String(payload);
			callBack.showMessage(message);
		}

	}

}
