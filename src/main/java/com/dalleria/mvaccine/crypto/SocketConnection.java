/*
 * Wraps a TCP socket in data streams and a framed message format of one type byte, a two-byte
 * big-endian length and the payload. One constructor connects to a single host. The other tries a
 * primary host, falls back to a second one and sets a 300-second read timeout. sendMessage and
 * receiveMessage build and read frames, with receiveMessage keeping the last type in messageType.
 * writeRaw, readChunk and readFully read or write bytes without framing.
 */
package com.dalleria.mvaccine.crypto;

import com.solrelia.smartmedic.core.AutoConnections;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public final class SocketConnection {
   protected DataInputStream input = null;
   protected Socket socket = null;
   /**
    * 300000 ms, five minutes; only the fallback constructor sets a timeout, and it writes the same
    * value as a literal.
    */
   public static final int SOCKET_TIMEOUT_MS = 300000;
   protected DataOutputStream output = null;
   /**
    * Becomes true only when the fallback constructor reaches its primary host.
    */
   private boolean connected = false;
   protected byte messageType;

   public SocketConnection(String host, int port) throws SocketConnectionException {
      try {
         // Any IOException, including an unknown host, becomes a SocketConnectionException, and
         // the IOException itself is not passed on.
         InetAddress address = InetAddress.getByName(host);
         this.socket = new Socket(address, port);
         this.output = new DataOutputStream(this.socket.getOutputStream());
         this.input = new DataInputStream(this.socket.getInputStream());
      } catch (IOException e) {
         throw new SocketConnectionException(BerCodec.unscramble(""));
      }
   }

   // Tries the first host, falls back to the second one if that connection fails.
   public SocketConnection(String host, int port, String fallbackHost, int fallbackPort) throws SocketConnectionException {
      try {
         InetAddress address = InetAddress.getByName(host);
         this.socket = new Socket(address, port);
         this.output = new DataOutputStream(this.socket.getOutputStream());
         this.input = new DataInputStream(this.socket.getInputStream());
         // A primary failure is swallowed here, so the fallback attempt below can run.
         this.connected = true;
      } catch (IOException e) {
      }

      LogUtil.logWithTag("", AutoConnections.unscramble("") + this.connected);
      // Only a failed primary leads to the fallback, and a failure there throws.
      if (!this.connected) {
         try {
            InetAddress fallbackAddress = InetAddress.getByName(fallbackHost);
            LogUtil.logWithTag("", BerCodec.unscramble(""));
            LogUtil.logWithTag("", AutoConnections.unscramble("") + fallbackAddress + BerCodec.unscramble("") + fallbackPort);
            this.socket = new Socket(fallbackAddress, fallbackPort);
            LogUtil.logWithTag("", AutoConnections.unscramble(""));
            this.output = new DataOutputStream(this.socket.getOutputStream());
            this.input = new DataInputStream(this.socket.getInputStream());
         } catch (IOException e) {
            throw new SocketConnectionException(BerCodec.unscramble(""));
         }
      }

      try {
         // The timeout applies to whichever socket connected; a failure to set it is only printed.
         this.socket.setSoTimeout(300000);
      } catch (SocketException e) {
         e.printStackTrace();
      }

   }

   public void sendMessage(byte[] payload, byte type) throws SocketConnectionException {
      try {
         // Each frame is 3 + payload bytes, and the length is split high byte first, so a 300-byte
         // payload gets 01 2C.
         byte[] message = new byte[payload.length + 3];
         message[0] = type;
         message[1] = (byte)(payload.length >> 8 & 255);
         message[2] = (byte)(payload.length & 255);
         System.arraycopy(payload, 0, message, 3, payload.length);
         this.output.write(message);
      } catch (IOException e) {
         throw new SocketConnectionException(BerCodec.unscramble(""));
      }
   }

   public void writeRaw(byte[] data) throws IOException {
      this.output.write(data);
   }

   public byte[] receiveMessage() throws SocketConnectionException {
      byte[] header = new byte[3];

      try {
         this.input.readFully(header);
         this.messageType = header[0];
         // Masking reads both length bytes as unsigned and big-endian: 01 2C gives 300.
         int length = (header[1] & 255) * 256 + (header[2] & 255);
         if (length >= 0 && length <= 65536) {
            // An empty body returns null rather than an empty array, though messageType is still
            // updated.
            if (length == 0) {
               return null;
            } else {
               byte[] body = new byte[length];
               this.input.readFully(body);
               return body;
            }
         } else {
            throw new SocketConnectionException(BerCodec.unscramble("") + length);
         }
      } catch (IOException e) {
         // End of stream during readFully throws EOFException, an IOException, so it also ends up
         // here.
         throw new SocketConnectionException(AutoConnections.unscramble(""));
      }
   }

   public void close() throws SocketConnectionException {
      // Closes input, output and socket in that order; the first failure skips the remaining
      // closes.
      try {
         if (this.input != null) {
            this.input.close();
         }

         if (this.output != null) {
            this.output.close();
         }

         if (this.socket != null) {
            this.socket.close();
         }

      } catch (IOException e) {
         throw new SocketConnectionException(AutoConnections.unscramble("") + e.getMessage());
      }
   }

   public void readChunk(byte[] buffer) throws Exception, IOException {
      // Makes a single read call, which may fill only part of the buffer.
      this.input.read(buffer);
   }

   public void readFully(byte[] buffer) throws IOException {
      int remaining = buffer.length;

      // Loops until the buffer is full or the stream ends; unlike DataInputStream.readFully, end
      // of stream stops the loop without an error and leaves the rest of the buffer unchanged.
      for(int pos = 0; remaining > 0; ) {
         int read = this.input.read(buffer, pos, remaining);
         if (read == -1) {
            break;
         }

         remaining -= read;
         pos += read;
      }

   }
}
