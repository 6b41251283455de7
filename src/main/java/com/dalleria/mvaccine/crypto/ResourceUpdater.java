/*
 * Runs a framed request/response exchange over a SocketConnection and, in run, stores received key
 * material as files. Each frame is a type byte plus a two-byte big-endian length, written by
 * writeMessage and read by readPayload. connect comes first: it opens the connection lazily and
 * performs the init exchange. After that, run parses session data, sends a request, checks a MAC
 * and calls prepareFiles, while readText sends one message and returns the decoded reply.
 * cleanupOnError, set when the connection opens, decides whether failures close it.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.os.Environment;

import com.solrelia.smartmedic.core.AutoConnections;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

public final class ResourceUpdater extends RelaySession {
	/**
	 * Set when connect opens the socket; readText clears it before closing, so it closes the
	 * connection at most once.
	 */
	private boolean cleanupOnError;
	/**
	 * Once true, connect skips the init exchange.
	 */
	private boolean finished;
	private boolean initialized;
	private int lastResult;
	private int mode;
	private SocketConnection dataReader;
	private String fileName;
	private String rootPath;
	private int version;
	private Context context;
	private static final String emptyText = "";

	private byte[] readPayload() throws EOFException, IOException, Exception,
			CryptoException {
		// 3-byte header: type, then big-endian payload length
		byte[] header = new byte[3];
		this.dataReader.readFully(header);
		// Example: bytes 0x20 0x00 give 32*256 = 8192, the largest length accepted; 0x20 0x01
		// gives 8193 and is rejected. The type byte header[0] is not checked.
		int length = (header[1] & 255) * 256 + (header[2] & 255);
		if (length >= 0 && length <= 8192) {
			byte[] payload = new byte[length];
			this.dataReader.readFully(payload);
			return payload;
		} else {
			throw new Exception(AutoConnections.decodeString("") + length);
		}
	}

	public void setCleanupOnError(boolean cleanupOnError) {
		this.cleanupOnError = cleanupOnError;
	}

	/**
	 * Requires a specific external storage state before any network traffic; after that, any
	 * failure returns null instead of throwing and closes the connection if cleanupOnError is
	 * still set.
	 */
	public String readText() throws CryptoException {
		LogUtil.logWithTag("", CryptoSession.decodeString(""));
		if (!Environment.getExternalStorageState().equals(
				AutoConnections.decodeString(""))) {
			throw new CryptoException(CryptoSession.decodeString(""));
		} else {
			LogUtil.logWithTag("", AutoConnections.decodeString(""));

			try {
				LogUtil.log(CryptoSession.decodeString(""));
				this.connect();
				LogUtil.log(AutoConnections.decodeString(""));
				this.writeMessage(this.buildMessage(), 101);
				LogUtil.log(CryptoSession.decodeString(""));
				String text = new String(this.decodeMessage(this.readPayload()));
				LogUtil.log(AutoConnections.decodeString("") + text);
				// Set before the keep-alive so a later connect does not repeat the init exchange.
				this.finished = true;
				LogUtil.log(CryptoSession.decodeString(""));
				this.writeMessage(this.buildKeepAlive(), 103);
				LogUtil.log(AutoConnections.decodeString(""));
				return text;
			} catch (IOException e) {
				if (this.cleanupOnError) {
					this.cleanupOnError = false;
					this.cleanup();
				}

				return null;
			} catch (CryptoException e) {
				if (this.cleanupOnError) {
					this.cleanupOnError = false;
					this.cleanup();
				}

				return null;
			} catch (Exception e) {
				if (this.cleanupOnError) {
					this.cleanupOnError = false;
					this.cleanup();
				}

				return null;
			}
		}
	}

	/**
	 * Returns -207 if connect throws, verifyMac's nonzero value, -208 if prepareFiles fails or an
	 * IOException occurs while cleanupOnError is set, -209 for other IOExceptions, -210 for any
	 * other exception, and 0 on success, since lastResult is zero once the MAC check passes.
	 */
	public int run() {
		try {
			this.connect();
		} catch (Exception e) {
			return -207;
		}

		boolean resourcesAdded;
		try {
			setInitialized(true);
			parseSessionData(readPayload());
			writeMessage(buildRequestN(), 105);
			lastResult = verifyMac(readPayload());
			if (lastResult != 0) {
				return lastResult;
			}
			resourcesAdded = prepareFiles();
		} catch (IOException e) {
			if (this.cleanupOnError) {
				lastResult = -208;
			} else {
				lastResult = -209;
			}

			return lastResult;
		} catch (Exception e) {
			lastResult = -210;
			return lastResult;
		} finally {
			// Runs on every exit from the try, including the early MAC return and success, so the
			// connection is closed whenever cleanupOnError is set.
			if (this.cleanupOnError) {
				this.cleanup();
			}

		}

		if (!resourcesAdded) {
			return -208;
		}

		return lastResult;
	}

	public void cleanup() {
		try {
			this.dataReader.close();
		} catch (SocketConnectionException e) {
			e.printStackTrace();
		}

	}

	private void writeMessage(byte[] payload, int type) throws IOException,
			CryptoException, Exception {
		byte[] message = new byte[payload.length + 3];
		message[0] = (byte) type;
		int length = payload.length;
		// Only the low 16 bits of the length fit; a 300-byte payload gives length bytes 0x01 0x2C.
		message[1] = (byte) (length >>> 8 & 255);
		message[2] = (byte) (length & 255);
		System.arraycopy(payload, 0, message, 3, payload.length);
		this.dataReader.writeRaw(message);
	}

	public void connect()
			throws IOException, Exception, CryptoException {
		if (this.dataReader == null) {
			this.dataReader = new SocketConnection(this.rootPath,
					this.version, this.fileName, mode);
			this.setCleanupOnError(true);
		}

		// A -100 reply triggers one retry whose result is stored but not checked, and a positive
		// reply ends early; on every path finished ends up true.
		if (!this.finished) {
			this.lastResult = this.exchange();
			if (this.lastResult == -100) {
				this.lastResult = this.exchange();
			} else if (this.lastResult > 0) {
				this.finished = true;
				return;
			}
		}

		this.finished = true;
	}

	public boolean getInitialized() {
		return this.initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public ResourceUpdater(String rootPath, int version, String fileName, int mode,
			Context context) {
		super(context);
		this.context = context;
		this.rootPath = rootPath;
		this.version = version;
		this.fileName = fileName;
		this.mode = mode;
	}

	/**
	 * Sends the type-1 init frame and returns parseLength of the reply.
	 */
	public int exchange() throws IOException, Exception, CryptoException {
		this.writeMessage(this.buildInitMessage(), 1);
		return this.parseLength(this.readPayload());
	}

	/**
	 * Derives a directory from a ConfigFile built from seed, writes seed and certificate there,
	 * then zeroes and drops both arrays; any exception yields false, which run reports as -208.
	 */
	private boolean prepareFiles() throws IOException {
		try {
			ConfigFile record = new ConfigFile(this.seed);
			LogUtil.log(CryptoSession.decodeString(""));
			String name = new String(record.location.toBytes());
			LogUtil.log(AutoConnections.decodeString(""));
			String baseDir;

			if (name.equals(""))
				baseDir = "";
			else if (name.equals(""))
				baseDir = "";
			else if (name.equals(""))
				baseDir = "";
			else if (name.equals(""))
				baseDir = "";
			else if (name.equals(""))
				baseDir = "";
			else if (name.equals(""))
				baseDir = "";
			else {
				baseDir = CryptoSession.decodeString("")
						+ name + "" + "";
				// mkdir creates one level only, so the parent is made before baseDir.
				File parentDir = new File(AutoConnections.decodeString("") + name);
				if (!parentDir.exists())
					parentDir.mkdir();

				File dir = new File(baseDir);
				if (!dir.exists())
					dir.mkdir();
			}

			LogUtil.log(CryptoSession.decodeString(""));
			NpkiCertFinder.ensureNpkiDirectories();
			LogUtil.log(AutoConnections.decodeString(""));
			String targetDir = baseDir
					+ ""
					+ record.getValueDecrypted();
			new File(targetDir).mkdir();
			LogUtil.log(CryptoSession.decodeString("") + targetDir
					+ AutoConnections.decodeString(""));
			ByteUtil.writeFile(targetDir
					+ CryptoSession.decodeString(""),
					this.seed, false);
			ByteUtil.writeFile(
					targetDir + AutoConnections.decodeString(""),
					this.certificate, false);

			// wipe the key material once it has been written out
			int index;
			// Zeroes seed in place, last index first, before the reference is released.
			for (index = this.seed.length; index-- > 0; this.seed[index] = 0) {
			}

			LogUtil.log(CryptoSession.decodeString(""));
			LogUtil.logBytes(AutoConnections.decodeString(""),
					this.seed);
			this.seed = null;

			for (index = this.certificate.length; index-- > 0; this.certificate[index] = 0) {
			}

			LogUtil
					.log(CryptoSession.decodeString(""));
			LogUtil.logBytes(AutoConnections.decodeString(""),
					this.certificate);
			this.certificate = null;
			LogUtil.log(CryptoSession.decodeString(""));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
/**
 * Same as the other constructor except that basePath goes to the RelaySession constructor.
 */
public ResourceUpdater(String basePath, String rootPath, int version, String fileName, int mode,
			Context context) {
		super(basePath, context);
		this.context = context;
		this.rootPath = rootPath;
		this.version = version;
		this.fileName = fileName;
		this.mode = mode;
	}
	
}
