/*
 * Receives datagrams on the manager's socket in a loop and answers info, connect and ping requests
 * itself, reporting connects and pings to the Handler as Messages. run parses each datagram, tries
 * handleInfoRequest and then handleConnectRequest, replies to command 2145 itself, and posts any
 * other packet as message 2048. buildDeviceInfo assembles the device descriptor, including a JSON
 * block of device and network fields, used in info replies and in the manager's announcements. The
 * socket and Handler come from UdpManager.start and are shared with it.
 */
package app.udp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelnenia.remotecontrol.server.R;
import com.pelnenia.remotecontrol.server.RemoteService;

import protocol.DeviceDescriptor;
import protocol.Packet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

import config.ProtocolInfo;

import server.HttpServer;
import server.ServerHolder;

import util.AppFileUtils;
import util.DeviceIds;
import util.DeviceInfo;
import util.NetworkUtils;
import util.PackageHelper;
import util.PreferenceStore;

public final class UdpServerThread extends Thread
{
	public static final int FLAG_NONE = 0;

	/**
	 * One 1024-byte buffer backs every receive; a datagram longer than that is cut to the buffer's
	 * length.
	 */
	public byte[] buffer;
	public Handler handler;
	public DatagramSocket socket;
	/**
	 * Set in the constructor; the loop in run ends only once this is false.
	 */
	public boolean running;
	public String deviceName;
	public Context context;

	@Override
	public final void run() {
		// Any exception from receiving, parsing or sending is logged, and the loop goes on to the
		// next datagram.
		while (this.running) {
			DatagramPacket packet = new DatagramPacket(this.buffer, this.buffer.length);
			try {
				this.socket.receive(packet);
				Packet p = Packet.parse(packet.getAddress(), packet.getPort(), packet.getData());
				if (p != null) {
					// Info and connect requests are answered inside these methods and are never
					// posted as message 2048.
					if(handleInfoRequest(p) || handleConnectRequest(p)){
						continue;
					}
					boolean handled;
					if (p.command != 2145) {
						handled = false;
					} else {
						// answer the ping and notify the manager
						p.command = 2146;
						// The same packet object, now set to 2146, is sent back to its sender, and
						// it also goes to the handler as message 2145.
						byte[] bytes = p.toBytes();
						DatagramPacket reply = new DatagramPacket(bytes, bytes.length, p.address, p.port);
						Message message = this.handler.obtainMessage(2145, p);
						this.handler.sendMessage(message);
						this.socket.send(reply);
						handled = true;
					}
					if (!handled) {
						Message message2 = Message.obtain();
						message2.what = 2048;
						message2.obj = p;
						this.handler.sendMessage(message2);
					}
				}
			} catch (Exception e) {
				Log.w("UdpServerThread", "UdpServerThread got a exception" + e);
			}
		}
	}

