/*
 * Runs the UDP side of the server. start binds port 12315, restores saved clients from shared
 * preferences, and launches a UdpServerThread whose received packets return as Messages to
 * handleMessage. handleMessage runs on the looper of the thread that called start. It records
 * clients, applies volume commands and passes other packets to the Listener. Outgoing packets go
 * through sendToClients or announce, which give the socket sends to SendTask or BroadcastTask. All
 * of these share the clients map, the socket and the running flag, so start must succeed before
 * any send method does anything.
 */
package app.udp;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelnenia.remotecontrol.server.R;
import com.pelnenia.remotecontrol.server.RemoteService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import status.ServerStatus;

import protocol.Packet;
import protocol.ScreenSize;

import config.ProtocolInfo;

import server.HttpServer;
import server.ServerHolder;

import x1.BackgroundTask;

import util.ClientMap;
import util.DeviceInfo;
import util.EditorCommitTask;
import util.PackageHelper;
import util.PreferenceStore;

public final class UdpManager implements Handler.Callback
{
	/**
	 * Created lazily by getInstance; volatile so that the double-checked lock there publishes a
	 * fully built object.
	 */
	public static volatile UdpManager instance;

	public RemoteService service;
	/**
	 * Keyed by host InetAddress; registerClient looks an entry up by that key before adding one.
	 */
	public ClientMap<InetAddress, ClientInfo> clients;
	/**
	 * Set only after the socket binds in start; each send method returns early while it is false.
	 */
	public boolean running;

	public UdpServerThread serverThread;
	public DatagramSocket socket;
	public ProtocolInfo config;
	public Listener listener;

	// Broadcasts the server port, version and device description to the local network.
	public final void announce()
	{
		if (!this.running) {
			return;
		}
		Packet p = Packet.obtain();
		p.command = 2098;
		HttpServer server = ServerHolder.server;
		if (server != null) {
			// Port -1 signals that the HTTP server has no socket; when ServerHolder.server is
			// null, nothing is broadcast at all.
			p.value = server.socket == null ? -1 : server.socket.getLocalPort();
			Context context = this.service;
			int versionCode = 0;
			// If the version lookup fails, versionCode stays 0, and extra then carries only the
			// 0x5290000 bits.
			try {
				versionCode = PackageHelper.getInstance().getVersionCode(context, context.getPackageName());
			} catch (Exception e) {
			}
			p.extra = versionCode | 0x5290000;
			p.setPayload(this.serverThread.buildDeviceInfo().toBytes());
			try {
				new BroadcastTask().execute(new Packet[] {p});
			} catch (RejectedExecutionException e) {
				// The packet is dropped when the task is rejected.
			}
		}
	}

	public final void registerClient(Packet packet)
	{
		ClientMap<InetAddress, ClientInfo> clients = this.clients;
		InetAddress address = packet.address;
		ClientInfo existing = null;
		// A null address skips the lookup and always leads to a new entry; the lookup itself holds
		// the map's lock.
		if (address != null) {
			synchronized (clients) {
				existing = clients.map.get(address);
			}
		}
		// Only hosts not already present are added and saved, so repeated packets from one address
		// do not rewrite the preferences.
		if (existing == null) {
			ClientInfo clientInfo = new ClientInfo(packet.address, packet.port);
			clientInfo.version = 0;
			this.clients.put(clientInfo.address.getAddress(), clientInfo);
			saveClients();
		}
	}

