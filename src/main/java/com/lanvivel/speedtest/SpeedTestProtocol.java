/*
 * Runs a network speed test against one server chosen from the app settings, reporting each phase
 * to an optional Handler as integer message codes. start probes every server group with
 * measureLatency over a plain Socket and picks a server, then runSpeedTest drives a SocketChannel
 * through register, queue wait, download, result report, upload and radio report exchanges. Each
 * request is an int command, an int body length and a body, and each checked reply carries the
 * request's command with its top bit set. Results go into the shared NetworkProfile, which the
 * sampler, progress and receive threads also write. cancel and stop only set flags, and stop also
 * calls closeConnections, which the test's own finally blocks call too.
 */
package com.lanvivel.speedtest;

import java.net.ProtocolException;
import app.history.TraceRouter;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One instance runs one test at a time: socket holds the probe connection during measureLatency
 * and channel holds the test connection during runSpeedTest, and closeConnections clears both
 * along with the executors and the receive thread.
 */
public class SpeedTestProtocol
{
	/**
	 * Settings for probing one server: sampleCount pings are sent sampleGapMs apart over one
	 * connection, and each reply is awaited for up to timeoutSec seconds.
	 */
	public class ServerProbeParams
	{
		/**
		 * Also the divisor of the average in measureLatency, so zero makes that division throw
		 * ArithmeticException, which start counts as a failed server.
		 */
		public int sampleCount;
		public int sampleGapMs;
		public int timeoutSec;
		public int durationSec;
		public AppSettings.ServerEntry.InterfaceEntry server;
	}

	/**
	 * Settings for one full test, filled by start from AppSettings; version, apptype, reserved and
	 * flag keep the defaults shown because start never sets them, and all four are sent in the
	 * register packet.
	 */
	public class TestParams
	{
		public AppSettings.ServerEntry.InterfaceEntry server;
		public int timeoutSec;
		public int version = 0;
		public int apptype = 1;
		public int reserved = 0;
		public int flag = 1;
		public int noticeTimeoutSec;
		public int downloadSec;
		public int uploadSec;
		/**
		 * Sent to the server in the download request; the client reads whatever arrives and does
		 * not check it against this size.
		 */
		public int receiveSize;
		/**
		 * Byte size of each upload chunk; the chunk is rebuilt from paddingBytes before the upload
		 * starts.
		 */
		public int sendSize;
		/**
		 * Bytes read and thrown away at the start of the download, before downloadedBytes starts
		 * counting.
		 */
		public int skipBytes;
		/**
		 * Period in ms of the download and upload progress messages; it must be positive or
		 * scheduleAtFixedRate throws IllegalArgumentException.
		 */
		public int intervalMs;
		/**
		 * Period in ms of the download throughput sampler; it is also sent to the server in both
		 * the download and upload requests.
		 */
		public int samplerPeriodMs;
		/**
		 * Percentage of sorted throughput samples dropped from the low-index end of the table
		 * before averaging the download speed.
		 */
		public int downRange;
		/**
		 * Percentage of sorted throughput samples dropped from the high-index end of the table
		 * before averaging the download speed.
		 */
		public int upRange;
		public int throughputRange;
	}

	private Socket socket;// Socket in measureLatency()
	private SocketChannel channel;// SocketChannel in runSpeedTest()
	private boolean cancelled, stopped;// cancel(), stop()
	private final Handler handler;
	private ScheduledExecutorService samplerExecutor, progressExecutor;// runSpeedTest()
	private Thread receiveThread;// runSpeedTest()
	private boolean receiving;// runSpeedTest() -> receiveThread->run()
	/**
	 * Latest value read in the register wait loop; the loop ends once it is zero or below.
	 */
	private int lastReply;