	public final boolean handleInfoRequest(Packet packet) throws IOException {
		// Command 2073 is answered with 2080, carrying the HTTP server port, the version code ORed
		// with 0x5290000 and the descriptor, as announce does; when there is no HTTP server, it is
		// still reported as handled but no reply is sent.
		if (packet.command != 2073) {
			return false;
		}
		packet.command = 2080;
		HttpServer server = ServerHolder.server;
		if (server != null) {
			packet.value = server.socket == null ? -1 : server.socket.getLocalPort();
			int versionCode = 0;
			Context context = this.context;
			try {
				versionCode = PackageHelper.getInstance().getVersionCode(context, context.getPackageName());
			} catch (Exception e) {
			}
			packet.extra = 0x5290000 | versionCode;
			packet.setPayload(buildDeviceInfo().toBytes());
			byte[] bytes = packet.toBytes();
			DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, packet.address, packet.port);
			this.socket.send(datagramPacket);
		}
		return true;
	}

	public final boolean handleConnectRequest(Packet packet) throws IOException {
		if (packet.command != 2086) {
			return false;
		}
		packet.command = 2087;
		String connectMsg = null;
		// The request payload is decoded with the platform default charset before it is read as
		// JSON.
		if (packet.payloadLength > 0 && packet.payload != null) {
			connectMsg = new String(packet.payload);
		}
		// The reply payload is the device name in UTF-8, or no payload when the name is empty.
		if (TextUtils.isEmpty(this.deviceName)) {
			packet.setPayload(null);
		} else {
			packet.setPayload(this.deviceName.getBytes(Charset.forName("UTF-8")));
		}
		byte[] buffer = packet.toBytes();
		DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length, packet.address, packet.port);
		UdpManager.ClientInfo clientInfo = new UdpManager.ClientInfo(packet.address, packet.port);
		clientInfo.version = packet.value;
		// An empty payload or one that fails to parse falls back to the app name; a JSON object
		// without a name field gives an empty string, which is what optString returns.
		if (TextUtils.isEmpty(connectMsg)) {
			clientInfo.name = context.getResources().getString(R.string.app_name);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(connectMsg);
				clientInfo.name = jsonObject.optString("name");
			} catch (Exception unused) {
				clientInfo.name = context.getResources().getString(R.string.app_name);
			}
		}
		// arg1 and arg2 carry value and extra, but handleMessage reads only the ClientInfo from
		// obj.
		Message message = this.handler.obtainMessage(2086, packet.value, packet.extra, clientInfo);
		this.handler.sendMessage(message);
		this.socket.send(datagramPacket);
		return true;
	}

	public UdpServerThread(Handler handler, DatagramSocket socket, RemoteService context) {
		this.buffer = new byte[1024];
		this.running = true;
		this.handler = handler;
		this.socket = socket;
		this.context = context;
		// The device name is read once here and reused for every reply and descriptor.
		this.deviceName = DeviceInfo.getDeviceName(context);
	}

	public final DeviceDescriptor buildDeviceInfo()
	{
		DeviceDescriptor descriptor = new DeviceDescriptor();
		String str = this.deviceName;
		// Null fields become empty strings.
		if (str == null) {
			str = "";
		}
		descriptor.name = str;
		str = Build.HOST;
		if (str == null) {
			str = "";
		}
		descriptor.host = str;
		str = Build.MODEL;
		if (str == null) {
			str = "";
		}
		descriptor.model = str;
		// Each JSON field is put in its own try block, so a failure on one field does not drop the
		// others.
		JSONObject json = new JSONObject();
		try {
			json.put("product", Build.PRODUCT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("protocol", ProtocolInfo.version);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		try {
			Context context = this.context;
			boolean settingsSupported;
			// the check is done once and cached in NetworkUtils
			synchronized (NetworkUtils.class) {
				// The settings lookup runs only while settingsChecked is false, under the
				// NetworkUtils lock; after that, callers reuse the cached flag.
				if (!NetworkUtils.settingsChecked) {
					Intent intent = new Intent("android.settings.SETTINGS");
					NetworkUtils.settingsSupported = PackageHelper.queryIntentActivities(PackageManager.MATCH_DEFAULT_ONLY, context, intent).size() > 0
							&& NetworkUtils.resolveSettingsActivity(context) != null;
					NetworkUtils.settingsChecked = true;
				}
				settingsSupported = NetworkUtils.settingsSupported;
			}
			json.put("isDeviceSupportDoubleSetting", settingsSupported);
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		try {
			json.put("silentinstall", PreferenceStore.getBoolean(this.context, "SILENT_INSTALL_SUCCESS_LAST_TIME", false));
		} catch (JSONException e4) {
			e4.printStackTrace();
		}
		try {
			json.put("server", context.getPackageName());
		} catch (JSONException e5) {
			e5.printStackTrace();
		}
		try {
			json.put("oldMac", DeviceIds.getOldMac());
		} catch (JSONException e6) {
			e6.printStackTrace();
		}
		try {
			Context context = this.context;
			String ssid = "unknown ssid";
			if (context != null) {
				WifiInfo info = NetworkUtils.getWifiInfo(context);
				if (info != null) {
					String rawSsid = info.getSSID();
					// only quoted SSIDs are reported, without the quotes
					if (!TextUtils.isEmpty(rawSsid) && rawSsid.contains("\"")) {
						ssid = rawSsid.replaceAll("\"", "");
					}
				}
			}
			json.put("tv_ssid", ssid);
		} catch (Exception e7) {
			e7.printStackTrace();
		}
		try {
			Context context = this.context;
			String bssid = "unknown bssid";
			if (context != null) {
				WifiInfo info = NetworkUtils.getWifiInfo(context);
				if (info != null) {
					// The BSSID is used as getBSSID returns it, with no quote handling.
					bssid = info.getBSSID();
				}
			}
			json.put("tv_bssid", bssid);
		} catch (Exception e8) {
			e8.printStackTrace();
		}
		try {
			json.put("newMac", AppFileUtils.getNewMac(this.context));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			json.put("deviceId", DeviceIds.getDeviceId(this.context));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			json.put("mId", DeviceIds.getMId(this.context));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jsonString = json.toString();
		if (jsonString == null) {
			jsonString = "";
		}
		descriptor.json = jsonString;
		return descriptor;
	}
}