	// Stores the known clients as "host__,__port" entries in the shared preferences.
	public final void saveClients()
	{
		if (this.clients == null) {
			return;
		}
		String remoteAddress;
		int remotePort;
		Iterator<ClientInfo> iterator = this.clients.iterator();
		Set<String> set = new HashSet<>();
		while (iterator.hasNext()) {
			ClientInfo info = iterator.next();
			remoteAddress = info.address.getAddress().getHostAddress();
			remotePort = info.address.getPort();
			// Entries with no host string or with a port of zero or less are left out of the saved
			// set.
			if (!(remoteAddress == null || TextUtils.isEmpty(remoteAddress) || remotePort <= 0)) {
				set.add(remoteAddress + "__,__" + remotePort);
			}
		}
		// An empty set leaves the stored value as it is rather than clearing it, so clients saved
		// earlier remain.
		if (!set.isEmpty()) {
			Context context = this.service;
			SharedPreferences.Editor editor = context.getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE).edit();
			editor.putStringSet("UDP_USER_CLIENT_PERSISTENT", set);
			// The commit is posted to PreferenceStore.handler, so the write happens on that
			// handler's thread instead of the caller's.
			PreferenceStore.handler.post(new EditorCommitTask(editor));
		}
	}

	public final ProtocolInfo getConfig()
	{
		return this.config;
	}

	public final boolean start(RemoteService service)
	{
		if (service == null) {
			return false;
		}
		this.service = service;
		// A second call while already running only replaces the service reference; the socket,
		// thread and client map are kept.
		if (!this.running) {
			Handler handler = new Handler(this);
			this.clients = new ClientMap<>();
			// Restore the clients saved by saveClients()
			Context context = this.service;
			Set<String> udpSet = context.getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE)
					.getStringSet("UDP_USER_CLIENT_PERSISTENT", new HashSet<>());
			if (udpSet != null){
				for (String tmp:udpSet){
					// An empty entry stops the reading of all remaining entries, not just that
					// one.
					if(TextUtils.isEmpty(tmp)) break;
					// Splits on the same "__,__" separator that saveClients writes, giving the
					// host text and then the port text.
					String[] info = tmp.split("__,__");
					if(info==null&&info.length!=2) break;
					// A host that fails to resolve or a port that is not a number throws an
					// exception, and only that entry is skipped.
					try {
						ClientInfo clientPersisted = new ClientInfo(InetAddress.getByName(info[0]),Integer.parseInt(info[1]));
						clientPersisted.version = 0;
						clients.put(clientPersisted.address.getAddress(), clientPersisted);
					} catch (Exception e) {
						// skip entries that cannot be parsed
					}
				}
			}
			try {
				// If another socket already holds this port, binding fails; running then stays
				// false and start returns false.
				this.socket = new DatagramSocket(12315);
				this.running = true;
			} catch (IOException e) {
				Log.w("udpmanager", e + "UdpServer create socket failed");
				this.running = false;
				return false;
			}
			// The thread receives the Handler built above, so its messages come back to
			// handleMessage on this object.
			this.serverThread = new UdpServerThread(handler, this.socket, this.service);
			this.serverThread.start();
		}
		return true;
	}

	@Override
	public final boolean handleMessage(Message message) {
		// Message 2048 carries a parsed Packet from the server thread, and the packet's command
		// chooses the action.
		if (message != null && message.what == 2048) {
			Object object = message.obj;
			if (object != null) {
				Packet packet = (Packet) object;
				int command = packet.command;
				// Command 2081 registers the sender and then goes on to the listener; 2083 sets
				// the music volume to packet.value; 2137 is consumed with no action; 2088 and 2089
				// reach the listener; any other command returns false.
				if (command != 2081) {
					if (command == 2083) {
						// set the media volume
						((AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, packet.value, AudioManager.FLAG_SHOW_UI);
						return true;
					}
					if (command == 2137) {
						return true;
					}
					if (command != 2088 && command != 2089) {
						return false;
					}
				} else {
					registerClient(packet);
				}
				if (this.listener != null) {
					this.listener.onPacket(packet);
				}
				return true;
			}
		}
		// Messages 2086 and 2145 come from UdpServerThread after it has already replied; 2086
		// carries a ClientInfo from a connect request, and 2145 carries a ping's Packet.
		if (message.what == 2086) {
			ClientInfo clientInfo = (ClientInfo) message.obj;
			String connectedText = this.service.getResources().getString(R.string.toast_remote_connected) + DeviceInfo.getDeviceName(this.service);
			Toast.makeText(this.service,clientInfo.name + connectedText,Toast.LENGTH_LONG).show();
			PreferenceStore.putBoolean(this.service,"IS_CONNECT_PHONE",Boolean.TRUE);
			ServerStatus status = this.service.serverStatus;
			if (status != null) {
				status.message = "";
			}
			if(PreferenceStore.getBoolean(service,"firsttimebeingconnected", true)){
				PreferenceStore.putBoolean(service,"firsttimebeingconnected",Boolean.FALSE);
			}
			// Unlike registerClient, this passes the ClientInfo to put without checking for an
			// existing entry, so the name and version from the connect request are stored.
			this.clients.put(clientInfo.address.getAddress(), clientInfo);
			saveClients();
			return true;
		} else if (message.what != 2145) {
			return false;
		} else {
			registerClient((Packet) message.obj);
			return true;
		}
	}

	public final void sendValueAndText(float textSize, String text)
	{
		if (this.running && !TextUtils.isEmpty(text)) {
			Packet packet = Packet.obtain();
			packet.command = 2130;
			// The float is truncated toward zero; for example, 14.7 is sent as 14.
			packet.value = (int) textSize;
			// getBytes() with no argument uses the platform default charset.
			packet.setPayload(text.getBytes());
			sendToClients(packet);
		}
	}

	// Sends the packet as a broadcast on port 12820 of the first non-loopback IPv4 interface.
	public final class BroadcastTask extends BackgroundTask
	{
		@Override
		public final Object doInBackground(Object[] p) {
			Packet[] packets = (Packet[]) p;
			InetAddress address = null;
			try {
				// Takes the first non-loopback IPv4 address across all interfaces, in enumeration
				// order; any failure leaves no address, and nothing is sent.
				Iterator<NetworkInterface> it = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
				search:
				while (it.hasNext()) {
					Iterator<InetAddress> it2 = Collections.list(it.next().getInetAddresses()).iterator();
					while (it2.hasNext()) {
						InetAddress inetAddress = it2.next();
						if (!inetAddress.isLoopbackAddress()) {
							if (inetAddress instanceof Inet4Address) {
								address = inetAddress;
								break search;
							}
						}
					}
				}
			} catch (Exception unused) {
				address = null;
			}
			InetAddress broadcast = null;
			if (address != null) {
				try {
					// Uses the first InterfaceAddress on that interface that has a broadcast
					// address; IPv6 entries return null here and are passed over.
					Iterator<InterfaceAddress> it3 = NetworkInterface.getByInetAddress(address).getInterfaceAddresses().iterator();
					while (it3.hasNext()) {
						broadcast = it3.next().getBroadcast();
						if (broadcast != null) {
							break;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					broadcast = null;
				}
			}
			if (broadcast != null) {
				// Only the first packet in the array is sent.
				byte[] packetBytes = packets[0].toBytes();
				DatagramPacket datagramPacket = new DatagramPacket(packetBytes, packetBytes.length, broadcast, 12820);
				try {
					// Sends from the socket the server thread receives on, so the source port is
					// 12315.
					UdpManager.this.socket.send(datagramPacket);
				} catch (Exception unused2) {
				}
			}
			return null;
		}
	}

	public final void sendCommand(final int commandId)
	{
		if (!this.running) {
			return;
		}
		Packet packet = Packet.obtain();
		packet.command = commandId;
		sendToClients(packet);
	}

	public final class SendTask extends BackgroundTask
	{
		public Packet packet;

		public SendTask(Packet packet) {
			this.packet = packet;
		}

		@Override
		public final Object doInBackground(Object[] o) {
			// Each non-null address receives the same serialized bytes; a failed send to one
			// address is logged, and the loop moves on to the next.
			InetSocketAddress[] addresses = (InetSocketAddress[]) o;
			byte[] buffer = this.packet.toBytes();
			for (InetSocketAddress inetSocketAddress : addresses) {
				if (inetSocketAddress != null) {
					DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length, inetSocketAddress.getAddress(), inetSocketAddress.getPort());
					try {
						UdpManager.this.socket.send(datagramPacket);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}

	public final void sendScreenSize(ScreenSize screenSizeInfo)
	{
		if (!this.running) {
			return;
		}
		Packet packet = Packet.obtain();
		packet.command = 2103;
		// 16 bytes: a leading int 1, then width, height and orientation, each big-endian, which is
		// ByteBuffer's default order.
		ByteBuffer buffer = ByteBuffer.allocate(16);
		buffer.putInt(1);
		buffer.putInt(screenSizeInfo.width);
		buffer.putInt(screenSizeInfo.height);
		buffer.putInt(screenSizeInfo.orientation);
		packet.setPayload(buffer.array());
		sendToClients(packet);
	}

	public final void sendToClients(Packet packet)
	{
		if (this.running) {

			// Client addresses are copied into a fixed array of three slots; slots left unused
			// stay null, and SendTask skips them.
			InetSocketAddress[] socketAddresses = new InetSocketAddress[3];
			int i = 0;
			Iterator<ClientInfo> it = clients.iterator();
			while (it.hasNext()) {
				socketAddresses[i++] = it.next().address;
			}
			try {
				// The packet is serialized later, inside SendTask, not here.
				new SendTask(packet).execute(socketAddresses);
			} catch (RejectedExecutionException e) {
				// The packet is dropped when the task is rejected.
			}
		}
	}

	public static UdpManager getInstance() {
		if (instance == null) {
			synchronized (UdpManager.class) {
				if (instance == null) {
					instance = new UdpManager();
				}
			}
		}
		return instance;
	}

	public final void sendTextCommand(int textToSendId, String commandText)
	{
		if (this.running && !TextUtils.isEmpty(commandText)) {
			Packet packet = Packet.obtain();
			packet.command = 2105;
			packet.value = textToSendId;
			packet.setPayload(commandText.getBytes());
			sendToClients(packet);
		}
	}

	/**
	 * Address and port of one remote client, plus the version and display name from its connect
	 * request; clients added any other way keep version 0 and an empty name.
	 */
	public static final class ClientInfo {
		public InetSocketAddress address;
		public int version;
		public String name;

		public ClientInfo(InetAddress inetAddress, int port) {
			this.address = new InetSocketAddress(inetAddress, port);
			this.name = "";
		}

		@Override
		public final String toString() {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(this.address.toString());
			stringBuilder.append(",version=");
			stringBuilder.append(this.version);
			return stringBuilder.toString();
		}
	}

	/**
	 * Called from handleMessage, so it runs on the handler's thread.
	 */
	public interface Listener {
		void onPacket(Packet packet);
	}
}