	/**
	 * Fixed byte pattern that is copied end to end into each upload chunk and sent unchanged.
	 */
	public final static byte[] paddingBytes = new byte[]
			{
					104, 48, 84, 1, -44, -27, 107, -82, -118, -116, 29, -72,
					-3, 25, -111, -35, 107, 110, -35, 96, -47, 58, -28, 71, -70,
					-83, 81, -52, -89, 35, 91, 31, 69, -125, -60, -113, -4, -85,
					71, -63, -42, -126, -73, 31, 6, 86, -57, -52, -88, 80, -21,
					-104, 59, -85, 16, 120, -21, 65, 57, 31, 90, -21, 4, 123, 29,
					104, -18, -70, 52, 78, -68, 107, -18, -6, 49, -8, 61, 21, -73,
					-116, -116, 30, -116, 123, -84, 24, -114, 103, 19, 30, 4, 15,
					-52, -30, 71, -40, -42, -125, 31, -42, 15, -113, -7, 116, -21,
					-81, -29, -15, -35, -29, -64, -114, 39, 18, -75, -45, -120, 39,
					78, -93, -35, 58, 30, -118, -117, 30, 8, -49, -8, -16, 99,
					-4, 120, 49, 31, -109, -96, 126, 78, -105, -2, -50, -89, -16,
					93, 15, 99, -47, -57, -126, 49, -10, 60, -63, -18, -35, 68,
					119, -99, 86, -35, -32, -57, -45, -42, -113, 16, -93, -93,
					-7, 58, -120, -24, -2, -61, -13, 29, 47, -17, 58, 35, 91,
					-56, 5, 111, -27, 31, -52, 116, 9, -107, -13, -100, 76, 24,
					-6, -36, 28, 120, 59, 17, 30, -96, -115, 111, -116, 121, -50,
					97, 19, -9, 113, -8, -16, -18, -119, -46, -2, 70, 12, -3,
					-117, -91, -4, -57, 81, 19, 43, -26, 105, -4, 99, -91, -94,
					-21, -9, -99, 71, -21, 93, 17, 51, -7, 88, -15, 58, 35,
					-62, -40, -114, -95, -44, -3, 21, -119, 16, -66, 53, 19, 60,
					-63, -56, 117, 63, 63, 68, -67, 123, -84, 124, -50, 47, -97,
					-100, -69, -94, -100, 117, -113, 66, 51, -13, 56, 35, -127,
					66, 32, 126, 72, -127, -47, 95, 79, -29, -21, -13, 49, -30,
					38, 12, 122, 94, 38, 61, 17, -42, -21, 93, 79, -114, -23,
					64, 46, -26, 65, -7, 109, -44, 126, 75, -44, 58, -37, -52,
					-9, -93, -47, 107, 122, -4, -116, 25, -112, 114, 58, -21,
					-35, 71, -125, 110, -65, 91, -60, 94, 59, -82, -66, -75,
					-46, -14, 48, 104, -120, -79, -24, -45, -8, -18, -44, 58,
					-21, -29, -16, 102, 112, 87, -125, -103, 98, -93, -111, 118,
					62, 10, -15, -21, 127, -3, 70, 88, -11, 26, -23, -46, -121,
					84, 72, -88, -99, 14, -24, 112, 14, -96, 10, 49, -29, -33,
					95, 31, 57, -113, -125, -41, -83, -24, -70, 81, -126, -21,
					111, -126, -68, -118, 41, -14, 49, -15, 23, 49, -41, 35, 7,
					-81, 51, 99, -41, 68, -65, -81, 79, -60, 117, 31, -56, -57,
					-97, -21, -64, -94, -17, 31, 59, 109, -6, 46, -121, -89, 116,
					-94, -99, -48, -13, 55, 99, -57, -88, 1, 14, -74, -10, 53,
					-79, 10, 23, -52, -50, 117, -64, 69, 104, 49, -15, -116, -53,
					-95, -56, -57, -80, -56, 127, -2, -79, 31, -2, -80, -78, -79,
					-24, -9, -90, -103, -12, -56, 5, 101, 62, 88, 25, -37, 53,
					-69, 12, 50, 56, -128, -79, -98, -32, 87, 40, -116, -41, -30,
					-61, -68, 126, 109, 121, 39, -39, -95, -115, -23, 84, 35, 48,
					74, 62, 42, -83, 69, -40, 78, 113, -65, 53, -35, 45, 1,
					118, -7, -105, 30, 31, -75, -40, 18, 32, -111, -44, 120, 124,
					-57, 101, 126, -71, 117, -98, -20, 97, 25, -25, 69, 28, 23,
					-14, 51, 66, 50, 85, 127, -14, 105, -7, 37, 49, -22, 23,
					-97, -65, -101, 5, 79, 83, -102, 59, 110, -22, 64, 3, -51,
					-3, -52, 60, -89, -26, 31, 6, -81, -69, 122, -79, -69, -41,
					106, -24, -34, -69, -45, -18, -44, 7, 7, 3, -17, 65, -127,
					24, 59, -126, 56, -107, 20, -103, 63, 110, 45, 28, 87, 88,
					-21, 42, -51, 118, -97, -89, 59, -31, -126, -127, 127, 44, 4,
					-125, 58, 12, 78, 56, -123, -48, -39, -38, -44, 94, -38, -22,
					-113, 51, -37, 95, -23, 112, -126, -116, -29, 46, 61, -81, 127,
					-25, 88, -2, 96, -95, 20, -99, 108, 21, -95, -46, -123, -72,
					70, 7, -81, 60, -14, -69, -5, 95, -57, -13, 55, 35, 79,
					-71, -21, -96, -59, -127, 70, 95, -31, -125, -29, -79, 111, -49,
					-50, -107, -84, -90, -34, 2, -34, 99, -14, 64, -37, 17, 10,
					76, 85, 127, -25, -112, 41, -114, -110, 31, -102, 31, -34,
					117, -29, -8, 65, -107, 58, 103, 113, -5, -127, 89, 97, 55,
					-38, 100, -17, 57, -33, -48, 78, 62, -127, 114, -96, -22, 118,
					-22, 126, -115, 86, 93, -6, 72, 24, 47, 22, 7, 100, -80,
					122, 30, -119, 90, 111, -103, -54, -127, 73, -34, 91, -43, 112,
					3, 101, 15, 44, -74, 46, -67, 83, 81, -128, -59, -96, 71,
					34, -57, 33, -73, 1, 32, -10, -34, 17, -93, 100, 116, -87,
					-125, -115, -128, -8, 10, 100, -7, 56, -107, 108, 124, 21, -84,
					-22, -14, -26, -85, 83, -3, -103, 42, -115, 91, -67, -108, 101,
					-11, 45, 21, 92, -91, -43, -78, -14, -45, 92, 63, 101, -126,
					-128, -14, 123, -100, 111, -78, -111, -95, 53, 6, -117, 24, -80,
					40, 27, 82, -82, -117, -15, 30, -3, -29, -18, -71, 54, 27,
					48, -117, 28, -16, 22, 104, 36, 31, -42, 69, 4, 109, -18,
					-26, -37, 125, 25, -97, -16, 124, 21, -56, 74, -58, -77, -70,
					38, 19, -36, -94, -13, 70, -12, 6, -65, 100, 20, 22, 48,
					87, -113, -96, 5, -121, 116, -55, -122, 61, -83, -20, -123,
					-3, -27, -59, 99, -31, 109, 23, 59, -125, -22, 45, -89, -67,
					1, 26, -36, -61, 90, -6, 117, 124, 122, -52, -118, 32, 117,
					14, -64, 84, 122, -84, -46, 36, -36, 38, -95, -51, 71, -128,
					-116, 79, -70, 47, -26, 57, -87, -32, -19, -80, 90, 58, 91,
					90, -111, 100, -113, -108, -20, 1, -100, 50, -44, 26, 87, -5,
					-74, -20, -114, -109, -39, 19, 1, 1, 32, -65, -63, -102, 27,
					-10, -46, -29, 66, 3, 107, 84, -30, 105, 4, -123, -108, 72,
					96, -85, 57, 19, -98, 25, -2, 120, -70, -79, -87, 32,
					-41, -47, -64, 34, -82, 115, 112, 75, -11, 94, -110, -71, 3,
					-28, -109, 74, -93, 78, -121, -82, -85, -47, 23, -128, -77, -51,
					-99, 68, 73, 79, -65, 18, 117, 59, -116, -20, 6, 68, 12,
					-69, -48, -67, -80, 65, 75, 69, 35, -61, 90, 19, -38, -106,
					-96, 81, 31, 127, 49, 81, 44, -98, 120, 46, 52, -76, 86,
					-27, -62, 90, 68, -70, 122, -126, 6, -37, 102, 91, 121, -16,
					95, 2, 115, -117, 33, -62, -78, 92, 84, -57, -113, 27, -61,
					-107, 49, -19, -26, -75, 24, 63, 87, 71, 105, -33, -38, 111,
					-18, 102, -56, 5, -125, -115, -123, -124, 94, 13, 28, 18, -114,
					-67, -22, 30, 71, -59, 27, 14, -59, 87, -65, -39, -56, 52,
					124, 54, 60, 37, 79, 38, -82, 38, -4, -127, 90, -69, -3,
					8, -108, 119, 116, 116, -37, 34, -21, 34, -63, 34, -121, -74,
					60, 37, 35, 90, -63, 120, -34, -50, -6, 3, 125, 101, 95,
					6, -88, -43, 44, -48, -125, -4, 61, -21, -49, 14, 106, 49,
					72, 9, -33, -45, 72, -14, 59, -21, -98, -96, 96, -35, 25,
					-72, 51, -62, -21, -39, -101, 71, -115, 14, 24, -25, -12, -21,
					74, -104, 53, -28, -117, -25, -97, 30, -122, -113, -128, 118, 2,
					70, -113, -38, 108, 123, 7, -28, 53, -79, -66, -118, -46, -104,
					-56, 110, 54, -3, -123, -55, 34, 52, -105, 122, 62, 60, -82,
					119, -97, -99, -121, 46, -107, 113, 108, -3, 92, -81, -25, 119,
					19, -88, -42, 83, -42, 70, -9, 27, 52, -50, -60, 72, 23,
					-84, -120, -30, 116, -85, -119, -104, 7, -99, 57, 127, -84, 103,
					-11, 35, -120, 46, -117, -91, -99, -118, -33, 15, -101, 74, -33,
					-17, 120, -14, 94, 113, -105, 70, 114, -125, 84, 88, -3, -74,
					-2, 103, -78, 104, 78, -5, 51, 9, 119, -84, 84, -88, 53,
					-49, -76, -62, 91, 23, 9, 53, -40, -84, 121, 16, 20, 90,
					73, 75, 90, 90, 46, -34, 69, 17, 108, -8, 121, 127, 93,
					24, 69, -19, -77, -65, 53, -45, -65, 67, 10, -70, 106, -114,
					-121, 47, -7, -7, -108, 60, -5, -126, 99, -80, -87, 12, 14,
					-52, -72, 67, -39, 51, -84, -47, -34, 51, 20, -45, 26, -56,
					-44, 42, -124, -90, 87, 64, -11, 82, 9, 88, -49, 7, -115,
					37, 60, 24, -96, -111, 83, 46, 29, -72, 67, -20, -24, -4,
					-50, -2, -96, -117, -54, 57, 103, -15, -95, -73, 84, 45, 56,
					10, -21, -73, -3, -9, 97, -22, 59, 2, 107, 86, 85, -22,
					29, 15, -51, -82, -36, -31, -100, 69, -26, 86, 42, 126, 88,
					43, -89, 90, 19, -64, 10, 60, 27, 12, -116, 93, -76, -62,
					55, -89, 37, 12, -50, 83, 53, -95, -56, -127, -72, 113, -65,
					-61, 117, -70, -102, 63, 49, -19, 45, -5, 12, -113, 73, -75,
					114, 16, 20, 105, -105, -19, -59, -30, -87, 22, -102, 57, 82,
					61, -22, -82, -28, 100, -50, 18, -46, -67, 52, 9, 53, 30,
					-53, -77, -76, -128, 72, 12, 1, -24, -87, -45, -59, -35, 86,
					9, -122, -107, -29, -92, 18, -12, 54, -74, 53, -49, -13, -41,
					34, 61, 109, -18, -76, 116, 118, 117, -101, 34, 27, 31, -64,
					107, 88, -13, -53, 107, 93, 75, 121, 4, -113, -95, 120, -63,
					-29, -36, 85, 117, 10, -66, 62, -65, -20, -122, -35, -27, -54,
					33, 118, -43, -115, 11, -35, 7, 111, -73, -99, -7, -46, -43,
					106, 102, -68, -90, -115, 52, 60, -106, -56, 64, 103, 67, 45,
					-25, -46, -28, -53, -72, -11, -7, 26, 91, 32, -127, -58, -114,
					48, 10, -106, 99, 107, 10, 108, 127, 45, -122, 86, 67, -91,
					54, 126, 17, -54, 109, -28, 61, 34, -93, 78, 92, -69, 32,
					-61, -96, 54, -2, -58, 88, -41, -118, 33, -119, 119, -52, 3,
					-20, -20, 115, 71, 118, 74, 71, -43, 60, 65, 68, 117, 74,
					107, 25, -46, 86, -21, 63, 78, -66, -123, -25, 114, 57, -109,
					30, 87, 46, -44, -42, 71, 65, -18, 33, -73, -49, 71, -124,
					21, -76, 35, 49, 98, 35, -52, 127, 30, -85, -118, -29, -54,
					92, 110, -76, -2, 75, -72, 109, -52, 69, 93, -93, 66, -111,
					-8, 127, -71, -105, -39, 6, 117, 127, -81, 71, -113, 34, 12,
					108, -50, 108, 5, 1, 35, 21, 79, -65, 109, -74, 100, -43,
					-66, 33, -11, 80, -4, -127, 96, 91, -43, -66, -71, -100, -85,
					-91, -98, 39, 56, 40, 77, -97, -77, 17, 1, -98, -39, 115,
					-32, -13, 23, -105, 111, 84, -68, 3, -92, -31, -48, 9, 127,
					101, 89, -95, -6, -71, -81, 114, -123, -106, 23, -116, 115, 57,
					-16, 16, 124, -85, -58, -43, 47, 55, -7, -88, -53, -76, -90,
					-113, -40, -109, 33, 4, -45, -67, 13, 114, -108, 25, 60, 54,
					-58, -43, 27, -18, 69, -14, -36, 5, -82, -74, -106, -127, -16,
					-76, -67, -54, -63, -96, -49, 107, 40, -41, 17, -98, 115, -47,
					78, 64, -67, 14, 7, -122, 3, -105, 17, -100, -53, 91, -31,
					13, 36, 45, 16, -87, 10, -64, -32, 90, 115, 78, -116, -29,
					-114, -109, 115, 60, 103, -106, 11, 74, -17, -81, 100, -31, -17,
					50, -119, 108, -98, 14, -120, 55, 81, -30, 31, 70, -25, -79,
					-111, -92, 110, 108, -89, -122, -84, -37, -111, -40, -25, 96, -60,
					85, 18, -24, 5, 61, 126, 113, -9, 81, -118, -8, -37, -67,
					-116, -15, 103, -9, 55, -110, -7, 63, 115, -123, -36, 122, -42,
					103, 59, 118, 89, -96, -65, -74, 91, -70, 115, 68, -91, -127,
					38, -87, -13, 100, -90, -87, -45, 120, 32, -95, -36, -10, 33,
					-67, 6, 64, 110, -71, -68, 63, 10, 32, 23, 25, 60, 115,
					-26, 81, 64, -70, 5, -104, 125, -21, 16, -126, 11, 67, 67,
					-12, -56, -111, -103, -9, -40, 113, -122, 70, 66, -48, -3, -17, 127, 49, 33
			};

