package garrenix.com.lineme_map.config;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The watch command channel: a connection to JIUTUInfoConfig.ipString:port carrying frames of a
 * 12-byte header (bytes 2 and 3 the command, bytes 10 and 11 the body length, high byte first)
 * and a JSON body. run() connects, logs in with the account SQLite holds (frame 1/1) and hands
 * each frame received to the callback, then the bytes "stop" when the connection ends without
 * disconnect(). The same instance may be run again after disconnect().
 */
public class SocketConnect implements Runnable {

	private SocketCallback mCallback;
	private Socket mSocket;
	private OutputStream mOutputStream;
	// frames written before the connection is up, sent once it is
	private List<byte[]> mWaitList = new ArrayList<byte[]>();
	/**
	 * Static and single-threaded, so queued writes from every instance leave in the order they
	 * were handed over.
	 */
	private static Executor mWriter = Executors.newSingleThreadExecutor();

	public SocketConnect(SocketCallback callback) {
		mCallback = callback;
	}

	@Override
	public void run() {
		Socket socket = new Socket();
		synchronized (this) {
			// Recorded under the lock so disconnect() can close the socket while connect blocks,
			// and so this run can tell whether it still owns the connection.
			mSocket = socket;
		}
		try {
			// Gives up after 10 s; any failure falls to the catch and ends in "stop".
			socket.connect(new InetSocketAddress(JIUTUInfoConfig.ipString, JIUTUInfoConfig.port), 10 * 1000);
			List<String> dataInfoList = new SQLite(JIUTUHttp.mContext).ReadData();
			synchronized (this) {
				// disconnect() or a newer run took over during connect, so this run quits without
				// reporting "stop".
				if (mSocket != socket) {
					return;
				}
				mOutputStream = socket.getOutputStream();
				// Login goes first and queued frames follow under the same lock, so write() cannot
				// slip a frame between them. ReadData entries 0 and 2 serve as account and
				// credential.
				mOutputStream.write(OnReceivedLoginInfo(dataInfoList.get(0), dataInfoList.get(2)));
				for (byte[] data : mWaitList) {
					mOutputStream.write(data);
				}
				mWaitList.clear();
			}
			mCallback.connected();
			DataInputStream input = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] header = new byte[12];
				input.readFully(header);
				// High byte first: bytes 0x01 0x2C give a 300-byte body and a 312-byte frame, at
				// most 65535 body bytes.
				int length = (header[10] & 0xFF) << 8 | header[11] & 0xFF;
				// Keeps the header at the front, so the callback gets the whole frame.
				byte[] data = Arrays.copyOf(header, 12 + length);
				input.readFully(data, 12, length);
				mCallback.receive(data);
			}
		} catch (Exception e) {
		}
		// Only the run still owning the socket clears state and reports "stop"; after disconnect()
		// this is skipped.
		synchronized (this) {
			if (mSocket != socket) {
				return;
			}
			mSocket = null;
			mOutputStream = null;
		}
		try {
			socket.close();
		} catch (Exception e) {
		}
		// Four bytes, shorter than any 12-byte header, so receivers can tell it from a frame.
		mCallback.receive("stop".getBytes());
	}

	/**
	 * Queues the frame until login when not connected; otherwise the writer thread sends it and
	 * any error is dropped.
	 */
	public synchronized void write(final byte[] data) {
		if (mOutputStream == null) {
			mWaitList.add(data);
			return;
		}
		// The screens write from the main thread, where Android refuses network calls.
		final OutputStream out = mOutputStream;
		mWriter.execute(new Runnable() {
			@Override
			public void run() {
				try {
					out.write(data);
				} catch (Exception e) {
				}
			}
		});
	}

	public synchronized boolean isConnected() {
		return mOutputStream != null;
	}

	/**
	 * Closing the socket makes the reading thread's readFully throw, ending its loop; queued
	 * frames are discarded.
	 */
	public void disconnect() {
		Socket socket;
		synchronized (this) {
			socket = mSocket;
			mSocket = null;
			mOutputStream = null;
			mWaitList.clear();
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The login frame 1/1, as the screens' own builders make it.
	 */
	private byte[] OnReceivedLoginInfo(String nameString, String passwordString) {
		String json = "\"version\":" + 0 + ",\"mss\":\"" + 0 + "\""
				+ ",\"ltype\":\"" + 2 + "\"" + ",\"atype\":\"" + 1
				+ "\"" + ",\"account\":\"" + nameString + "\""
				+ ",\"credential\":\"" + passwordString + "\""
				+ ",\"model\":\"" + "" + "\"";
		byte[] jsonData = ("{" + json + "}").getBytes();
		byte[] response = new byte[jsonData.length + 12];
		// Byte 1 is 1 and bytes 2 and 3 give command 1/1.
		response[1] = (byte) 0x01;
		response[2] = (byte) 0x01;
		response[3] = (byte) 0x01;
		// The body length must fit in 16 bits, high byte first.
		response[10] = (byte) (jsonData.length >> 8);
		response[11] = (byte) jsonData.length;
		System.arraycopy(jsonData, 0, response, 12, jsonData.length);
		return response;
	}
}
