/*
 * Talks to a remote service over a length-framed binary socket protocol, on top of RelaySession,
 * which builds request payloads and parses replies into inherited fields such as statusCode, type,
 * keyList, trailer and token. Each exchange is a sendCommand call, which writes a type byte and a
 * big-endian 16-bit length ahead of the payload, followed by a buildHeader call, which reads the
 * matching framed reply and returns its body. ensureSession opens the connection lazily and runs
 * two init exchanges once per connection, and closeHsmSocket resets both. Most public methods
 * return int status codes: an IOException gives -101 and other failures give -1.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solrelia.smartmedic.core.AutoConnections;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class KSHsmNet extends RelaySession
  implements Parcelable
{
  /**
   * Overwritten by each constructor, so it always refers to the most recently built instance.
   */
  static KSHsmNet lastInstance;
  public static final Parcelable.Creator CREATOR = new KSHsmNetCreator();
  private static final String emptyString = "";
  private CertificateInfo relayCertificate;
  /**
   * Null until ensureSession or isPurpose opens it; closeHsmSocket sets it back to null after a
   * successful close.
   */
  private SocketConnection connection = null;
  public boolean doRelay;
  private String host = null;
  /**
   * Set by putSignature from its first argument, only on the statusCode 1 branch after
   * checkPassword returns 0; read back by getSignatureCertPath.
   */
  private String signaturePath;
  private int port;
  /**
   * True once ensureSession has run on the current connection, so later calls skip the two init
   * exchanges; closeHsmSocket clears it.
   */
  private boolean sessionReady;

  /**
   * Sends a buildRequestY payload as type 102 and returns checkEmpty's verdict on the reply. It
   * does not call ensureSession, so the connection must already be open; otherwise the failure is
   * caught and -1 is returned.
   */
  public int putEM()
  {
    try
    {
      sendCommand(super.buildRequestY(), 102);
      return super.checkEmpty(buildHeader());
    }
    catch (CryptoException localCryptoException)
    {
      LogUtil.log(localCryptoException.toString());
    }
    catch (IOException localIOException)
    {
      LogUtil.log(localIOException.toString());
      return -101;
    }
    catch (Exception localException)
    {
      LogUtil.log(localException.toString());
    }
    // Reached after a CryptoException or a generic Exception, since those handlers log without
    // returning.
    return -1;
  }

  public KSHsmNet(String paramString, int paramInt, Context paramContext) {
    super(paramContext);
    host = paramString;
    port = paramInt;
    sessionReady = false;
    lastInstance = this;
  }

  public boolean shouldDoRelay() {
    return doRelay;
  }

  /**
   * Establishes the session and validates the given name through checkFile, returning its nonzero
   * code unchanged. On success it counts the certificates from NpkiCertFinder.findCerts whose
   * isUsable is false. For example, 5 certificates with 2 unusable ones return 2.
   */
  public int getAcceptableList(String paramString)
  {
    try {
      int i = checkFile(paramString);
      LogUtil.log(AutoConnections.decodeString("") + i + RsaPublicKeyParser.decodeText(""));

      if (i != 0) {
        LogUtil.log(AutoConnections.decodeString("") + i + RsaPublicKeyParser.decodeText(""));
        return i;
      }

      int k = 0;
      Vector localVector = NpkiCertFinder.findCerts(this);
      for (int m = 0; m < localVector.size(); m++) {
        CertificateInfo localCertificateInfo = (CertificateInfo)localVector.elementAt(m);
        if (!localCertificateInfo.isUsable()) {
          k++;
        }
      }
      if (i != 0)
        return i;
      return k;
    }
    catch (CryptoException localCryptoException)
    {
      LogUtil.log(localCryptoException.toString());
    }
    catch (IOException localIOException)
    {
      LogUtil.log(localIOException.toString());
      return -101;
    }
    catch (Exception localException)
    {
      LogUtil.log(localException.toString());
    }
    return -1;
  }

  /**
   * Same counting as the String overload, but the gate is loadRelayCertificate (type 101, then
   * parseSessionData) instead of a name check.
   */
  public int getAcceptableList()
  {
    try
    {
      int i = loadRelayCertificate();
      if (i != 0) {
        return i;
      }

      int j = 0;
      Vector localVector = NpkiCertFinder.findCerts(this);
      for (int k = 0; k < localVector.size(); k++) {
        CertificateInfo localCertificateInfo = (CertificateInfo)localVector.elementAt(k);
        if (!localCertificateInfo.isUsable()) {
          j++;
        }
      }
      if (i != 0)
        return i;
      return j;
    }
    catch (CryptoException localCryptoException)
    {
      LogUtil.log(localCryptoException.toString());
    }
    catch (IOException localIOException)
    {
      LogUtil.log(localIOException.toString());
      return -101;
    }
    catch (Exception localException)
    {
      LogUtil.log(localException.toString());
    }
    return -1;
  }

  public CertificateInfo getRelayCertificate()
  {
    return relayCertificate;
  }

  /**
   * Sends a buildRequestN payload as type 102, passes the reply to verifyMac, and then writes the
   * received material to disk. A failed write returns -100 whatever verifyMac reported; exceptions
   * propagate to the caller.
   */
  public int getCertificate() throws IOException, Exception, CryptoException {
    sendCommand(super.buildRequestN(), 102);

    byte[] data = buildHeader();
    LogUtil.logBytes(AutoConnections.decodeString(""), data);
    int status = super.verifyMac(data);

    if (!saveCertificateFiles()) {
      return -100;
    }

    return status;
  }

  /**
   * Both branches first check the password against data with PasswordKeyStore and return any
   * nonzero result, leaving data untouched in that case. When statusCode is 2 or another value,
   * the password is first sent as a type-12 string message and must be acknowledged with 0 before
   * the secure message goes out as type 105.
   */
  public int putSignature(String password, byte[] data)
  {
    int status = 0;
    PasswordKeyStore keyStore = new PasswordKeyStore();
    try
    {
      if (super.statusCode == 1)
      {
        status = keyStore.checkPassword(data, password);
        LogUtil.logWithTag(RsaPublicKeyParser.decodeText(""), AutoConnections.decodeString("") + status);
        if (status != 0) {
          return status;
        }

        signaturePath = password;

        byte[] signature = buildSecureMessage(password, data);

        // Zeroes the caller's array once the secure message has been built, so the plaintext does
        // not remain in it after this call returns.
        for (int i = 0; i < data.length; i++)
        {
          data[i] = 0;
        }

        // A null secure message means the build failed; lastError holds the code to report.
        if (signature == null) {
          LogUtil.logWithTag(RsaPublicKeyParser.decodeText(""), AutoConnections.decodeString("") + lastError);
          return lastError;
        }

        sendCommand(signature, 105);

        status = super.checkStatus(buildHeader());
        LogUtil.logWithTag(RsaPublicKeyParser.decodeText(""), AutoConnections.decodeString("") + status);
      }
      else
      {
        status = keyStore.checkPassword(data, password);
        LogUtil.logWithTag(RsaPublicKeyParser.decodeText(""), AutoConnections.decodeString("") + status);
        if (status != 0) {
          return status;
        }

        sendCommand(super.buildStringMessage(password), 12);

        status = super.checkStatus(buildHeader());
        if (status != 0) {
          return status;
        }

        byte[] signature = buildSecureMessage(password, data);

        for (int i = 0; i < data.length; i++)
        {
          data[i] = 0;
        }
        sendCommand(signature, 105);
        status = super.checkStatus(buildHeader());
      }

    }
    catch (CryptoException localCryptoException)
    {
      LogUtil.log(localCryptoException.toString());
      return -1;
    }
    catch (IOException localIOException)
    {
      LogUtil.log(localIOException.toString());
      return -101;
    }
    catch (Exception localException)
    {
      LogUtil.log(localException.toString());
      return -1;
    }

    // status here comes from the last checkStatus of whichever branch ran.
    if (status != 0)
    {
      LogUtil.logWithTag(RsaPublicKeyParser.decodeText(""), AutoConnections.decodeString("") + status);
      return status;
    }
    return 0;
  }

  public KSHsmNet(String paramString1, int paramInt, String paramString2, Context paramContext)
  {
    super(paramString2, paramContext);
    host = paramString1;
    port = paramInt;
    sessionReady = false;
    lastInstance = this;
  }

  public int getNumberOfPolicy()
  {
    return super.entryCount;
  }

  public byte[][] getAcceptablelist() {
    return super.records;
  }

  /**
   * When statusCode is 1, sends a keep-alive as type 103 and lets parseKeyBlock fill type,
   * keyList, count and trailer. The text is then chosen by type: -1, 1 and 2 give the first key
   * entry; 17 and 18 give the first count entries, each followed by a newline; 3, 4, 19 and 20
   * give the trailer. Any other type yields an empty string. When statusCode is 2, a type-10
   * request fills token instead. Any other statusCode returns null.
   */
  public String getSource()
    throws IOException, Exception, CryptoException
  {
    if (super.statusCode == 1) {
      StringBuffer localStringBuffer = new StringBuffer();

      byte[] arrayOfByte1 = super.buildKeepAlive();

      LogUtil.logWithTag("", RsaPublicKeyParser.decodeText("") + arrayOfByte1);
      sendCommand(arrayOfByte1, 103);
      byte[] arrayOfByte2 = buildHeader();
      LogUtil.logWithTag("", AutoConnections.decodeString("") + arrayOfByte2);

      super.parseKeyBlock(arrayOfByte2);
      LogUtil.logWithTag("", RsaPublicKeyParser.decodeText("") + super.type);

      switch (super.type)
      {
      case -1:
      case 1:
      case 2:
        // Decoded with the platform default charset, while the other cases use a named charset.
        localStringBuffer.append(new String(super.keyList[0]));
        LogUtil.logWithTag("", AutoConnections.decodeString("") + super.keyList);
        LogUtil.logWithTag("", RsaPublicKeyParser.decodeText("") + localStringBuffer);
        break;
      case 17:
      case 18:
        for (int j = 0; j < super.count; j++) {
          String str = new String(super.keyList[j], RsaPublicKeyParser.decodeText(""));

          localStringBuffer.append(str + '\n');
        }
        LogUtil.logWithTag("", AutoConnections.decodeString("") + super.keyList);
        LogUtil.logWithTag("", RsaPublicKeyParser.decodeText("") + localStringBuffer);
        break;
      case 3:
      case 4:
      case 19:
      case 20:
        localStringBuffer.append(new String(super.trailer, AutoConnections.decodeString("")));
        LogUtil.logWithTag("", RsaPublicKeyParser.decodeText("") + super.trailer);
        LogUtil.logWithTag("", AutoConnections.decodeString("") + localStringBuffer);
      }

      return localStringBuffer.toString();
    }if (super.statusCode == 2) {
      sendCommand(super.buildEmptyRequest(), 10);

      super.parseToken(buildHeader());
      return new String(super.token);
    }
    return null;
  }

  /**
   * Ensures the session before the type-230 exchange, so this works on a fresh instance. The reply
   * body is unwrapped by decodeMessage.
   */
  public byte[] putMsgToBill(byte[] paramArrayOfByte)
    throws IOException, Exception, CryptoException
  {
    ensureSession();
    LogUtil.log(RsaPublicKeyParser.decodeText(""));
    sendCommand(super.wrapMessage(paramArrayOfByte), 230);
    LogUtil.log(AutoConnections.decodeString(""));
    byte[] arrayOfByte = super.decodeMessage(buildHeader());
    LogUtil.log(RsaPublicKeyParser.decodeText(""));
    return arrayOfByte;
  }

  /**
   * Opens the connection if needed but performs no init exchange. It returns the third byte of the
   * type-2 reply body, so a body shorter than 3 bytes throws ArrayIndexOutOfBoundsException.
   */
  public byte isPurpose()
    throws IOException, Exception, CryptoException
  {
    if (connection == null)
      connection = new SocketConnection(host, port);
    else {
      LogUtil.log(RsaPublicKeyParser.decodeText(""));
    }
    byte[] arrayOfByte1 = super.buildHeaderMessage();
    LogUtil.logBytes(AutoConnections.decodeString(""), arrayOfByte1);
    sendCommand(arrayOfByte1, 2);
    byte[] arrayOfByte2 = buildHeader();
    LogUtil.logBytes(RsaPublicKeyParser.decodeText(""), arrayOfByte2);
    return arrayOfByte2[2];
  }

  /**
   * If close throws, including when connection is null, the reset lines are skipped, so connection
   * and sessionReady keep their values.
   */
  public void closeHsmSocket() {
    try {
      connection.close();
      connection = null;
      sessionReady = false;
    } catch (Exception localException) {
      LogUtil.log(AutoConnections.decodeString(""));
    }
  }

  /**
   * Uses the trailer left by the last parseKeyBlock, decoded with the default charset.
   */
  public String getAlternationSignsource() {
    return new String(super.trailer);
  }

  public int getShouldShowSource() {
    LogUtil.log(RsaPublicKeyParser.decodeText("") + super.type);
    return super.type;
  }

  /**
   * Makes no network call; it re-renders the data from the last getSource. Unlike getSource, types
   * 1 and 17 return null, and type 17 is not expanded. An encoding failure is printed and leaves
   * the buffer partly filled.
   */
  public String getPlainText()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    LogUtil.logWithTag("", AutoConnections.decodeString("") + super.type);

    if (super.statusCode == 1) {
      switch (super.type)
      {
      case 1:
      case 17:
        return null;
      case -1:
      case 2:
        try {
          localStringBuffer.append(new String(super.keyList[0], RsaPublicKeyParser.decodeText("")));
        } catch (UnsupportedEncodingException localUnsupportedEncodingException1) {
          localUnsupportedEncodingException1.printStackTrace();
        }
        LogUtil.logWithTag("", AutoConnections.decodeString("") + localStringBuffer);

        break;
      case 18:
        for (int i = 0; i < super.count; i++) {
          try {
            localStringBuffer.append(new String(super.keyList[i], RsaPublicKeyParser.decodeText("")) + '\n');
          } catch (UnsupportedEncodingException localUnsupportedEncodingException2) {
            localUnsupportedEncodingException2.printStackTrace();
          }
        }

        break;
      case 19:
      case 20:
      case 3:
      case 4:
        try {
          localStringBuffer.append(new String(super.trailer, RsaPublicKeyParser.decodeText("")));
          LogUtil.logWithTag("", AutoConnections.decodeString("") + localStringBuffer);
        } catch (UnsupportedEncodingException localUnsupportedEncodingException3) {
          localUnsupportedEncodingException3.printStackTrace();
        }
      }
      LogUtil.logWithTag("", AutoConnections.decodeString("") + localStringBuffer.toString());

      return localStringBuffer.toString();
    }
    // Returns the token set by the statusCode 2 path of getSource.
    if (super.statusCode == 2)
      return new String(super.token);
    return null;
  }

  /**
   * Must precede any exchange that needs an initialized session; putMsgToBill,
   * loadRelayCertificate and checkFile call it first.
   */
  private void ensureSession()
    throws IOException, Exception, CryptoException
  {
    if (connection == null)
      connection = new SocketConnection(host, port);
    else {
      LogUtil.log(AutoConnections.decodeString(""));
    }
    if (!sessionReady) {
      LogUtil.log(RsaPublicKeyParser.decodeText(""));
      // The two handshake results are only logged and never checked.
      int i = handshakeStep();
      LogUtil.log(AutoConnections.decodeString("") + i);
      LogUtil.log(RsaPublicKeyParser.decodeText(""));
      int j = handshakeStep();
      LogUtil.log(AutoConnections.decodeString("") + j);
    }
    else {
      LogUtil.log(AutoConnections.decodeString(""));
    }
    // Set unconditionally, so a failed handshake still marks the session ready until
    // closeHsmSocket runs.
    sessionReady = true;
  }

  /**
   * Returns -101 without sending anything when buildInitMessage yields null; otherwise it returns
   * parseLength of the type-1 reply.
   */
  private int handshakeStep()
    throws IOException, Exception, CryptoException
  {
    byte[] arrayOfByte1 = super.buildInitMessage();
    if (arrayOfByte1 == null) {
      return -101;
    }
    sendCommand(arrayOfByte1, 1);

    byte[] arrayOfByte2 = buildHeader();

    return super.parseLength(arrayOfByte2);
  }

  private int loadRelayCertificate()
    throws IOException, Exception, CryptoException
  {
    ensureSession();
    byte[] arrayOfByte1 = super.buildMessage();
    LogUtil.logBytes(RsaPublicKeyParser.decodeText(""), arrayOfByte1);
    if (arrayOfByte1 == null) {
      return -1;
    }
    sendCommand(arrayOfByte1, 101);
    byte[] arrayOfByte2 = buildHeader();
    LogUtil.logBytes(AutoConnections.decodeString(""), arrayOfByte2);

    // An empty reply body is reported as -200 rather than parsed.
    if (arrayOfByte2.length == 0) {
      return -200;
    }
    super.parseSessionData(arrayOfByte2);
    return 0;
  }

  /**
   * Sends the name as type 111. Only the listed parseResponse codes are passed through; every
   * other value becomes 0, so -503 or a positive code counts as success.
   */
  private int checkFile(String paramString)
    throws IOException, Exception, CryptoException
  {
    ensureSession();

    byte[] arrayOfByte = super.buildNameMessage(paramString);
    LogUtil.logBytes(RsaPublicKeyParser.decodeText(""), arrayOfByte);
    if (arrayOfByte == null) {
      return -1;
    }
    sendCommand(arrayOfByte, 111);
    arrayOfByte = buildHeader();
    LogUtil.logBytes(AutoConnections.decodeString(""), arrayOfByte);

    if (arrayOfByte.length == 0) {
      return -200;
    }
    int i = super.parseResponse(arrayOfByte);
    switch (i) {
    case -501:
    case -502:
    case -504:
    case -505:
    case -506:
    case -507:
      return i;
    default:
      return 0;
    }
  }

  // Reads one framed response (type byte, two length bytes, payload) and returns the payload.
  private byte[] buildHeader() throws EOFException, IOException, Exception, CryptoException {
    byte[] header = new byte[3];
    connection.readFully(header);

    // On carrier 'L', frames with type byte 15 are skipped by reading another 3-byte header; only
    // the header is re-read, with no payload consumed for the skipped frame.
    if (DeviceInfo.carrierCode == 'L') {
      while (header[0] == 15) {
        connection.readFully(header);
      }
    }
    LogUtil.logBytes(RsaPublicKeyParser.decodeText(""), header);
    // Unsigned big-endian length: header bytes 0x01, 0x2C give 1*256 + 44 = 300. The 0xFF masks
    // stop bytes at or above 0x80 from turning negative; lengths above 8192 are rejected with an
    // Exception.
    int len = ((header[1] & 0xFF) * 256 + (header[2] & 0xFF));
    if ((len < 0) || (len > 8192)) {
      throw new Exception(AutoConnections.decodeString("") + len);
    }
    byte[] body = new byte[len];
    connection.readFully(body);
    LogUtil.logBytes(RsaPublicKeyParser.decodeText(""), body);
    LogUtil.logWithTag("", AutoConnections.decodeString("") + body);
    return body;
  }
  /**
   * Any exception is caught and reported as false, which getCertificate turns into -100.
   */
  private boolean saveCertificateFiles() throws IOException {
    try {
      ConfigFile record = new ConfigFile(seed);
      String rootPath = new String(record.location.toBytes());
      String certDir;
      if (rootPath.equals("")){
        certDir = "";
      }
      else if (rootPath.equals("")){
        certDir = "";
      }
      else if (rootPath.equals("")){
        certDir = "";
      }
      else if (rootPath.equals("")){
        certDir = "";
      }
      else if (rootPath.equals("")){
        certDir = "";
      }
      else if (rootPath.equals("")){
        certDir = "";
      }
      else {
        // Only this branch creates directories; the parent is made first because mkdir creates a
        // single level.
        certDir = RsaPublicKeyParser.decodeText("") + rootPath
          + "" + "";
        File dir = new File(AutoConnections.decodeString("") + rootPath);
        if (!dir.exists())
          dir.mkdir();
        dir = new File(certDir);
        if (!dir.exists()) {
          dir.mkdir();
        }
      }
      NpkiCertFinder.ensureNpkiDirectories();

      // The decrypted value names a subdirectory of certDir that holds both written files.
      String vid = record.getValueDecrypted();
      String certPath = certDir + "" + vid;
      new File(certPath).mkdir();
      LogUtil.logBytes(RsaPublicKeyParser.decodeText(""), seed);
      LogUtil.logBytes(AutoConnections.decodeString(""), certificate);
      ByteUtil.writeFile(certPath + RsaPublicKeyParser.decodeText(""), seed,false);
      ByteUtil.writeFile(certPath + AutoConnections.decodeString(""), certificate, false);
      // After writing, seed and certificate are zeroed and set to null. A repeat call before they
      // are set again hits the null, and the caught exception makes it return false.
      int len = seed.length;
      for (int i = 0; i < len; i++) {
        seed[i] = 0;
      }
      LogUtil.logBytes(RsaPublicKeyParser.decodeText(""), seed);
      seed = null;
      len = certificate.length;
      for (int i = 0; i < len; i++) {
        certificate[i] = 0;
      }
      LogUtil.logBytes(AutoConnections.decodeString(""), certificate);
      certificate = null;
      return true;
    } catch (Exception e) {
      e.printStackTrace(); } 
    return false;
  }

  public String getSignatureCertPath()
  {
    return signaturePath;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
  }

  // Frames a command as [type][length high][length low][payload] and writes it to the socket.
  private void sendCommand(byte[] paramArrayOfByte, int paramInt)
    throws IOException, CryptoException
  {
    byte[] arrayOfByte = new byte[3 + paramArrayOfByte.length];
    // Only the low 8 bits of the type survive, so 230 goes out as the byte 0xE6.
    arrayOfByte[0] = (byte)paramInt;
    int i = paramArrayOfByte.length;
    // Only the low 16 bits of the length are sent: a 300-byte payload gives 0x01, 0x2C, the form
    // buildHeader reads back.
    arrayOfByte[1] = (byte)(i >>> 8 & 0xFF);
    arrayOfByte[2] = (byte)(i & 0xFF);
    System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 3, paramArrayOfByte.length);
    connection.writeRaw(arrayOfByte);
  }
}