	public SpeedTestProtocol(Handler handler)
	{
		// The handler may be null; every send in this class is guarded by a null check, so the
		// test also runs with no listener.
		this.handler = handler;
	}

	/**
	 * Returns the mean round trip in ms over sampleCount pings on one fresh connection. Only the
	 * time from after the flush to the end of the reply read counts, so the sleeps between pings
	 * are left out. Any failure to connect, a timeout or a wrong reply command throws, and start
	 * treats that as a failed server.
	 */
	private int measureLatency(ServerProbeParams spParams) throws ProtocolException, IOException, InterruptedException
	{
		final String serverHost = spParams.server.ipAddress;
		final int serverPort = spParams.server.port;
		InetSocketAddress socketAddress=new InetSocketAddress(serverHost,serverPort);
		socket = new Socket();
		int totalMs;
		try{
			// Fixed 20 s connect timeout, separate from timeoutSec, which applies only to reading
			// replies.
			socket.connect(socketAddress,20000);

			// getInetAddress returns null only for an unconnected socket, so this check fails only
			// when connect returned without connecting.
			if (socket.getInetAddress() == null)
			{
				String message = String.format("Cannot connect to server %s:%d", new Object[]{spParams.server.ipAddress, spParams.server.port});
				throw new ProtocolException(message);
			}

			final OutputStream os = socket.getOutputStream();
			final InputStream is = socket.getInputStream();

			final DataInputStream dis = new DataInputStream(is);
			totalMs = 0;
			for (int i = 0; i < spParams.sampleCount; i++)
			{
				// Send packet
				// header(8byte):Command + Length
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Each ping is the 8-byte header alone: command 8 and a zero body length. Building
				// it in a buffer sends it with a single write.
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(8);// Command
				dos.writeInt(0);// Length
				os.write(baos.toByteArray());
				os.flush();

				final long timeStart = System.currentTimeMillis();
				// Set on every loop pass; a reply slower than timeoutSec seconds makes readInt
				// throw SocketTimeoutException.
				socket.setSoTimeout(spParams.timeoutSec * 1000);

				// Wait for reply(pong)
				// header(8byte):Command + Length
				final int commandId = dis.readInt();
				// The reply command is the request command 8 with its top bit set.
				if (commandId != 0x80000008)
				{
					String message = String.format("Expect %x but receive %x", new Object[]{0x80000008, commandId});
					throw new ProtocolException(message);
				}
				final int dataLength = dis.readInt();
				if (dataLength > 0)
				{
					// Any reply body is skipped so the next ping's header is read from the right
					// offset.
					dis.skipBytes(dataLength);
				}
				//ミリセカントを見留める。
				totalMs += (int) (System.currentTimeMillis() - timeStart);

				// No sleep after the last ping, so the method returns as soon as the last reply is
				// in.
				if (i < spParams.sampleCount - 1)
				{
					Thread.sleep(spParams.sampleGapMs);
				}
			}

		}
		finally
		{
			// stop may close this same socket from another thread; a blocked read then throws, and
			// this finally still runs.
			if (socket != null)
			{
				socket.close();
			}
			// Cleared so that closeConnections does not close a socket this method has already
			// closed.
			socket = null;
		}


		// Integer division truncates; for example, pings of 31, 40 and 50 ms total 121, giving 121
		// / 3 = 40.
		return totalMs / spParams.sampleCount;
	}

