/*
 * Receives UDP datagrams on port 6666 in a background thread, parses each as JSON and passes those
 * with a "cmd" key, with the sender's address, to socketHandler. socketHandler runs on the looper
 * of the thread that first initialises this class. It hands everything except initMsg to
 * handler409 while one is attached, answers devID with this device's IPv4 address, and sends all
 * else to procData. procData turns each command into a local broadcast on one of three reused
 * Intents chosen by style 0, 1 or 2, and saves settings through SharedPreferencesUtils. initSocket
 * must run first, because it sets context and localBroadcastManager, which the dispatch code uses;
 * stopServerSocket ends the loop and closes the socket.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import net.fennotia.www.hcb_queuing_machine.StartActivity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui.Main601Activity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui.OriginalActivity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui.SecondActivity;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理局域网内的数据通信
 */
public class DeviceServerHelpter {

	/**
	 * Created eagerly when the class loads, so socketHandler and handler are created on that same
	 * thread.
	 */
	private static DeviceServerHelpter deviceServerHelpter = new DeviceServerHelpter();
	
	/**
	 * One socket on port 6666 serves both receiving and replies, so devID answers leave from port
	 * 6666.
	 */
	private DatagramSocket serverSocket;
	private LocalBroadcastManager localBroadcastManager; // 主要用来给activity发送消息，通知activity界面及时更新
	private Context context;
	/**
	 * Each Intent is reused for every broadcast of its style, so extras set by earlier commands
	 * stay on it. For example, a "call" broadcast on intent still carries the vol put there by an
	 * earlier initMsg.
	 */
	private Intent intent = new Intent("com.spencer.LOCAL_BROADCAST.style1");
	private Intent intent2 = new Intent("com.spencer.LOCAL_BROADCAST.style2");
	private Intent intent3 = new Intent("com.spencer.LOCAL_BROADCAST.style3");
	/**
	 * True means the receive loop should keep running; it also makes a second initSocket call
	 * return at once.
	 */
	private boolean isStopUdp = false;
	private Handler handler409 = null; // 409主界面运行时，除initMsg外的数据交给它处理

	/** 获取管理该类的实例  */
	public static DeviceServerHelpter getInstance(){
		return deviceServerHelpter;
	}
	
