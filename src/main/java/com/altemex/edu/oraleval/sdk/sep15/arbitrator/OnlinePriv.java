/*
 * Runs one online evaluation session over a non-blocking socket: the host is resolved, a
 * connection opened, a start packet sent and answered, queued Opus voice chunks streamed in
 * packets, then a stop packet sent and the result read. OnlinePriv drives each step through
 * delayed messages on an engine Handler. Each message polls the OnlineConnection once and passes
 * it an OnlineEvent when the step succeeds, fails or times out. The connection holds the shared
 * send and receive buffers, the error, the result and the timeouts. The callback for the stopped
 * state posts the outcome to the Arbitrator as a result or as a dns, connection or other error;
 * after that, or after stop(), queued messages are ignored.
 */
package com.altemex.edu.oraleval.sdk.sep15.arbitrator;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import c.a.a.a.c_2;
import c.a.a.a.f_2;

import com.altemex.edu.oraleval.sdk.sep15.SDKError;
import com.altemex.edu.oraleval.sdk.sep15.engine.EngineContext;
import com.altemex.edu.oraleval.sdk.sep15.engine.EngineHandlerCallback;
import com.altemex.edu.oraleval.sdk.sep15.protocol.Packet;
import com.altemex.edu.oraleval.sdk.sep15.protocol.Param;
import com.altemex.edu.oraleval.sdk.sep15.protocol.UrlParser;
import com.altemex.edu.oraleval.sdk.sep15.utils.AddressProvider;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;
import com.altemex.edu.oraleval.sdk.sep15.utils.MapUtils;
import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalEnum;
import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalException;
import com.altemex.edu.oraleval.sdk.sep15.utils.OpusRegistry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class OnlinePriv {
	/**
	 * Points to the most recently constructed instance; each constructor call overwrites it.
	 */
	public static OnlinePriv current;

	public static enum OnlineEvent implements c.a.a.a.b_2 {
		dnsFailed, dnsOK, connectFailed, connectOK, startOK, startFailed, sendVoiceFailed, getResult, gotResult, getResultFailed
	}

	public static enum OnlineState implements c.a.a.a.e_2 {
		dnsing, connecting, starting, sendingVoice, gettingResult, stopped
	}

	/**
	 * Holds the socket and the per-session state, and is used from the handler's messages and
	 * state callbacks. Its reads and writes do only what the socket allows without blocking, then
	 * report whether they finished, so callers re-post a message to continue.
	 */
	static class OnlineConnection extends f_2{

		private String onlineResultUrl;
		private String url;
		/**
		 * Holds at most the one host entry; it is concurrent because a background resolver thread
		 * may add it while the handler polls.
		 */
		final ConcurrentHashMap<String, InetSocketAddress> addresses = new ConcurrentHashMap<String, InetSocketAddress>(1);
		SocketChannel channel;
		static Pattern ipPattern = Pattern.compile("([0-9.]+){4}");
		/**
		 * sendBuffer holds one voice packet of up to 1200 bytes; responseBuffer is allocated per
		 * response body and grown as data arrives.
		 */
		ByteBuffer sendBuffer = ByteBuffer.allocate(1200), responseBuffer = null;
		/**
		 * Fixed 8-byte response header; its position carries over between polls, so a header split
		 * across reads is completed on a later call.
		 */
		ByteBuffer headerBuffer = ByteBuffer.wrap(new byte[8]);
		private String result;
		/**
		 * True when the last packet has been written completely; false means sendBuffer still
		 * holds unsent bytes, which are resumed first.
		 */
		boolean writeDone = true;
		private boolean resultRequested;
		SDKError error;
		/**
		 * Milliseconds; sendStartRequest raises it for long texts but never lowers it below 1000.
		 */
		int startTimeout = 1000;
		int stopTimeout;
		private int socketTimeout = 0;
		//异步识别开关设置
		private boolean asyncRecognize = false;

		OnlineConnection(final String host, final int port) {
			super("cOnlinePriv");
			// A host matching the pattern is stored directly. Other names are resolved on a
			// separate thread, because the InetSocketAddress constructor resolves the name and may
			// block. If lookup fails, the address is stored unresolved and resolveAddress keeps
			// returning null for it.
			if (ipPattern.matcher(host).matches()) {
				addresses.put(host, new InetSocketAddress(host, port));
			} else {
				(new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							addresses.put(host, new InetSocketAddress(host,
									port));
						} catch (Exception e) {
							LogBuffer.ONE.e("OnlinePriv", "resolve dns", e);
						}
					}
				})).start();
			}
		}

		/**
		 * Makes one write attempt and returns true only when the buffer is drained; a partial
		 * write leaves the position for the next call to continue from.
		 */
		public static boolean writeFully(ByteChannel c, ByteBuffer o) throws IOException
		{
			int written = c.write(o);
			if (written > 0)
				LogBuffer.ONE.i("OnlinePriv", "wrote " + written + " bytes to network as required " + o.limit());
			return o.limit() == o.position();
		}

		public void setSocketTimeout(int socketTimeout) {
			this.socketTimeout = socketTimeout;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * Prepares sendStopRequest: with sendBuffer null and writeDone false, the next call builds
		 * the stop packet instead of returning early.
		 */
		void clearSendState()
		{
			writeDone = false;
			sendBuffer = null;
		}
		/**
		 * Opens a non-blocking channel and only starts connecting to the first stored address;
		 * completion is checked later through checkConnected on message 3. Returns null on
		 * success, or a Network error -1.
		 */
		SDKError connect() {
			try {
				channel = SocketChannel.open();
				channel.configureBlocking(false);

				SocketAddress address = null;
				for (InetSocketAddress a : addresses.values()) {
					address = a;
					break;
				}
				if (address != null)
					channel.connect(address);
			} catch (Exception e) {
				return new SDKError(SDKError.Category.Network, -1, e);
			}
			return null;
		}

		/**
		 * One read attempt; returns true once the buffer is full.
		 */
		public boolean readFully(ByteChannel c, ByteBuffer o) throws IOException
		{
			int read = c.read(o);
			if (read > 0)
				LogBuffer.ONE.i("OnlinePriv", "read " + read + " bytes from network");
			return o.limit() == o.position();
		}

		/**
		 * Reads until responseBuffer holds length bytes. It returns false as soon as a read yields
		 * nothing, keeping the partial body for the next poll. The buffer starts at min(length,
		 * 1024) and doubles, capped at length: for 3000 bytes it goes 1024, 2048, 3000. A length
		 * of 0 returns true at once.
		 */
		private boolean readBody(ByteChannel c, int length) throws IOException {
			if (length < 0)
				throw new IOException("invalid body length:" + length);
			if (responseBuffer == null)
				responseBuffer = ByteBuffer.allocate(Math.min(length, 1024));
			while (responseBuffer.position() < length) {
				if (!responseBuffer.hasRemaining()) {
					ByteBuffer grown = ByteBuffer.allocate((int) Math.min((long) length, responseBuffer.capacity() * 2L));
					responseBuffer.flip();
					grown.put(responseBuffer);
					responseBuffer = grown;
				}
				int read = c.read(responseBuffer);
				if (read <= 0)
					return false;
				LogBuffer.ONE.i("OnlinePriv", "read " + read + " bytes from network");
			}
			return true;
		}

		/**
		 * Returns null both when the response is parsed and when more data is needed; the caller
		 * tells them apart by uParser.complete. After a full response, the header and body buffers
		 * are reset so the stop response starts fresh. Failures give a Network error -5.
		 */
		SDKError readStartResponse(UrlParser uParser) {
			try {
				if (!readFully(channel, headerBuffer))
					return null;
				uParser.parseHeader(headerBuffer.array());
				if (readBody(channel, uParser.bodyLength)) {
					uParser.parseBody(responseBuffer.array());
					headerBuffer.clear();
					responseBuffer = null;
				} else
					return null;
			} catch (Exception e) {
				return new SDKError(SDKError.Category.Network, -5, e);
			}
			return null;
		}

		public void disconnect() {
			if (channel != null) {
				try {
					channel.close();
				} catch (Exception ignore) {
				}
				channel = null;
			}
		}

		public SDKError getError() {
			return error;
		}

		String getResult() {
			return result;
		}

		public String getOnlineResultUrl() {
			return onlineResultUrl;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * Wraps finishConnect: it gives false while the connection is pending and throws if the
		 * connection failed.
		 */
		boolean checkConnected() throws IOException {
			return channel.finishConnect();
		}

		/**
		 * Works like readStartResponse, but leaves the buffers as they are after a full read and
		 * reports errors as -6.
		 */
		SDKError readStopResponse(UrlParser uParser) {
			try {
				if (!readFully(channel, headerBuffer))
					return null;
				uParser.parseHeader(headerBuffer.array());
				if (readBody(channel, uParser.bodyLength)) {
					uParser.parseBody(responseBuffer.array());
				} else
					return null;
			} catch (Exception e) {
				return new SDKError(SDKError.Category.Network, -6, e);
			}
			return null;
		}

		/**
		 * Index of the next voice chunk to take from OpusRegistry; it only advances, so each chunk
		 * is sent once.
		 */
		int chunkIndex;

		/**
		 * A packet left part-written by an earlier call is finished first. Then packets keep being
		 * built while each write completes and chunks remain. A chunk is added only while it is
		 * strictly smaller than the room left, 1182 bytes per packet: with 400-byte chunks, 1182
		 * leaves 782, then 382, so the third chunk waits for the next packet.
		 */
		SDKError sendVoiceData() {
			try {
				if (!writeDone)
					writeDone = writeFully(channel, sendBuffer);
				while (writeDone) {
					if (chunkIndex < OpusRegistry.OpusBuffers.instance.size()) {
						// room left for voice chunks in one packet
						int n = 1182;
						// Header, chunks and trailer are written, then the length field is set
						// before the buffer is flipped for writing.
						sendBuffer.clear();
						Packet.writeHeader(sendBuffer);
						while (chunkIndex < OpusRegistry.OpusBuffers.instance.size()) {
							byte[] s = OpusRegistry.OpusBuffers.instance.get(chunkIndex, OpusRegistry.Target.onlinePriv);
							if (n > s.length) {
								sendBuffer.put(s);
								n -= s.length;
								chunkIndex++;
							} else {
								break;
							}
						}
						Packet.writeTrailer(sendBuffer);
						Packet.fixLength(sendBuffer);
						sendBuffer.flip();
						writeDone = writeFully(channel, sendBuffer);
					}
					else
 break;
				}
			}
			catch (Exception e) {
				return new SDKError(SDKError.Category.Network, -3, e);
			}

			return null;
		}

		/**
		 * Builds the start packet from key/value params, writes it in one attempt, and sets both
		 * timeouts from the text length. When uid is null, the device ID is sent under key 12.
		 */
		SDKError sendStartRequest(String app, String deviceID, String uid,
				String TraceID, String password, String text, String type,
				String host, int port) {
			Set<Param> params = new HashSet<Param>(10);
			params.add(new Param(2, "opus"));
			params.add(new Param(19, app));
			params.add(new Param(18, deviceID));
			if (uid !=null){
				params.add(new Param(12,uid));
			}else {
				params.add(new Param(12, deviceID));
			}
			params.add(new Param(29,"1"));
			params.add(new Param(24, text));
			params.add(new Param(25, type));
			params.add(new Param(28, TraceID));
			params.add(new Param(-38, host + ":" + port));
			for(Param p : params) {
				LogBuffer.ONE.i("OnlinePriv", String.format("%x:%s", p.key,p.value));
			}

			// the key parameter is added after the others are logged
			params.add(new Param(13, password));

			try {
				byte[] req = new Packet(1, params).toBytes();
				int rt = channel.write(ByteBuffer.wrap(req));
				// A short write counts as failure because this packet is never resumed.
				if (rt != req.length)
					return new SDKError(SDKError.Category.Network, -2, new RuntimeException("short write for start:" + rt));
			} catch (Exception e) {
				return new SDKError(SDKError.Category.Network, -2, e);
			}
			// Half a second per started block of ten characters. A 25-character text gives
			// (25+9)/10 = 3, so 1500 ms, which replaces the 1000 ms default; a 5-character text
			// gives 500 and keeps 1000.
			int t = (text.length() + 9) / 10 * 500;
			if (t > startTimeout)
				startTimeout = t;
			// A configured socket timeout wins. Otherwise the stop timeout is a second per ten
			// characters, so 3000 ms for 25 characters and 0 for an empty text, which makes the
			// second stop poll time out.
			if (socketTimeout !=0){
				stopTimeout = socketTimeout;
			}else{
				stopTimeout = (text.length() + 9) / 10 * 1000;
			}


			return null;
		}

		/**
		 * Returns true once the whole stop packet is written. The packet is built only while
		 * sendBuffer is null, so repeated calls on message 7 continue the same bytes. A write
		 * failure is stored as Network -4 and thrown.
		 */
		boolean sendStopRequest() throws OralEvalException {
			// writeDone true means nothing is pending, so clearSendState must run first or no stop
			// packet is sent.
			if (writeDone) {
				return true;
			}
			try {
				if (sendBuffer == null) {
					// the stop code differs for asynchronous recognition
					int code;
					if(asyncRecognize){
						code = 224;
					}else{
						code = 16;
					}

					byte req[] = new Packet(code, new HashSet<Param>()).toBytes();
					sendBuffer = ByteBuffer.wrap(req);
				}
				int rt = channel.write(sendBuffer);
				if (sendBuffer.hasRemaining()) {
					LogBuffer.ONE.w("OnlinePriv", "short wrote for stop:" + rt);
					writeDone = false;
				} else {
					writeDone = true;
				}
			} catch (Exception e) {
				error = new SDKError(SDKError.Category.Network, -4, e);
				throw new OralEvalException(error);
			}
			return writeDone;
		}

		public boolean getResultRequested() {
			return resultRequested;
		}

		/**
		 * timeSpan is the retry count times the 200 ms poll interval. With startTimeout 1500, the
		 * check fails on the ninth poll, where 8 × 200 = 1600 exceeds it.
		 */
		boolean startTimedOut(int timeSpan) {
			return timeSpan > startTimeout;
		}

		boolean stopTimedOut(int timeSpan) {
			return timeSpan > stopTimeout;
		}

		public void setResultRequested(boolean resultRequested) {
			this.resultRequested = resultRequested;
		}

		/**
		 * Returns the first stored address as text. It returns null when no address is stored yet,
		 * or when the address is unresolved: getAddress is then null and the exception is
		 * swallowed. The dns poll relies on this null.
		 */
		String resolveAddress() {
			String res = null;
			try {
				if (addresses.size() > 0) {
					for (final InetSocketAddress a : addresses.values()) {
						res = a.getAddress().getHostAddress();
						break;
					}
				}
			} catch (Exception e) {
				// ignored
			}
			return res;
		}

		public void setAsyncRecognize(boolean asyncRecognize) {
			this.asyncRecognize = asyncRecognize;
		}

		public void setError(SDKError error) {
			this.error = error;
		}

		void setResult(String result) {
			this.result = result;
		}

		public void setOnlineResultUrl(String onlineResultUrl) {
			this.onlineResultUrl = onlineResultUrl;
		}
	}

	// end of nested class OnlineConnection

	private boolean portFlag = false;
	private String host;
	private int port;
	OnlineConnection connection;
	/**
	 * Set when the stopped state is reached or stop() is called; the handler then drops every
	 * message.
	 */
	boolean stopped = false;
	c.a.a.a.a<OnlineConnection> stateMachine;
	/**
	 * Retry counters for the polling messages. stopRetries is shared by the voice flush on message
	 * 8 and the result poll on message 5, so both count against one stop timeout.
	 */
	int dnsRetries = 0;
	int connectRetries = 0;
	int startRetries = 0;
	int stopRetries = 0;
	private boolean asyncRecognize = false;

	Handler handler;

	public OnlinePriv(final EngineContext carrier, final String host, final int port,boolean portFlag) {
		Log.i("OnlinePriv", "new " + OnlinePriv.class.getSimpleName() + "@ t" + Thread.currentThread().getId());
		LogBuffer.ONE.i("OnlinePriv", "host : " + host + " port : " + port);
		this.host = host;
		this.port = port;
		this.portFlag = portFlag;
		asyncRecognize = carrier.getConfig().isAsyncRecognize();
		current = this;
		handler = carrier.createHandler(OnlinePriv.class.getSimpleName(), new EngineHandlerCallback() {
			@Override
			public void handleMessage(Message msg) {
				if (stopped) {
					LogBuffer.ONE.w("OnlinePriv", "received message " + msg.what + " after handler stopped" );
					return;
				}
				try {
					switch (msg.what) {
						case 1:
							connection.k(OnlineEvent.getResult);
							break;
						case 2:
							if (connection.resolveAddress() != null) {
								connection.k(OnlineEvent.dnsOK);
							} else {
								// Allows up to 20 extra polls 50 ms apart, about one second,
								// before DNS is given up as a timeout.
								if (dnsRetries < 20) {
									handler.sendEmptyMessageDelayed(2, 50);
									dnsRetries++;
								} else {
									connection.setError(new SDKError(SDKError.Category.Network, -1, new RuntimeException("resolve domain timeout")));
									connection.k(OnlineEvent.dnsFailed);
								}
							}
							break;
						case 3:
							boolean connected;
							// A failed connect surfaces from finishConnect as an exception.
							try
							{
								connected = connection.checkConnected();
							} catch (Exception e) {
								connection.setError(new SDKError(SDKError.Category.Network, -1, e));
								connection.k(OnlineEvent.connectFailed);
								return;
							}
							if (connected) {
								connection.k(OnlineEvent.connectOK);
								break;
							} else {
								// Polls every 100 ms until retries × 100 reaches the configured
								// connect timeout: with 3000 ms, counts 0 to 29 wait again and the
								// check at 30 fails.
								if ((connectRetries * 100 < carrier.getConfig().getConnectTimeout())) {
									connectRetries++;
									handler.sendEmptyMessageDelayed(3, 100);
									break;
								} else {
									connection.setError(new SDKError(SDKError.Category.Network, -1, new RuntimeException("connect timeout " + connectRetries * 100)));
									connection.k(OnlineEvent.connectFailed);
									break;
								}
							}
						case 4:
							// A fresh parser is made per poll; partial header and body bytes live
							// in the connection's buffers, not in the parser.
							UrlParser uParser = new UrlParser();
							SDKError se = connection.readStartResponse(uParser);
							if (se != null) {
								connection.setError(se);
								connection.k(OnlineEvent.startFailed);
							} else {
								if (uParser.complete) {
									// A zero code carries the session URL, plus the result URL in
									// async mode. Code 57350 is reported as an Unknown_word error
									// -2001, and any other code as a Server error with that code.
									if (uParser.code == 0) {
										connection.setUrl(uParser.getUrl());
										if(asyncRecognize) {
											connection.setOnlineResultUrl(uParser.getOnlineResultUrl());
										}
										connection.k(OnlineEvent.startOK);
									} else {
										if(uParser.code == 57350) {
											connection.setError(new SDKError(SDKError.Category.Unknown_word, -2001, new RuntimeException("start response error, code:" + uParser.code)));
										} else {
											connection.setError(new SDKError(SDKError.Category.Server, uParser.code, new RuntimeException("start response error, code:" + uParser.code)));
										}
										connection.k(OnlineEvent.startFailed);
									}
								} else if (connection.startTimedOut(startRetries * 200)) {
									connection.setError(new SDKError(SDKError.Category.Network, -5, new RuntimeException("start timeout in " + startRetries * 200)));
									connection.k(OnlineEvent.startFailed);
								} else {
									startRetries++;
									handler.sendEmptyMessageDelayed(4, 200);
								}
							}
							break;
						case 5:
							// The start-response poll and this one read through the same header
							// buffer. While a start poll is still queued, this poll is pushed back
							// 200 ms.
							if (handler.hasMessages(4)) {
								handler.sendEmptyMessageDelayed(5, 200);
								break;
							}
							UrlParser parser = new UrlParser();
							SDKError error = connection.readStopResponse(parser);
							if (error != null) {
								connection.setError(error);
								connection.k(OnlineEvent.getResultFailed);
							}
							if(parser.complete) {
								if (parser.code == 0) {
									connection.setResult(parser.result);
									// In async mode the stored result is replaced by a fixed
									// marker string, so the stopped state still sees a non-null
									// result.
									if (asyncRecognize) {
										connection.setResult("AsyncResult_Code");
									}
									connection.k(OnlineEvent.gotResult);
								} else {
									connection.setError(new SDKError(SDKError.Category.Server, parser.code, new RuntimeException("stop response error, code:" + parser.code)));
									connection.k(OnlineEvent.getResultFailed);
								}
							}
							else if(connection.stopTimedOut(stopRetries * 200)){
								connection.setError(new SDKError(SDKError.Category.Network, -6, new RuntimeException("stop timeout in " + stopRetries * 200)));
								connection.k(OnlineEvent.getResultFailed);
							}else{
								stopRetries++;
								handler.sendEmptyMessageDelayed(5,200);
							}
							break;
						case 6:
							// Each tick sends whatever voice has queued. Once a result is
							// requested, getResult is passed instead of scheduling another 350 ms
							// tick.
							SDKError sdkeError = connection.sendVoiceData();
							if (sdkeError != null) {
								connection.setError(sdkeError);
								connection.k(OnlineEvent.sendVoiceFailed);
							} else if (connection.getResultRequested()) {
								connection.k(OnlineEvent.getResult);
							} else {
								handler.sendEmptyMessageDelayed(6, 350);
							}
							break;
						case 7:
							// Resumes a part-written stop packet every 200 ms until it is fully
							// written.
							if (!connection.sendStopRequest()) {
								handler.sendEmptyMessageDelayed(7, 200);
							}
							break;
						case 8:
							flushVoiceThenStop(connection);
							break;
						default:
							LogBuffer.ONE.e("OnlinePriv", "unknown msg " + msg.what);
							break;
					}
				} catch (Exception e) {
					LogBuffer.ONE.e("OnlinePriv", "process message " + msg.what, e);
				}
			}
		});

		try {
			connection = new OnlineConnection(host, port);
			connection.setAsyncRecognize(asyncRecognize);
			// A socket timeout of 0 means stopTimeout is computed from the text length.
			connection.setSocketTimeout(carrier.getConfig().getSocket_timeout());
		} catch (Exception ex) {
			// If setup fails, a Device error -1003 is posted and the constructor returns before
			// any transitions or callbacks are set up.
			SDKError error = new SDKError(SDKError.Category.Device, -1003, ex);
			Arbitrator.instance.postEvent(Arbitrator.ExternalEvent.exOnlinePrivError_other, MapUtils.ofError(error, "error"));
			return;
		}
		// The chain pairs each success event with the next state: dnsOK with connecting, connectOK
		// with starting, startOK with sendingVoice, getResult with gettingResult and gotResult
		// with stopped. Every failure event is paired with stopped.
		stateMachine = c_2.a(OnlineState.dnsing).d(c_2.b(OnlineEvent.dnsOK).b(OnlineState.connecting).h(c_2.b(OnlineEvent.connectOK).b(OnlineState.starting).h(c_2.b(OnlineEvent.startOK).b(OnlineState.sendingVoice).h(c_2.b(OnlineEvent.getResult).b(OnlineState.gettingResult).h(c_2.b(OnlineEvent.gotResult).a(OnlineState.stopped), c_2.b(OnlineEvent.getResultFailed).a(OnlineState.stopped)), c_2.b(OnlineEvent.sendVoiceFailed).a(OnlineState.stopped)), c_2.b(OnlineEvent.startFailed).a(OnlineState.stopped)), c_2.b(OnlineEvent.connectFailed).a(OnlineState.stopped)), c_2.b(OnlineEvent.dnsFailed).a(OnlineState.stopped));
		stateMachine.s(OnlineState.dnsing, new c.a.a.a.i.a<OnlineConnection>() {
			@Override
			public void c(OnlineConnection t) throws Exception {
				LogBuffer.ONE.d("OnlinePriv", "SM>>" + OnlineState.dnsing.toString());
				// A host stored in the constructor as a literal passes at once; a name waits for
				// the resolver thread through message 2.
				if (t.resolveAddress() != null) {
					t.k(OnlineEvent.dnsOK);
				} else {
					handler.sendEmptyMessageDelayed(2, 50);
				}
			}
		});

		stateMachine.s(OnlineState.connecting, new c.a.a.a.i.a<OnlineConnection>() {
			@Override
			public void c(OnlineConnection t) throws Exception {
				LogBuffer.ONE.d("OnlinePriv", "SM>>" + OnlineState.connecting.toString());
				final SDKError se = t.connect();
				if (se != null) {
					t.setError(se);
					t.k(OnlineEvent.connectFailed);
				} else {
					handler.sendEmptyMessageDelayed(3, 100);
				}
			}
		});

		stateMachine.s(OnlineState.starting, new c.a.a.a.i.a<OnlineConnection>() {
			@Override
			public void c(OnlineConnection t) throws Exception {
				LogBuffer.ONE.d("OnlinePriv", "SM>>" + OnlineState.starting.toString());
				LogBuffer.ONE.d("OnlinePriv", "SM>>INFO : host-> " + host +":"+port + " deviceID-> " + carrier.getDeviceId() + " appkey-> " + carrier.getAppKey() + " secret-> "+(TextUtils.isEmpty(carrier.getConfig().getSecret()) ? "" : "***")+" type-> "+carrier.getConfig().getServiceType());
				// The key sent is the app key alone, or the app key @ secret when a secret is
				// configured; each start uses a new random trace ID.
				SDKError se = t.sendStartRequest(carrier.getAppName(),carrier.getDeviceId(), carrier.getConfig().getUid(), UUID.randomUUID().toString(),
						TextUtils.isEmpty(carrier.getConfig().getSecret()) ? carrier.getAppKey():carrier.getAppKey() + "@"+carrier.getConfig().getSecret(),
						carrier.getConfig().getOralText(),carrier.getConfig().getServiceType(), host, port);
				if (se != null) {
					t.setError(se);
					t.k(OnlineEvent.startFailed);
				} else {
					handler.sendEmptyMessageDelayed(4, 200);
				}
			}
		});

		stateMachine.s(OnlineState.sendingVoice, new c.a.a.a.i.a<OnlineConnection>() {
			@Override
			public void c(OnlineConnection t) throws Exception {
				LogBuffer.ONE.d("OnlinePriv", "SM>>" + OnlineState.sendingVoice.toString());
				// Voice ticks begin 350 ms after the start response.
				handler.sendEmptyMessageDelayed(6, 350);
			}
		});

		stateMachine.s(OnlineState.gettingResult, new c.a.a.a.i.a<OnlineConnection>() {
			@Override
			public void c(OnlineConnection t) throws Exception {
				LogBuffer.ONE.d("OnlinePriv", "SM>>" + OnlineState.gettingResult.toString());
				// Order matters here. Voice ticks are cancelled, the remaining voice is flushed
				// (continued on message 8 while a packet is part-written), and only then is the
				// send state cleared. Clearing drops sendBuffer and
				// sets writeDone false, which makes sendStopRequest build and send the stop
				// packet.
				handler.removeMessages(6);
				flushVoiceThenStop(t);
			}
		});

		stateMachine.s(OnlineState.stopped, new c.a.a.a.i.a<OnlineConnection>() {
			@Override
			public void c(OnlineConnection t) throws Exception {
				LogBuffer.ONE.d("OnlinePriv", "SM>>" + OnlineState.stopped.toString());
				// Setting stopped first makes the handler ignore any polls still queued.
				stopped = true;
				if (t.getError() != null) {
					LogBuffer.ONE.e("OnlinePriv", "error:" + t.getError(), t.getError().exp);
					HashMap<String, Object> param = MapUtils.ofError(t.getError(), "error");
					param.put("dns", t.resolveAddress());
					// In OnlineCH mode the port flag given to the constructor is reported;
					// otherwise the flag says whether the port differs from the default one.
					boolean flag = carrier.getConfig().getOralEvalMode() == OralEvalEnum.OnlineCH ? portFlag : port != AddressProvider.getDefaultPort(carrier.getConfig().getOralEvalMode() == OralEvalEnum.OnlineCH ? true : false);
					param.put("port", flag);
					// dnsFailed and connectFailed get their own Arbitrator events; every other
					// failure is reported as other.
					if (t.b().equals(OnlineEvent.dnsFailed)) {
						Arbitrator.instance.postEvent(Arbitrator.ExternalEvent.exOnlinePrivError_dns, param);
					} else if (t.b().equals(OnlineEvent.connectFailed)) {
						Arbitrator.instance.postEvent(Arbitrator.ExternalEvent.exOnlinePrivError_conn, param);
					} else {
						Arbitrator.instance.postEvent(Arbitrator.ExternalEvent.exOnlinePrivError_other, param);
					}
				} else if (t.getResult() == null) {
					LogBuffer.ONE.e("OnlinePriv", "nor error neither result");
					Arbitrator.instance.postEvent(Arbitrator.ExternalEvent.exOnlinePrivError_other, MapUtils.ofError(new SDKError(SDKError.Category.Network, -1, new RuntimeException("unknown")), "error"));
				} else {
					LogBuffer.ONE.i("OnlinePriv", "result:" + t.getResult());
					HashMap<String, Object> param = MapUtils.ofResult(t.getResult(), "result");
					param.put("url", t.getUrl());
					param.put("online_result_url", t.getOnlineResultUrl());
					param.put("dns", t.resolveAddress());
					boolean flag = carrier.getConfig().getOralEvalMode() == OralEvalEnum.OnlineCH ? portFlag : port != AddressProvider.getDefaultPort(carrier.getConfig().getOralEvalMode() == OralEvalEnum.OnlineCH ? true : false);
					param.put("port", flag);
					Arbitrator.instance.postEvent(Arbitrator.ExternalEvent.exOnlinePrivResult, param);
				}
			}
		});

		stateMachine.o(connection);
	}

	/**
	 * Marks the session stopped and closes the socket; handler messages still pending are then
	 * ignored.
	 */
	public void stop() {
		stopped = true;
		connection.disconnect();
	}

	/**
	 * Sends any remaining voice, then the stop packet, then schedules message 5 to read the
	 * result. An exception from sendStopRequest ends in getResultFailed.
	 */
	private void flushVoiceThenStop(OnlineConnection t) throws Exception {
		// A packet left part-written is finished on message 8, within the stop timeout, before the
		// stop packet is sent.
		if (t.sendVoiceData() == null && !t.writeDone) {
			if (t.stopTimedOut(stopRetries * 200)) {
				t.setError(new SDKError(SDKError.Category.Network, -6, new RuntimeException("stop timeout in " + stopRetries * 200)));
				t.k(OnlineEvent.getResultFailed);
				return;
			}
			stopRetries++;
			handler.sendEmptyMessageDelayed(8, 200);
			return;
		}
		t.clearSendState();
		try {
			if(!t.sendStopRequest()) {
				handler.sendEmptyMessageDelayed(7, 200);
			}
			// The result poll is scheduled even while the stop packet is still being written;
			// message 5 then waits for the reply within the stop timeout.
			handler.sendEmptyMessageDelayed(5,200);
		} catch (Exception e) {
			t.k(OnlineEvent.getResultFailed);
		}
	}

	public static enum ExternalEvent {
		eGetResult
	}

	/**
	 * eGetResult marks the result as requested and passes getResult to the connection. Once the
	 * session is stopped, events are only logged, and in async mode a cancel with a Network error
	 * is posted to the Arbitrator.
	 */
	public void handleEvent(ExternalEvent event, HashMap<String, Object> param) {
		if (stopped) {
			LogBuffer.ONE.i("OnlinePriv", "ignore evternal event:" + event);
			if(asyncRecognize) {
				SDKError sdkeError = new SDKError(SDKError.Category.Network, -1, new RuntimeException("connect timeout " + connectRetries * 100));
				Arbitrator.instance.postEvent(Arbitrator.ExternalEvent.exCancel,MapUtils.ofError(sdkeError,"error"));
			}
			return;
		}
		LogBuffer.ONE.i("OnlinePriv", "to handle evternal event:" + event);
		if (ExternalEvent.eGetResult.equals(event)) {
			connection.setResultRequested(true);
			connection.f(OnlineEvent.getResult);
		} else {
			LogBuffer.ONE.w("OnlinePriv", "unhandled event:" + event);
		}
	}
}