	//フラグを立て、他のスレッドが解除するまで待機する
	// The gauge clears the flag once its needle has settled (within about 1 s); with no surface to
	// draw on nothing clears it, so the wait ends after 2 s.
	private synchronized void waitWhileBusy(NetworkProfile netProfile)
	{
		// The flag is set before polling; the method is synchronized on this instance, so the main
		// thread and the receive thread never wait at the same time.
		netProfile.waitingForGauge = true;
		// The flag is checked before every sleep, so clearing it ends the wait within one 100 ms
		// step.
		for (int waited = 0; netProfile.waitingForGauge && waited < 20; waited++)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				// The interrupt is caught, which clears the thread's interrupt status, and the
				// loop goes on; an interrupt cuts short just one 100 ms step.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs the whole test over one SocketChannel, in this order: register and read the queue value
	 * and the 16-byte key, wait for queue notices, count hops, download and sample the throughput,
	 * send the result XML, upload from this thread while receiveThread reads progress packets,
	 * then send the radio report XML. Each step reads its reply before the next request is sent,
	 * and a reply with the wrong command or length throws ProtocolException. The outer finally
	 * joins the receive thread and then closes everything.
	 */
	private void runSpeedTest(TestParams testParams, NetworkProfile netProfile) throws ProtocolException, IOException, InterruptedException
	{
		final String serverHost = testParams.server.ipAddress;
		final int serverPort = testParams.server.port;
		InetSocketAddress socketAddress=new InetSocketAddress(serverHost,serverPort);
		// Recorded before connecting, so the profile names the test server even when the connect
		// fails.
		netProfile.testServerAddress = testParams.server.ipAddress;
		netProfile.testServerPort = testParams.server.port;

		// The channel stays in its default blocking mode, which the socket's streams require.
		channel = SocketChannel.open();
		try
		{
			// Unlike measureLatency, no connect timeout is given, so the connect waits as long as
			// the system allows.
			channel.connect(socketAddress);

			if (channel.socket().getInetAddress() == null)
			{
				String message = String.format("Cannot connect to server %s:%d", new Object[]{testParams.server.ipAddress, testParams.server.port});
				throw new ProtocolException(message);
			}
			netProfile.localIpAddress = channel.socket().getLocalAddress().getHostAddress();
			final OutputStream os = channel.socket().getOutputStream();
			final DataOutputStream dos;
			// Below API level N each writeInt goes straight to the socket stream; from N the
			// writes are gathered in a buffer. Every request ends with flush, so both paths send
			// the same bytes.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			{
				dos = new DataOutputStream(os);
			}
			else
			{
				//Android N 以上のみ
				final BufferedOutputStream bos = new BufferedOutputStream(os);
				dos = new DataOutputStream(bos);
			}
			final InputStream is = channel.socket().getInputStream();
			final DataInputStream dis = new DataInputStream(is);

			// stopped is checked only here: a stop before this point returns before any packet is
			// sent, and the finally still closes the channel.
			if (stopped == true)
			{
				return;
			}
			if (handler != null)
			{
				handler.sendEmptyMessage(101);
			}

			//休眠
			waitWhileBusy(netProfile);

			// Send connection request packet
			// Header:Command + Length
			dos.writeInt(0x01);
			// Body length 32 is the eight ints written after it.
			dos.writeInt(32);
			dos.writeInt(testParams.server.maxMeasurement);
			dos.writeInt(testParams.uploadSec);
			dos.writeInt(testParams.downloadSec);
			dos.writeInt(testParams.noticeTimeoutSec);
			dos.writeInt(testParams.version);
			dos.writeInt(testParams.apptype);
			dos.writeInt(testParams.reserved);
			dos.writeInt(testParams.flag);
			dos.flush();
			// Set after the request is sent, so timeoutSec applies only to waiting for the
			// register reply.
			channel.socket().setSoTimeout(testParams.timeoutSec * 1000);

			// Wait for register reply packet
			// header(8byte):Command + Length
			int commandId = dis.readInt();
			if (commandId != 0x80000001)
			{
				String message = String.format("Expect %x but receive %x", new Object[]{0x80000001, commandId});
				throw new ProtocolException(message);
			}
			int dataLength = dis.readInt();
			// A 24-byte body is six ints' worth: the queue value, one unused int and the 16 key
			// bytes.
			if (dataLength != 4 * 6)//0x18
			{
				final String message = String.format("Expect %d but receive %d", new Object[]{4, dataLength});
				throw new ProtocolException(message);
			}
			// The queue value is stored in the profile, passed as arg1 of message 102, and later
			// sent as the wait field of the result XML.
			netProfile.queuePosition = dis.readInt();
			lastReply = netProfile.queuePosition;
			if (handler != null)
			{
				final Message msg = handler.obtainMessage(102, netProfile.queuePosition, 0, null);
				handler.sendMessage(msg);
			}

			// この値は使わない
			dis.readInt();

			// 16byteが送られてくる
			byte[] enc = new byte[16];
			// The 16 bytes may arrive in more than one segment, so they are read in full.
			dis.readFully(enc, 0, enc.length);
			// Copied into the profile's existing encryptionKey array, which must hold at least 16
			// entries.
			for (int i = 0; i < enc.length; i++)
			{
				netProfile.encryptionKey[i] = enc[i];
			}
			// Reads 12-byte notices: the command is read but not checked, and only a body length
			// of 4 is accepted. A cancel is seen only after the next notice arrives.
			while (true)
			{
				// Read timeout is the sum of three settings, for example (10 + 15 + 15) * 1000 =
				// 40000 ms between notices.
				channel.socket().setSoTimeout((testParams.noticeTimeoutSec + testParams.uploadSec + testParams.downloadSec) * 1000);

				// Wait for packet
				// header(8byte):Command + Length
				dis.readInt();
				final int length = dis.readInt();
				if (length != 0x04)
				{
					String message = String.format("Expect %d but receive %d", new Object[]{4, length});
					throw new ProtocolException(message);
				}

				lastReply = dis.readInt();
				if (handler != null)
				{
					final Message msg = handler.obtainMessage(103, lastReply, 0, null);
					handler.sendMessage(msg);
				}
				if (lastReply <= 0 || cancelled)
				{
					break;
				}
			}

			// A cancel ends the test normally with message 202; start then sends 801 from its own
			// finally.
			if (cancelled)
			{
				if (handler != null)
				{
					handler.sendEmptyMessage(202);
				}
				return;
			}
			// Count the hops to the server
			netProfile.hopCount = (new TraceRouter()).countHops(netProfile.serverIpAddress);
			if (handler != null)
			{
				handler.sendEmptyMessage(104);
			}

			if (handler != null)
			{
				handler.sendEmptyMessage(111);
			}

			// Start device status spyer
			netProfile.m_RadioState.clearSamples();
			netProfile.m_RadioState.setRecording(true);
			netProfile.m_RadioState.signalSamples.add(netProfile.m_RadioState.signalStrength);
			netProfile.m_RadioState.evdoSamples.add(netProfile.m_RadioState.evdoDbm);
			netProfile.m_RadioState.rsrpSamples.add(netProfile.m_RadioState.rsrp);
			netProfile.m_RadioState.rsrqSamples.add(netProfile.m_RadioState.rsrq);

			final ByteBuffer buff;
			// Send download request packet
			dos.writeInt(5);// Command
			// Body length 16 is the four ints that follow.
			dos.writeInt(16);// Length
			dos.writeInt(testParams.receiveSize);
			dos.writeInt(testParams.downloadSec);
			dos.writeInt(testParams.samplerPeriodMs);
			dos.writeInt(testParams.throughputRange);
			dos.flush();

			channel.socket().setSoTimeout(testParams.timeoutSec * 1000);
			// Wait for download reply packet
			commandId = dis.readInt();
			if (commandId != 0x80000005)
			{
				String message = String.format("Expect %x but receive %x", new Object[]{0x80000005, commandId});
				throw new ProtocolException(message);
			}
			dataLength = dis.readInt();
			// A download reply must have an empty body.
			if (dataLength != 0)
			{
				String message = String.format("Expect %d but receive %d", new Object[]{0, dataLength});
				throw new ProtocolException(message);
			}

			// Start the download progress messages
			progressExecutor = Executors.newSingleThreadScheduledExecutor();
			// The first progress message comes intervalMs after scheduling and then one every
			// intervalMs, until the executor is shut down.
			progressExecutor.scheduleAtFixedRate(new Runnable()
			{
				public void run()
				{
					if (handler != null)
					{
						handler.sendEmptyMessage(112);
					}
				}
			}, testParams.intervalMs, testParams.intervalMs, TimeUnit.MILLISECONDS);

			// During the download the read timeout is noticeTimeoutSec seconds, so a pause in
			// incoming data longer than that throws.
			channel.socket().setSoTimeout(testParams.noticeTimeoutSec * 1000);
			// DataInputStream keeps no buffer of its own, so once these bytes are skipped the next
			// channel.read starts at the first counted byte.
			dis.skipBytes(testParams.skipBytes);
			// downloadedBytes holds the running count of bytes downloaded, and sampledBytes holds
			// the count at the last sample. Both are reset before the sampler starts.
			netProfile.downloadedBytes = 0;
			netProfile.sampledBytes = 0;

			// Start monitor the instant throughput
			samplerExecutor = Executors.newSingleThreadScheduledExecutor();
			// Runs on its own thread and reads downloadedBytes while this thread keeps adding to
			// it during the read loop below.
			samplerExecutor.scheduleAtFixedRate(new Runnable()
			{
				private long lastTime;
				int index;

				{
					// Set when the runnable is created, so the first sample covers the time since
					// the sampler was made.
					this.lastTime = System.currentTimeMillis();
					this.index = 0;
				}

				public void run()
				{
					final long curTime = System.currentTimeMillis();
					// Read once, so the same value gives the delta and becomes the new
					// sampledBytes.
					final int received = netProfile.downloadedBytes;
					final long delta = received - netProfile.sampledBytes;
					final long prevTime = this.lastTime;
					// Bytes per ms times 8000 gives bits per second. Example: 250,000 bytes in 500
					// ms gives 8000 * 250000 / 500 = 4,000,000. A run in the same millisecond as
					// the last one takes no sample; its bytes count in the next one.
					if (curTime == prevTime)
					{
						return;
					}
					final int throughput = (int) (8000L * delta / (curTime - prevTime));
					netProfile.sampledBytes = received;
					this.lastTime = curTime;
					// index numbers the samples in the order they were taken; the byte delta and
					// the interval in ms are stored with each throughput.
					netProfile.throughputTable.addEntry(this.index++, throughput, delta, curTime - prevTime);

					// The live speed shown during the download is the latest sample until the
					// average below replaces it.
					netProfile.downloadSpeed = throughput;
				}
			}, testParams.samplerPeriodMs, testParams.samplerPeriodMs, TimeUnit.MILLISECONDS);

			// 最後のダウンロード結果まで待つ
			buff = ByteBuffer.allocateDirect(20 * 1024);
			// Ends on end of stream (size -1), or when the last byte of a read is 0xff, which a
			// signed byte holds as -1.
			while (channel.isConnected())
			{
				buff.clear();
				final int size = channel.read(buff);
				buff.flip();
				if (size < 0)
				{
					break;
				}
				else if (size > 0)
				{
					// The count includes the closing 0xff byte, since size covers the whole read.
					netProfile.downloadedBytes += size;

					// 0xffで終了
					if (buff.get(size - 1) == -1)
					{
						break;
					}
				}
			}//接続中終わるまでループ
			samplerExecutor.shutdown();
			// A sample still being taken is finished before the table is sorted and averaged.
			samplerExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			samplerExecutor = null;
			// Not awaited, so one last message 112 may still arrive after this point.
			progressExecutor.shutdown();
			progressExecutor = null;



			//パーセンテージを落とすわ、速度の算出

			final int listSize = netProfile.throughputTable.size();
			if (listSize > 0)
			{
				int startIndex = testParams.upRange * listSize / 100;
				int endIndex = testParams.downRange * listSize / 100;
				// If upRange would drop every entry, neither end is trimmed and the whole table is
				// averaged.
				if (startIndex >= listSize)
				{
					startIndex = 0;
					endIndex = 0;
				}
				else
				{
					// If downRange would drop every entry left after startIndex, only the
					// startIndex trim is kept.
					if (endIndex >= listSize - startIndex)
					{
						endIndex = 0;
					}
			    }
				netProfile.throughputTable.sortByThroughput();
				if (listSize - startIndex - endIndex > 0)
				{
					double totalThroughput = 0;
					for (int i = endIndex; i < listSize - startIndex; i++)
					{
						totalThroughput = totalThroughput + netProfile.throughputTable.getEntry(i).getThroughput();
						// Marks each entry that went into the average.
						netProfile.throughputTable.getEntry(i).setSelected(true);
					}
					// Truncated to an int, and it replaces the last live sample as the final
					// download speed.
					netProfile.downloadSpeed = (int) (totalThroughput / (listSize - endIndex - startIndex));
				}
				else
				{
					netProfile.downloadSpeed = 0;
				}
			}
			else
			{
				netProfile.downloadSpeed = 0;
			}

			if (handler != null)
			{
				handler.sendEmptyMessage(113);
			}

			if (handler != null)
			{
				handler.sendEmptyMessage(120);
			}

			//上りを計測する
			ByteArrayOutputStream byteArrayOutputStream = null;
			OutputStreamWriter outputStreamWriter = null;
			PrintWriter pw = null;

			// Waits for the gauge and then a further 1.5 s before the result report is built and
			// sent.
			waitWhileBusy(netProfile);
			Thread.sleep(1500);

			try
			{
				// The XML is built in memory as UTF-8 so that its byte length is known for the
				// packet header; only the values passed through htmlEncode are escaped.
				byteArrayOutputStream = new ByteArrayOutputStream();

				outputStreamWriter = new OutputStreamWriter(byteArrayOutputStream, "UTF-8");
				pw = new PrintWriter(outputStreamWriter);

				pw.write("<data>\n");
				pw.write("<area>\n");
				pw.printf("<gps>\n<latitude>%s</latitude>\n<longitude>%s</longitude>\n<altitude>%s</altitude>\n<speed>%s</speed>\n<bearing>%s</bearing>\n</gps>\n", netProfile.getMeasureLatitude(), netProfile.getMeasureLongitude(), netProfile.getAltitude(), netProfile.getSpeed(), netProfile.getBearing());
				pw.printf("<pref>%s</pref>", netProfile.getPrefecture());
				pw.printf("<city>%s</city>", netProfile.getCity());
				pw.printf("<postal>%s</postal>\n", netProfile.getServiceId());
				pw.printf("</area>\n");
				pw.printf("<line_kind><id>%s</id><name>%s</name></line_kind>\n", netProfile.getLineKind(), TextUtils.htmlEncode(netProfile.getLineKindName()));
				pw.printf("<carrier><id>%s</id><name>%s</name></carrier>\n", netProfile.getCarrier(), TextUtils.htmlEncode(netProfile.getCarrierName()));
				pw.printf("<line_type><id>%s</id><name>%s</name></line_type>\n", netProfile.getLineType(), TextUtils.htmlEncode(netProfile.getLineTypeName()));
				pw.printf("<provider><id>%s</id><name>%s</name></provider>\n", netProfile.getProvider(), TextUtils.htmlEncode(netProfile.getProviderName()));
				pw.printf("<mobile_linekind><id>%s</id><name>%s</name></mobile_linekind>\n", netProfile.getNetworkCode(), TextUtils.htmlEncode(netProfile.getMobileLineKindName()));
				pw.printf("<wifi_kind><id>%s</id><name>%s</name></wifi_kind>\n", netProfile.getWifiKind(), TextUtils.htmlEncode(netProfile.getWifiKindName()));
				pw.printf("<wifi_spot><id></id><name></name></wifi_spot>\n");
				pw.printf("<server>\n<id>%s</id>\n<host_name>%s</host_name>\n<ip_address>%s</ip_address>\n<delay_time>%s</delay_time>\n</server>\n", netProfile.serverId, netProfile.serverHostName, netProfile.serverIpAddress, String.valueOf(netProfile.serverLatency));
				// The client os and model fields are filled from osName and modelName, and the
				// user id is also logged in plain text.
				pw.printf("<client>\n<ip_address>%s</ip_address>\n<os>%s</os>\n<model_name>%s</model_name>\n<carrier>%s</carrier>\n<cell_id>%s</cell_id>\n<cell_id_psc>%s</cell_id_psc>\n<cell_id_lac>%s</cell_id_lac>\n<user_id>%s</user_id>\n</client>\n", netProfile.localIpAddress, netProfile.osName, TextUtils.htmlEncode(netProfile.modelName), TextUtils.htmlEncode(netProfile.simOperatorCode), netProfile.m_RadioState.getCellIdText(), netProfile.m_RadioState.getPscText(), netProfile.m_RadioState.getLacText(), netProfile.getUserId());
				Log.d("SpeedTestProtocol", "PSC: " + netProfile.m_RadioState.getPscText() + " LAC: " + netProfile.m_RadioState.getLacText() + " CellID: " + netProfile.m_RadioState.getCellIdText() + " user_id: " + netProfile.getUserId());
				pw.printf("<system>\n<version>%s</version>\n<apptype_id>%s</apptype_id>\n<oem_id>%s</oem_id>\n</system>\n", netProfile.appVersionName, String.valueOf(netProfile.appTypeId), String.valueOf(netProfile.oemId));
				//isp回線の計測データ
				pw.printf("<measure>\n<wait>%s</wait>\n<down>%s</down>\n<packet_lost></packet_lost>\n<throughputs>\n" + netProfile.throughputTable.toHtml() + "</throughputs>\n</measure>\n", String.valueOf(netProfile.queuePosition), String.valueOf(netProfile.downloadSpeed));
				pw.printf("<mvno>\n<flag>%s</flag>\n<carrier>%s</carrier>\n<operator>%s</operator>\n</mvno>", String.valueOf(netProfile.getApnFlag()), TextUtils.htmlEncode(netProfile.getApnName()), TextUtils.htmlEncode(netProfile.networkOperatorName));
				pw.write("</data>\n");
				// OutputStreamWriter holds encoded bytes until flushed, so this flush must come
				// before toByteArray or the tail of the XML is lost.
				outputStreamWriter.flush();
				final byte[] testResultByte = byteArrayOutputStream.toByteArray();

		//#	Send download result packet
				pw.close();
				try
				{
					outputStreamWriter.close();
				}
				catch (IOException e)
				{
					Log.e(this.getClass().getName(), "speedTest outputStreamWriter.close()", e);
				}
				try
				{
					byteArrayOutputStream.close();
				}
				catch (IOException e)
				{
					Log.e(this.getClass().getName(), "speedTest byteArrayOutputStream.close()", e);
				}

				// Command 7 carries the result XML with its byte length as the body length; the
				// reply must be 0x80000007 with an empty body.
				dos.writeInt(0x07);
				if (testResultByte == null)
				{
					dos.writeInt(0);
				}
				else
				{
					dos.writeInt(testResultByte.length);
					dos.write(testResultByte);
				}
				dos.flush();

				channel.socket().setSoTimeout(testParams.timeoutSec * 1000);
				commandId = dis.readInt();
				if (commandId != 0x80000007)
				{
					String message = String.format("Expect %x but receive %x", new Object[]{0x80000007, commandId});
					throw new ProtocolException(message);
				}
				dataLength = dis.readInt();
				if (dataLength != 0)
				{
					String message = String.format("Expect %d but receive %d", new Object[]{0, dataLength});
					throw new ProtocolException(message);
				}
				if (handler != null)
				{
					// Sent once the server has taken the download result, before the upload
					// request.
					handler.sendEmptyMessage(121);
				}

		//#	Send upload request packet
				dos.writeInt(3);
				// Body length 24 is the six ints that follow.
				dos.writeInt(24);
				dos.writeInt(testParams.sendSize);
				dos.writeInt(testParams.uploadSec);
				dos.writeInt(testParams.samplerPeriodMs);
				dos.writeInt(testParams.throughputRange);
				dos.writeInt(testParams.upRange);
				dos.writeInt(testParams.downRange);
				dos.flush();

				channel.socket().setSoTimeout(testParams.timeoutSec * 1000);
				commandId = dis.readInt();
				if (commandId != 0x80000003)
				{
					String message = String.format("Expect %x but receive %x", new Object[]{0x80000003, commandId});
					throw new ProtocolException(message);
				}
				dataLength = dis.readInt();
				if (dataLength != 0)
				{
					String message = String.format("Expect %d but receive %d", new Object[]{0, dataLength});
					throw new ProtocolException(message);
				}

				// Start the upload progress messages
				progressExecutor = Executors.newSingleThreadScheduledExecutor();
				progressExecutor.scheduleAtFixedRate(new Runnable()
				{
					public void run()
					{
						if (handler != null)
						{
							handler.sendEmptyMessage(122);
						}
					}
				}, testParams.intervalMs, testParams.intervalMs, TimeUnit.MILLISECONDS);

		//#	Start uploading data
				int index = 0;
				// Fills one upload chunk with repeated copies of paddingBytes, then adds a partial
				// copy at the end. The final arraycopy throws if sendSize is larger than the
				// pattern allows at that step, or if it is negative.
				final byte[] buffer = new byte[testParams.sendSize];
				while (index < testParams.sendSize - paddingBytes.length)
				{
					System.arraycopy(paddingBytes, 0, buffer, index, paddingBytes.length);
					index += paddingBytes.length;
				}
				System.arraycopy(paddingBytes, 0, buffer, index, testParams.sendSize - index);

				channel.socket().setSoTimeout(testParams.noticeTimeoutSec * 1000);
				netProfile.downloadedBytes = 0;
				// Set before the thread starts so its loop runs at least once.
				receiving = true;
				// Reads server packets while the main thread uploads. 0x80000009 packets (two
				// ints) carry progress values, added to uploadProgress. 0x80000004 (seven ints) is the
				// final upload result. Any other command has no body read, so the stream falls out
				// of alignment. The thread also waits on the busy flag before it exits.
				receiveThread = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							while (receiving)
							{
								// dis is read only by this thread until the main thread joins it;
								// the main thread just writes during the upload.
								final int commandId = dis.readInt();

								if (commandId == 0x80000009)
								{
									final int dataLength = dis.readInt();
									if (dataLength != 8)
									{
										String message = String.format("Expect %d but receive %d", new Object[]{8, dataLength});
										throw new ProtocolException(message);
									}
									final int i = dis.readInt();
									// The second int of a progress packet is read and dropped.
									dis.readInt();
									netProfile.uploadProgress.add(Integer.valueOf(i));
									// Each progress value is also shown as the live upload speed.
									netProfile.uploadSpeed = i;
								}
								else if(commandId == 0x80000004)
								{
									// Stops upload progress messages (122) once the final result
									// arrives. progressExecutor is shared with the main thread
									// without locking.
									if (progressExecutor != null)
									{
										progressExecutor.shutdown();
										progressExecutor = null;
									}
									final int dataLength = dis.readInt();
									if (dataLength != 28)
									{
										String message = String.format("Expect %d but receive %d", new Object[]{28, dataLength});
										throw new ProtocolException(message);
									}
									final int i = dis.readInt();
									// The first of the seven result ints becomes the final upload
									// speed.
									netProfile.uploadSpeed = i;
									if (handler != null)
									{
										handler.sendEmptyMessage(123);
									}
									receiving = false;
									// Skips the other six ints (24 bytes) of the 28-byte result
									// body.
									dis.skipBytes(24);
									// Waits for the gauge before the thread ends, so the main
									// thread's join waits for it too.
									waitWhileBusy(netProfile);
									return;
								}
								// Wait for next ping
								if (Build.VERSION.SDK_INT > 23)
								{
									Thread.sleep(200);
								}
							}
						}
						catch (Exception e)
						{
							// A failure is reported as 901 with the exception, while the main
							// thread keeps uploading until its time is up.
							if (handler != null)
							{
								final Message msg = handler.obtainMessage(901, R.string.testing_error, 0, e);
								handler.sendMessage(msg);
							}
							receiving = false;
						}
					}
				};
				receiveThread.start();
				// Timing starts after the receive thread is running, so no early progress packet
				// is missed.
				final long timeStart = System.currentTimeMillis();
				// Uploads whole chunks for uploadSec seconds. The duration is checked only
				// between chunks, so the last write may run past it.
				while (System.currentTimeMillis() < timeStart + testParams.uploadSec * 1000)
				{
					dos.write(buffer);
					dos.flush();
				}