	/**
	 * 创建服务端
	 * @param context
	 */
	public void initSocket(Context context) {
		if (isStopUdp) {
			return;
		}
		
		this.context = context;
		// Set before binding, and reset to false if binding fails, so a later call can try again.
		isStopUdp = true;
	
		try {
			if (serverSocket == null) {
				serverSocket = new DatagramSocket(6666);
			}
		} catch (SocketException e) {
			e.printStackTrace();
			isStopUdp = false;
			return;
		}
		
		localBroadcastManager = LocalBroadcastManager.getInstance(context);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is read only between receives. stopServerSocket closes the socket,
				// which makes the blocked receive throw; the loop then sees false and exits.
				while (isStopUdp) {
					// 定义一个字节数组
					byte[] data = new byte[1024];
					// 将字节数组与DatagramPacket封装在一起
					DatagramPacket packet = new DatagramPacket(data, data.length);

					try {
						serverSocket.receive(packet); // 阻塞等待数据
						// The whole buffer is decoded, not just the received length. trim removes
						// the trailing zero bytes, because they decode to characters at or below
						// U+0020.
						String current_data = new String(data, 0, data.length);
						current_data = current_data.trim();
						Log.e("ContentValues", "接收到的数据：" + current_data);
						
						// Text that is not JSON throws JSONException, which is logged, and the
						// loop waits for the next datagram.
						JSONObject jsonObject = new JSONObject(current_data);
						if (jsonObject.has("cmd")) {
							jsonObject.getString("cmd");
							Message message = new Message();
							Bundle bundle = new Bundle();
							// Only the raw text, sender ip and sender port travel in the Bundle,
							// so the handler parses the JSON again.
							bundle.putString("data", current_data);
							bundle.putString("ip", packet.getAddress().getHostAddress()); // 发送方的ip地址
							bundle.putInt("port", packet.getPort()); // 发送方的端口号
							message.setData(bundle);
							socketHandler.sendMessage(message);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	public Handler socketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// handler409 gets this same Message through a direct handleMessage call, so it
				// runs synchronously on this thread.
				JSONObject jsonObject = new JSONObject(msg.getData().getString("data"));
				String cmd = jsonObject.getString("cmd");
				// initMsg is always handled here, even while the 409 screen is attached.
				if (handler409 != null && !cmd.equalsIgnoreCase("initMsg")) {
					handler409.handleMessage(msg);
				} else if (cmd.equalsIgnoreCase("devID")) {
					// The reply looks like {"status":1,"lastCmd":"devID","ext":"{\"ip\":\"…\"}"},
					// with ext stored as a string rather than a nested object.
					JSONObject jsonObject2 = MergeJson(cmd);
					/**
					 * 将本机IP回应给发送方
					 */
					sendData(jsonObject2.toString(),
							msg.getData().getString("ip"), 
							msg.getData().getInt("port"));
				} else {
					procData(msg.getData().getString("data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private JSONObject MergeJson(String cmd) {
		JSONObject ext = null;
		JSONObject merge = null;
		
		try {
			merge = new JSONObject();
			merge.put("status", 1);
			merge.put("lastCmd", cmd);
			
			ext = new JSONObject();
			// When getIPAddress returns null, put drops the key, so ext becomes "{}".
			ext.put("ip", getIPAddress());
			merge.put("ext", ext.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merge;
	}
	
	/** 接收服务端发送过来的客户端初始化信息 */
	private void recData(String data) {
		try {
			String marqueeStr = "";
			String jsonDatas = "";
			JSONObject jsonObject = new JSONObject(data);
			
			// Styles 0 and 2 carry vol, changMusic, shop_name, custom_phone, marqueeStr and
			// jsonDatas; style 1 carries only the last two. A missing key throws before any
			// putExtra call, so nothing is broadcast or stored.
			int style = jsonObject.getInt("style");
			if (style == 0) {
				int vol = jsonObject.getInt("vol");
				boolean changMusic = jsonObject.getBoolean("changMusic");
				marqueeStr = jsonObject.getString("marqueeStr");
				String shop_name = jsonObject.getString("shop_name");
				String custom_phone = jsonObject.getString("custom_phone");
				jsonDatas = jsonObject.getString("jsonDatas");
				
				intent.putExtra("cmd", "initMsg");
				intent.putExtra("vol", vol);
				intent.putExtra("changMusic", changMusic);
				intent.putExtra("shop_name", shop_name);
				intent.putExtra("custom_phone", custom_phone);
				intent.putExtra("marqueeStr", marqueeStr);
				intent.putExtra("jsonDatas", jsonDatas);
				localBroadcastManager.sendBroadcast(intent); // 发送本地广播
				
				SharedPreferencesUtils.setParam(context, "vol", vol);
				SharedPreferencesUtils.setParam(context, "changMusic", changMusic);
			} else if (style == 1) {
				marqueeStr = jsonObject.getString("marqueeStr");
				jsonDatas = jsonObject.getString("jsonDatas");
				
				intent2.putExtra("cmd", "initMsg");
				intent2.putExtra("marqueeStr", marqueeStr);
				intent2.putExtra("jsonDatas", jsonDatas);
				localBroadcastManager.sendBroadcast(intent2); // 发送本地广播
			} else if (style == 2) {
				int vol = jsonObject.getInt("vol");
				boolean changMusic = jsonObject.getBoolean("changMusic");
				marqueeStr = jsonObject.getString("marqueeStr");
				String shop_name = jsonObject.getString("shop_name");
				String custom_phone = jsonObject.getString("custom_phone");
				jsonDatas = jsonObject.getString("jsonDatas");
				
				intent3.putExtra("cmd", "initMsg");
				intent3.putExtra("vol", vol);
				intent3.putExtra("changMusic", changMusic);
				intent3.putExtra("shop_name", shop_name);
				intent3.putExtra("custom_phone", custom_phone);
				intent3.putExtra("marqueeStr", marqueeStr);
				intent3.putExtra("jsonDatas", jsonDatas);
				localBroadcastManager.sendBroadcast(intent3); // 发送本地广播
				
				SharedPreferencesUtils.setParam(context, "vol", vol);
				SharedPreferencesUtils.setParam(context, "changMusic", changMusic);
			}
			// For a style other than 0 to 2, nothing is broadcast, but these values and the style
			// number are still stored.
			SharedPreferencesUtils.setParam(context, "marqueeStr", marqueeStr);
			SharedPreferencesUtils.setParam(context, "jsonDatas", jsonDatas);
			// procData reads this stored style to decide whether to launch a screen and which
			// Intent receives "style" commands.
			SharedPreferencesUtils.setParam(context, "currentStyle", style);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 接收服务端发送过来的关于排号的信息 */
	private void recCall(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			
			// Style 1 sends waitcount, read as an int and turned into a string, in place of
			// callpath.
			int style = jsonObject.getInt("style");
			if (style == 0) {
				String callpath = jsonObject.getString("callpath");
				String callname = jsonObject.getString("callname");
				String callnumber = jsonObject.getString("callnumber");
				
				intent.putExtra("cmd", "call");
				intent.putExtra("callpath", callpath);
				intent.putExtra("callname", callname);
				intent.putExtra("callnumber", callnumber);
				localBroadcastManager.sendBroadcast(intent); // 发送本地广播
			} else if (style == 1) {
				String waitcount =  String.valueOf(jsonObject.getInt("waitcount"));
				String callname = jsonObject.getString("callname");
				String callnumber = jsonObject.getString("callnumber");
				
				intent2.putExtra("cmd", "call");
				intent2.putExtra("callname", callname);
				intent2.putExtra("callnumber", callnumber);
				intent2.putExtra("waitcount", waitcount);
				localBroadcastManager.sendBroadcast(intent2); // 发送本地广播
			} else if (style == 2) {
				String callpath = jsonObject.getString("callpath");
				String callname = jsonObject.getString("callname");
				String callnumber = jsonObject.getString("callnumber");
				
				intent3.putExtra("cmd", "call");
				intent3.putExtra("callpath", callpath);
				intent3.putExtra("callname", callname);
				intent3.putExtra("callnumber", callnumber);
				localBroadcastManager.sendBroadcast(intent3); // 发送本地广播
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void procData(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String cmd = jsonObject.getString("cmd");

			if (cmd.equalsIgnoreCase("initMsg")) {
				// The default of -1 marks "no style stored yet". The value is an Object, so it
				// goes through toString and parseInt.
				String currentStyle = SharedPreferencesUtils.getParam(context, "currentStyle", Integer.valueOf(-1)).toString();
				int current_Style = Integer.parseInt(currentStyle);
				
				// The first initMsg starts the screen for the received style from
				// StartActivity.activity and finishes that activity. The same data then reaches
				// recData through handler 2000 ms later instead of now; recData stores the style,
				// so later initMsg commands go straight to recData.
				if (current_Style < 0) { // 当前的风格没有记录
					Intent intent = new Intent();
					if (jsonObject.getInt("style") == 0) {
						intent.setClass(StartActivity.activity, Main601Activity.class);
					} else if (jsonObject.getInt("style") == 1) {
						intent.setClass(StartActivity.activity, SecondActivity.class);
					} else if (jsonObject.getInt("style") == 2) {
						intent.setClass(StartActivity.activity, OriginalActivity.class);
					}
					StartActivity.activity.startActivity(intent);
					StartActivity.activity.finish();
					
					Message message = new Message();
					message.obj = data;
					handler.sendMessageDelayed(message, 2000);
					
					return;
				}
				recData(data);
			} else if (cmd.equalsIgnoreCase("call")) { // 关于排号的信息
				recCall(data);
			} else if (cmd.equalsIgnoreCase("volume")) { // 关于音量的信息
				
				// Only styles 0 and 2 handle volume; other styles ignore it and store nothing.
				int style = jsonObject.getInt("style");
				if (style == 0) {
					int vol = jsonObject.getInt("vol");
					intent.putExtra("cmd", "volume");
					intent.putExtra("current_vol", vol);
					localBroadcastManager.sendBroadcast(intent); // 发送本地广播
					
					SharedPreferencesUtils.setParam(context, "vol", vol);
				} else if (style == 2) {
					int vol = jsonObject.getInt("vol");
					intent3.putExtra("cmd", "volume");
					intent3.putExtra("current_vol", vol);
					localBroadcastManager.sendBroadcast(intent3); // 发送本地广播
					
					SharedPreferencesUtils.setParam(context, "vol", vol);
				}
			} else if (cmd.equalsIgnoreCase("music")) { // 关于背景音乐的信息
				// As with volume, only styles 0 and 2 react to music and save changMusic.
				int style = jsonObject.getInt("style");
				if (style == 0) {
					boolean changMusic = jsonObject.getBoolean("changMusic");
					intent.putExtra("cmd", "music");
					intent.putExtra("changMusic", changMusic);
					localBroadcastManager.sendBroadcast(intent); // 发送本地广播
					
					SharedPreferencesUtils.setParam(context, "changMusic", changMusic);
				} else if (style == 2) {
					boolean changMusic = jsonObject.getBoolean("changMusic");
					intent3.putExtra("cmd", "music");
					intent3.putExtra("changMusic", changMusic);
					localBroadcastManager.sendBroadcast(intent3); // 发送本地广播
					
					SharedPreferencesUtils.setParam(context, "changMusic", changMusic);
				}
			} else if (cmd.equalsIgnoreCase("marquee")) { // 关于跑马灯的信息
				int style = jsonObject.getInt("style");
				String marqueeStr = jsonObject.getString("marqueeStr");
				if (style == 0) {
					intent.putExtra("cmd", "marquee");
					intent.putExtra("marqueeStr", marqueeStr);
					localBroadcastManager.sendBroadcast(intent); // 发送本地广播
				} else if (style == 1) {
					intent2.putExtra("cmd", "marquee");
					intent2.putExtra("marqueeStr", marqueeStr);
					localBroadcastManager.sendBroadcast(intent2); // 发送本地广播
				} else if (style == 2) {
					intent3.putExtra("cmd", "marquee");
					intent3.putExtra("marqueeStr", marqueeStr);
					localBroadcastManager.sendBroadcast(intent3); // 发送本地广播
				}
				// The marquee text is saved whatever the style, even when no broadcast was sent.
				SharedPreferencesUtils.setParam(context, "marqueeStr", marqueeStr);
			} else if (cmd.equalsIgnoreCase("style")) { // 切换风格
				int currentStyle = jsonObject.getInt("currentStyle");
				// Routing uses the stored style, which defaults to 0 here, not the requested one.
				// This branch itself never updates the stored currentStyle.
				String currentStyles = SharedPreferencesUtils.getParam(context, "currentStyle", Integer.valueOf(0)).toString();
				int current_Style = Integer.parseInt(currentStyles);
				Log.i("ContentValues", "当前的风格是: " + current_Style);
				
				if (current_Style == 0) {
					intent.putExtra("cmd", "style");
					intent.putExtra("currentStyle", currentStyle);
					localBroadcastManager.sendBroadcast(intent); // 发送本地广播
				} else if (current_Style == 1) {
					intent2.putExtra("cmd", "style");
					intent2.putExtra("currentStyle", currentStyle);
					localBroadcastManager.sendBroadcast(intent2); // 发送本地广播
				} else if (current_Style == 2) {
					intent3.putExtra("cmd", "style");
					intent3.putExtra("currentStyle", currentStyle);
					localBroadcastManager.sendBroadcast(intent3); // 发送本地广播
				}
			} else if (cmd.equalsIgnoreCase("get")) { // 关于叫号的信息
				// recGet always broadcasts on the style-1 Intent.
				recGet(data);
			} else if (cmd.equalsIgnoreCase("clear")) { // 关于清零操作
				int style = jsonObject.getInt("style");
				if (style == 0) {
					intent.putExtra("cmd", "clear");
					localBroadcastManager.sendBroadcast(intent); // 发送本地广播
				} else if (style == 1) {
					intent2.putExtra("cmd", "clear");
					localBroadcastManager.sendBroadcast(intent2); // 发送本地广播
				} else if (style == 2) {
					intent3.putExtra("cmd", "clear");
					localBroadcastManager.sendBroadcast(intent3); // 发送本地广播
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replays the delayed initMsg text through recData on this handler's thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			recData((String) msg.obj);
			
		}
	};
	/** 接收服务端发送过来的关于叫号的信息 */
	private void recGet(String data) {
		// Any missing key throws before putExtra, so no "get" broadcast is sent for incomplete
		// data.
		try {
			JSONObject jsonObject = new JSONObject(data);
				
			String waitcount =  String.valueOf(jsonObject.getInt("waitcount"));
			String getname = jsonObject.getString("getname");
			String getnumber = jsonObject.getString("getnumber");
				
			intent2.putExtra("cmd", "get");
			intent2.putExtra("waitcount", waitcount);
			intent2.putExtra("getname", getname);
			intent2.putExtra("getnumber", getnumber);
			localBroadcastManager.sendBroadcast(intent2); // 发送本地广播
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendData(final String data, final String address, final int port) {
		// Sending happens on a new thread because Android forbids network I/O on the main thread.
		// getBytes uses the platform default charset.
		new Thread(new Runnable() {
			@Override
			public void run() { 
				byte[] sendBuf = data.getBytes();
				if (!serverSocket.isClosed()) {
					try {
						DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length,
								InetAddress.getByName(address), port);
						serverSocket.send(sendPacket);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/** 409主界面接管(handler)或交还(null)本端口的数据，返回端口所在的socket */
	public DatagramSocket attach409(Handler handler) {
		handler409 = handler;
		return serverSocket;
	}

	/**
	* 获取当前ip地址
	* 
	* @return
	*/
	@SuppressLint("WifiManagerLeak")
	public String getIPAddress() {
		// Wi-Fi reads the address from WifiManager. Ethernet returns the first non-loopback IPv4
		// address of the interface shown as "eth0", or "" if there is none. No connection, or any
		// other network type, gives null.
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {// 当前使用无线网络
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				return intIP2StringIP(wifiManager.getConnectionInfo().getIpAddress());// 得到IPV4地址
			} else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
				String interfaceName = "";
				 try {
		        	 for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					        NetworkInterface intf = en.nextElement();
					        interfaceName = intf.getDisplayName();
					        Log.i("tag", "网络名字" + interfaceName);
					        if (interfaceName.equals("eth0")) {
					        	for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					                InetAddress inetAddress = enumIpAddr.nextElement();
					                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) { // 非回环的IPv4地址
					                	Log.i("tag", inetAddress.getHostAddress() + "   "); 
					                	return inetAddress.getHostAddress();
					                }
					            }
					        }
					        
					    }
	        	 
				} catch (SocketException ex) {
					ex.printStackTrace();
				}
				return "";
			}
		} else {
			// 当前无网络连接,请在设置中打开网络
			return null;
		}
		return null;
	}
	
	public static String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
		+ "." + (ip >> 24 & 0xFF);
	}
	
	public void stopServerSocket() {
		// The flag is cleared before closing, so the loop exits once close unblocks receive.
		// Clearing serverSocket lets initSocket bind a new one.
		isStopUdp = false;
		if(serverSocket != null && !serverSocket.isClosed()){
			serverSocket.close();
			serverSocket = null;
		}
	}
}