		//#	End of uploading
				//最後を知らせる
				dos.writeByte(0xff);
				dos.flush();

				if (receiveThread != null)
				{
					// Blocks until the receive thread has read the final result or has failed.
					receiveThread.join();
				}
				// An extra 200 ms pause on API level 24 and above before the radio report.
				if (Build.VERSION.SDK_INT >= 24)
				{
					Thread.sleep(200);
				}

		//#	Shutdown device status spyer

				netProfile.m_RadioState.setRecording(false);

		//#	Send final result on uploading
				final byte[] radioReportBytes;
				try
				{
					byteArrayOutputStream = new ByteArrayOutputStream();
					outputStreamWriter = new OutputStreamWriter(byteArrayOutputStream, "UTF-8");
					pw = new PrintWriter(outputStreamWriter);

					pw.write("<data>\n");
					pw.printf("<hops>%s</hops>\n", String.valueOf(netProfile.hopCount));
					// Signal strength is added when present; then at most one of EVDO, RSRP (with
					// RSRQ when present) or Wi-Fi info follows, in that order of preference.
					// getStat 0, 1 and 2 fill the average, max and min tags.
					if (netProfile.m_RadioState.hasSignalStrength() == true)
					{
						pw.printf("<signal_strength>\n<average>%s</average>\n<max>%s</max>\n<min>%s</min>\n</signal_strength>\n", netProfile.m_RadioState.signalSamples.getStat(0), netProfile.m_RadioState.signalSamples.getStat(1), netProfile.m_RadioState.signalSamples.getStat(2));
					}
					if (netProfile.m_RadioState.hasEvdo() == true)
					{
						pw.printf("<signal_strength_evdo>\n<average>%s</average>\n<max>%s</max>\n<min>%s</min>\n</signal_strength_evdo>\n", netProfile.m_RadioState.evdoSamples.getStat(0), netProfile.m_RadioState.evdoSamples.getStat(1), netProfile.m_RadioState.evdoSamples.getStat(2));
					}
					else if (netProfile.m_RadioState.hasRsrp() == true)
					{
						pw.printf("<signal_strength_rsrp>\n<average>%s</average>\n<max>%s</max>\n<min>%s</min>\n</signal_strength_rsrp>\n", netProfile.m_RadioState.rsrpSamples.getStat(0), netProfile.m_RadioState.rsrpSamples.getStat(1), netProfile.m_RadioState.rsrpSamples.getStat(2));
						if (netProfile.m_RadioState.hasRsrq() == true)
						{
							pw.printf("<signal_strength_rsrq>\n<average>%s</average>\n<max>%s</max>\n<min>%s</min>\n</signal_strength_rsrq>\n", netProfile.m_RadioState.rsrqSamples.getStat(0), netProfile.m_RadioState.rsrqSamples.getStat(1), netProfile.m_RadioState.rsrqSamples.getStat(2));
						}
					}
					else if (netProfile.m_RadioState.isWifi() == true)
					{
					//wifiのデータを入れる
						pw.printf("<wifi_info>\n<id>%s</id>\n<ssid>%s</ssid>\n<bssid>%s</bssid>\n</wifi_info>", netProfile.wifiSpotId, TextUtils.htmlEncode(netProfile.wifiSsid), netProfile.wifiBssid);
					}
					pw.write("</data>\n");
					outputStreamWriter.flush();
					// Taken after the flush so the whole XML is in the array.
					radioReportBytes = byteArrayOutputStream.toByteArray();
				}
				finally
				{
					pw.close();
					try
					{
						outputStreamWriter.close();
						byteArrayOutputStream.close();
					}
					catch (IOException e)
					{
						Log.e(this.getClass().getName(), "speedTest byteArray Stream.close()", e);
					}
				}

				// Command 0x10 carries the radio report; the reply must be 0x80000010 with an
				// empty body.
				dos.writeInt(0x10);
				if (radioReportBytes == null)
				{
					dos.writeInt(0);
				}
				else
				{
					dos.writeInt(radioReportBytes.length);
					dos.write(radioReportBytes);
				}
				dos.flush();

				channel.socket().setSoTimeout(testParams.timeoutSec * 1000);
				commandId = dis.readInt();
				if (commandId != 0x80000010)
				{
					String message = String.format("Expect %x but receive %x", new Object[]{0x80000010, commandId});
					throw new ProtocolException(message);
				}
				dataLength = dis.readInt();
				if (dataLength != 0)
				{
					String message = String.format("Expect %d but receive %d", new Object[]{0, dataLength});
					throw new ProtocolException(message);
				}
			}
			finally
			{
				// Closes whichever report writers were built last; closing a writer or stream that
				// is already closed has no effect.
				if (pw != null)
				{
					pw.close();
				}
				if (outputStreamWriter != null)
				{
					try
					{
						outputStreamWriter.close();
					}
					catch (IOException e)
					{
						Log.e(this.getClass().getName(), "speedTest outputStreamWriter.close()", e);
					}
				}
				if (byteArrayOutputStream != null)
				{
					try
					{
						byteArrayOutputStream.close();
					}
					catch (IOException e)
					{
						Log.e(this.getClass().getName(), "speedTest byteArrayOutputStream.close()", e);
					}
				}
			}
		}
		finally
		{
			// The join comes before closeConnections, so the channel is closed only after the
			// receive thread has ended.
			if (receiveThread != null)
			{
				receiveThread.join();
			}
			// Closes the channel, shuts down any executors left and clears the fields, on success
			// and on every exception.
			closeConnections();
		}
	}

	/**
	 * Only sets a flag. It is checked in the register wait loop, and by start when an error comes
	 * in. It closes nothing.
	 */
	public void cancel()
	{
		cancelled = true;
	}

	/**
	 * Sets stopped, closes whatever is open from the calling thread, which makes blocked I/O on
	 * the test thread throw, and then sends 203. start does not check stopped, so the exception
	 * that follows is reported as 901 unless cancel was also called.
	 */
	public void stop()
	{
		stopped = true;
		closeConnections();
		if (handler != null)
		{
			handler.sendEmptyMessage(203);
		}
	}

	/**
	 * Each resource is closed or shut down and its field cleared, so calling this twice does
	 * nothing the second time. Close errors are ignored. The receive thread is only told to stop
	 * through receiving; it is neither interrupted nor joined here.
	 */
	public void closeConnections()
	{
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
			socket = null;
		}
		if (channel != null)
		{
			try
			{
				channel.close();
			}
			catch (IOException e)
			{
			}
			channel = null;
		}
		if (samplerExecutor != null)
		{
			// Shut down without waiting, so a sample already running may finish after this
			// returns.
			samplerExecutor.shutdown();
			samplerExecutor = null;
		}
		if (progressExecutor != null)
		{
			progressExecutor.shutdown();
			progressExecutor = null;
		}
		if (receiveThread != null)
		{
			// The receive thread sees this only after its current read returns or fails.
			receiving = false;
			receiveThread = null;
		}
	}



	/**
	 * Blocking entry point that runs the whole test on the caller's thread: it sends 1 and 11,
	 * probes the servers, reports 12 with the latency or 901 when no server answers, runs
	 * runSpeedTest, and ends every path shown with 801.
	 */
	public void start(AppSettings appSettings, NetworkProfile netProfile)
	{
		// Reset so that a cancel or stop from an earlier run does not affect this one.
		this.cancelled = false;
		this.stopped = false;
		netProfile.downloadSpeed = 0;
		netProfile.uploadSpeed = 0;

		if (this.handler != null)
		{
			this.handler.sendEmptyMessage(1);
		}
		if (this.handler != null)
		{
			this.handler.sendEmptyMessage(11);
		}

		// Measure connection latency

		int latency = Integer.MAX_VALUE;
		// MAX_VALUE is the starting point, so any measured latency is smaller and replaces it.
		int leastLatency = Integer.MAX_VALUE;
		int fallbackLatency = Integer.MAX_VALUE;
		AppSettings.ServerEntry.InterfaceEntry server = null;
		AppSettings.ServerEntry.InterfaceEntry fallbackServer = null;
		AppSettings.ServerEntry.InterfaceEntry leastLatencyServer = null;


		final List<AppSettings.ServerEntry> serverGroups = appSettings.servers;
		// Within a group, servers are tried in order until one answers, then the group is left.
		// Example: group A fails on its first server and its second answers in 30 ms, group B's
		// first answers in 50 ms; B is chosen at 50 ms because A's result is only a fallback.
		for (final AppSettings.ServerEntry serverGroup : serverGroups)
		{
			// noneFailed stays true only while no server of this group has failed. A group whose
			// first server answers competes for the primary pick (leastLatency /
			// leastLatencyServer). A group that answers only after a failure competes for the
			// fallback (fallbackLatency / fallbackServer).
			boolean noneFailed = true;
			// 各グループで最初に応答したサーバーだけを使う
			for (final AppSettings.ServerEntry.InterfaceEntry serverInfo : (List<AppSettings.ServerEntry.InterfaceEntry>) serverGroup.interfaces)
			{
				ServerProbeParams spParams;
				try
				{
					spParams = new ServerProbeParams();
					spParams.server = serverInfo;
					spParams.sampleCount = appSettings.pingCount;
					spParams.sampleGapMs = appSettings.pingInterval;
					spParams.durationSec = appSettings.noticeTimeout;
					spParams.timeoutSec = appSettings.responseTimeout;
					int duration = measureLatency(spParams);//遅延測定

					if (noneFailed)
					{
						// Strict comparison, so on a tie the earlier group's server is kept.
						if (leastLatency > duration)
						{
							leastLatency = duration;
							leastLatencyServer = serverInfo;//こっちは正常な遅延測定
						}
					}
					else
					{
						if (fallbackLatency > duration)
						{
							fallbackLatency = duration;
							fallbackServer = serverInfo;
						}
					}
					break;
				}
				catch (Exception e)
				{
					// A failure is only logged; the next server of the same group is tried.
					final String message = "Exception while searching server (" + serverInfo.ipAddress + ":" + serverInfo.port;
					Log.d("SpeedTestProtocol", message);
					noneFailed = false;
				}

			}
		}
		// A primary pick always wins over a fallback, whatever their latencies.
		server = leastLatencyServer;
		latency = leastLatency;
		//NGのサーバーだけ残ったらそれを探査に使う
		if (server == null)
		{
			server = fallbackServer;
			latency = fallbackLatency;
		}

		if (server == null)
		{
			if (handler != null)
			{
				final Message msg = handler.obtainMessage(901, R.string.test_no_server, 0, null);
				handler.sendMessage(msg);
			}
		}
		else
		{
			if (handler != null)
			{
				// The latency in ms is sent as arg1.
				final Message msg = handler.obtainMessage(12, latency, 0);
				handler.sendMessage(msg);
			}
		}

		// When no server was found the run ends here with 801, without entering the try below.
		if (server == null)
		{
			if (this.handler != null)
			{
				this.handler.sendEmptyMessage(801);
			}
			return;
		}

		try
		{
			TestParams testParams;
			try
			{
				netProfile.serverLatency = latency;
				netProfile.serverHostName = server.hostName;
				netProfile.serverId = server.id;
				netProfile.serverIpAddress = server.ipAddress;

				// A new table and list for every run, created before runSpeedTest and its threads
				// write to them.
				netProfile.throughputTable = new ResultTable();
				netProfile.uploadProgress = new ArrayList();

				testParams = new TestParams();
				testParams.server = server;
				// Each AppSettings field is copied into the matching TestParams field as written
				// here; displayMode supplies the progress period.
				testParams.intervalMs = appSettings.displayMode;
				testParams.skipBytes = appSettings.invalidCount;
				testParams.sendSize = appSettings.sendSize;
				testParams.receiveSize = appSettings.recvSize;
				testParams.throughputRange = appSettings.throughRange;
				testParams.downRange = appSettings.downRange;
				testParams.upRange = appSettings.upRange;
				testParams.samplerPeriodMs = appSettings.throughTime;
				testParams.downloadSec = appSettings.timeDown;
				testParams.uploadSec = appSettings.timeUp;
				// noticeTimeoutSec is filled from noticeTimeout, as durationSec is. runSpeedTest uses
				// it as a read timeout in seconds, and as part of the wait between register packets.
				testParams.noticeTimeoutSec = appSettings.noticeTimeout;
				testParams.timeoutSec = appSettings.responseTimeout;
				runSpeedTest(testParams,netProfile);
			}
			catch (Exception e)
			{
				// Any exception from the test, including the ones caused by stop closing the
				// channel, is logged; it is reported as 202 if cancel was called, or else as 901
				// with the exception.
				Log.e("SpeedTestProtocol", e.getMessage(), e);
				if (this.handler != null)
				{
					if (this.cancelled)
					{
						this.handler.sendEmptyMessage(202);
					}
					else
					{
						final Message msg = handler.obtainMessage(901, R.string.testing_error, 0, e);
						handler.sendMessage(msg);
					}
				}

			}
		}
		finally
		{
			if (this.handler != null)
			{
				// Sent last on every path through this try, after the test succeeds, is cancelled
				// or fails.
				this.handler.sendEmptyMessage(801);
			}
		}

	}

}
