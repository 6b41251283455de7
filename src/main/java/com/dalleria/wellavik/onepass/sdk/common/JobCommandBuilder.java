/*
 * Turns the append jobs of an InfoJob into command objects and returns them encoded by
 * CustomCmdsContext.toJSONB64. buildCommands walks the jobs in order and hands each one to
 * buildCommand. buildCommand dispatches on the job name and fills the matching context from the
 * job, the Android Context, the optional extendAttr bundle and values read from OPDataManager and
 * AuthKeyManager. Several branches also have side effects before they return: the token-save jobs
 * sign with device keys, and the certificate issue and update jobs generate a key pair and store a
 * key and record under the new public key hash.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import android.content.Context;
import android.os.Bundle;

import com.priretec.fido.uaf.metadata.CodeAccuracyDescriptor;
import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.context.data.AdditionalIssueInfoContext;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.biocertmanager.OPCertManagerHelper;
import com.dalleria.wellavik.onepass.sdk.context.BioTokenSaveContext;
import com.dalleria.wellavik.onepass.sdk.context.BioTokenSelectContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomCmdsContext;
import com.dalleria.wellavik.onepass.sdk.context.DeviceInfoUpdateContext;
import com.dalleria.wellavik.onepass.sdk.context.IdentityConfirmationContext;
import com.dalleria.wellavik.onepass.sdk.context.InfoSecureChannelContext;
import com.dalleria.wellavik.onepass.sdk.context.IssueCertContext;
import com.dalleria.wellavik.onepass.sdk.context.IssueInfoContext;
import com.dalleria.wellavik.onepass.sdk.context.RevokeCertContext;
import com.dalleria.wellavik.onepass.sdk.context.SimpleAuthContext;
import com.dalleria.wellavik.onepass.sdk.context.TokenSaveContext;
import com.dalleria.wellavik.onepass.sdk.context.TokenSelectContext;
import com.dalleria.wellavik.onepass.sdk.context.UpdateCertContext;
import com.dalleria.wellavik.onepass.sdk.data.OPDataManager;
import com.dalleria.wellavik.onepass.sdk.structs.AppendJob;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.biotoken.OPBioAuthKeyManager;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.AuthKeyManager;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.KeyStoreHandler;

import java.util.Arrays;

/**
 * Every member is static, and the class keeps no state of its own between calls.
 */
public class JobCommandBuilder {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "RaonCommonFunction";

    /**
     * The commands keep the order that getAppendJobList returns. When the list is null, the result
     * is the encoding of an empty CustomCmdsContext, not null. An OPException from any single job
     * aborts the whole call, and the commands built for earlier jobs are discarded.
     */
    public static String buildCommands(InfoJob jobs, Context context, Bundle extendAttr) throws OPException {
        OnePassLogger.d(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString(""));

        AppendJob[] aJobs = jobs.getAppendJobList(); // append job 목록
        CustomCmdsContext commands = new CustomCmdsContext();
        if (aJobs == null) {
        	OnePassLogger.i(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString(""));
        } else {
	        for (AppendJob job : aJobs) {
	       		Object cmd = buildCommand(job, context, extendAttr);
	       		// A null result comes from an unhandled job name, or from a certificate job whose
	       		// issue type is not accepted, and such a job leaves no entry in the list.
	       		if (cmd != null) {
	       			commands.addCommand(cmd);
	       		}
	        }
        }
        OnePassLogger.d(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString(""));

        return commands.toJSONB64();
    }

    /**
     * Returns the getObject value of the context built for the job, or null when no branch builds
     * one.
     */
    private static Object buildCommand(AppendJob job, Context context, Bundle extendAttr) throws OPException {
        OnePassLogger.d(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString(""));

        String cmdName = job.getJob();

        OnePassLogger.i(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString("") + cmdName);

        Object command = null;

        // A switch on a String throws NullPointerException when the job name is null, so every job
        // is expected to carry a name.
        switch (cmdName) {
            case "simpleCert":
                SimpleAuthContext simpleAuthContext = new SimpleAuthContext(context);
                simpleAuthContext.setTrId(OPDataManager.getAuthCode()); // authCode를 trId로 사용.

                command = simpleAuthContext.getObject();
                break;
            case "bioTokenSave":
                OnePassLogger.i(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString(""));
                BioTokenSaveContext biotokenSave = new BioTokenSaveContext();

                // The bio key manager's alias is used both as the token serial number and as the
                // key alias passed to signRegistration, so the two match within this command.
                OPBioAuthKeyManager opBioAuthKeyManager = OPBioAuthKeyManager.getInstance(context);

                InfoSecureChannelContext channel = job.getSecureChannel();

                if (channel == null) {
                    OnePassLogger.i(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString(""));
                    //TODO channel error
                }
                // Built with the extra true flag, unlike the tokenSave branch, which uses the
                // one-argument constructor; its public key is what goes into devicePuk.
                KeyStoreHandler keyStoreHandler = new KeyStoreHandler(context, true);

                biotokenSave.setSecureChannelVersion("");
                biotokenSave.setTokenSN(opBioAuthKeyManager.getAlias()); // 기존의 sn

                // A failure reading or encoding the public key is only logged, so the command is
                // still built without devicePuk. The tokenSave branch instead lets the same
                // failure propagate.
                try {
                    String encodeToken = Base64URLHelper.encode(keyStoreHandler.getPublicKey2().getEncoded());
                    biotokenSave.setDevicePuk(encodeToken);
                } catch(Exception e){
                    OnePassLogger.e(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString("") + e.getMessage());
                }
                //서명 사용
                String secureToken = opBioAuthKeyManager.signRegistration(channel.getServerPukToByte(), opBioAuthKeyManager.getAlias(), channel.getNonce());
                // signRegistration receives the channel's server public key bytes and nonce
                // together with the alias, and its result becomes secureToken.
                biotokenSave.setSecureToken(secureToken);

                // packageNm is filled from OPDataManager.getDeviceName in all four token branches.
                biotokenSave.setPackageNm(OPDataManager.getDeviceName());

                command = biotokenSave.getObject();

                break;

            case "tokenSave":
                OnePassLogger.i(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString(""));
                TokenSaveContext tokenSave = new TokenSaveContext();

                AuthKeyManager authKeyManager = new AuthKeyManager(context);

                InfoSecureChannelContext sChannel = job.getSecureChannel();

                if (sChannel == null) {
                    OnePassLogger.i(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString(""));
                    //TODO channel error
                }
                // Here an exception from getPublicKey2 or from the encoding is not caught, so it
                // propagates out of buildCommands.
                KeyStoreHandler phoneKeyStore = new KeyStoreHandler(context);

                tokenSave.setSecureChannelVersion("");
                // The token serial number is the AuthKeyManager account id, which tokenSelect and
                // bioTokenSelect also send, so a later select names the token saved here.
                tokenSave.setTokenSN(AuthKeyManager.getAccountId());
                String phoneEncodePukToken = Base64URLHelper.encode(phoneKeyStore.getPublicKey2().getEncoded());
                tokenSave.setDevicePuk(phoneEncodePukToken);
                // The initialized flag is set before signRequest runs, so it stays true even if
                // signing then throws.
                AuthKeyManager.setInitialized(true);

                String phoneSecureToken = authKeyManager.signRequest(sChannel.getServerPukToByte(), AuthKeyManager.getAccountId(), sChannel.getNonce());
                tokenSave.setSecureToken(phoneSecureToken);

                tokenSave.setPackageNm(OPDataManager.getDeviceName());

                command = tokenSave.getObject();

                break;
            case "issueCert":
                OnePassLogger.i(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString(""));
                AdditionalIssueInfoContext issueInfo = job.getIssueInfo(); // job의 issue 정보를 가져옴.

                // Only the issue types accepted by this test get a command; for any other type,
                // command stays null and the job adds nothing. Because the literals are the
                // receivers of equals, a null issue type fails the test instead of throwing.
                if ("".equals(issueInfo.getIssueType()) || CodeAccuracyDescriptor.decodeString("").equals(issueInfo.getIssueType())) {
                    OPCertManagerHelper opCertManagerHelper = OPCertManagerHelper.getInstance(issueInfo.getIssueType(), context);
                    opCertManagerHelper.setIssueInfo(issueInfo);
                    // The timing calls bracket key pair generation. generateKeyPair runs before
                    // getPublicKeyHASH is read below, and both the command and the stored key use
                    // that hash.
                    RaonUtil.checkTimeStart(MetadataTOCJwt.decodeString(""));
                    opCertManagerHelper.generateKeyPair();
                    RaonUtil.checkTimeEnd(CodeAccuracyDescriptor.decodeString(""));

                    IssueCertContext issueCert = new IssueCertContext();

                    IssueInfoContext iiContext = new IssueInfoContext();
                    iiContext.setRefNumber(issueInfo.getRefNumber());
                    iiContext.setCaCode(issueInfo.getCaCode());
                    iiContext.setRlCode(issueInfo.getRlCode());
                    iiContext.setRlAddress(issueInfo.getRlAddress());
                    iiContext.setIssueType(issueInfo.getIssueType());
                    iiContext.setAuthCode(issueInfo.getAuthCode());
                    iiContext.setPukHash(opCertManagerHelper.getPublicKeyHASH());
                    // evid is set to null explicitly. The other fields are copied from the job's
                    // issue info, and pukHash comes from the newly generated key.
                    iiContext.setEvid(null);

                    issueCert.setIssueInfoContext(iiContext);

                    // The command object is taken before the key is stored; if a storage step
                    // below throws, the exception still propagates and no commands are returned.
                    command = issueCert.getObject();

                    // 공개키 해시에 대한 키를 생성하여 저장합니다.
                    OPBioAuthKeyManager bioAuthKeyManager = OPBioAuthKeyManager.getInstance(context);

                    String pukhash = opCertManagerHelper.getPublicKeyHASH();
                    // Requests 32 bytes from a fresh generator, which with 20-byte SHA-1 blocks is
                    // one full block plus the first 12 bytes of a second.
                    byte[] deleteKey = new Sha1CounterGenerator().generateBytes(32);

                    bioAuthKeyManager.saveKey(pukhash, deleteKey);

                    // The local array is zeroed once saveKey has been given it, so the key bytes
                    // do not stay in this array.
                    Arrays.fill(deleteKey, (byte) 0);

                    // Deleting before inserting leaves a single record for the hash, even if the
                    // same hash was recorded earlier.
                    bioAuthKeyManager.deleteRecord(pukhash);
                    bioAuthKeyManager.insertRecord(pukhash);
                }

                break;

            case "deviceInfoReg":
                DeviceInfoUpdateContext infoupdate = new DeviceInfoUpdateContext();
                // init fills device data from the Android context before the push id is set; the
                // push id is taken from OPDataManager.getUserName.
                infoupdate.init(context);
                infoupdate.setPushId(OPDataManager.getUserName());

                command = infoupdate.getObject();

                break;

            case "tokenSelect":
                TokenSelectContext tokenSelect = new TokenSelectContext();
                tokenSelect.setSecureChannelVersion("");
                tokenSelect.setTokenSN(AuthKeyManager.getAccountId());
                tokenSelect.setPackageNm(OPDataManager.getDeviceName());

                String serverNonce = "";
                // When extendAttr is null, the default set above is encoded instead of a bundle
                // value.
                if (extendAttr != null) {
                    serverNonce = extendAttr.getString(CodeAccuracyDescriptor.decodeString(""));
                }

                // getBytes uses the platform default charset, and the bytes are then
                // Base64URL-encoded before being set as the nonce.
                String nonceB64 = Base64URLHelper.encode(serverNonce.getBytes());
                tokenSelect.setNonce(nonceB64);

                command = tokenSelect.getObject();

                break;

            case "bioTokenSelect":
                OnePassLogger.i(TAG, MetadataTOCJwt.decodeString(""), CodeAccuracyDescriptor.decodeString(""));
                // Same as tokenSelect, except for the context type and the bundle key read for the
                // nonce.
                BioTokenSelectContext bioTokenSelect = new BioTokenSelectContext();
                bioTokenSelect.setSecureChannelVersion("");
                bioTokenSelect.setTokenSN(AuthKeyManager.getAccountId());
                bioTokenSelect.setPackageNm(OPDataManager.getDeviceName());

                String bioServerNonce = "";
                if (extendAttr != null) {
                    bioServerNonce = extendAttr.getString(MetadataTOCJwt.decodeString(""));
                }

                String bionNonceB64 = Base64URLHelper.encode(bioServerNonce.getBytes());
                bioTokenSelect.setNonce(bionNonceB64);

                command = bioTokenSelect.getObject();

                break;
            case "updateCert":
                OnePassLogger.i(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString(""));

                AdditionalIssueInfoContext uIssueInfo = job.getIssueInfo(); // job의 issue 정보를 가져옴.

                // Same issue-type test as in issueCert; any other type produces no command and
                // skips all key handling below.
                if ("".equals(uIssueInfo.getIssueType()) || CodeAccuracyDescriptor.decodeString("").equals(uIssueInfo.getIssueType())) {
                    OPCertManagerHelper opCertManagerHelper = OPCertManagerHelper.getInstance(uIssueInfo.getIssueType(), context);
                    opCertManagerHelper.setIssueInfo(uIssueInfo);

                    RaonUtil.checkTimeStart("updateCert");
                    opCertManagerHelper.generateKeyPair();
                    RaonUtil.checkTimeEnd("updateCert");
                    UpdateCertContext updateCertContext = new UpdateCertContext();
                    // Unlike issueCert, only the issue type, the CA code and the new public key
                    // hash are sent.
                    IssueInfoContext issueInfoContext = new IssueInfoContext();
                    issueInfoContext.setIssueType(uIssueInfo.getIssueType());
                    issueInfoContext.setCaCode(uIssueInfo.getCaCode());
                    issueInfoContext.setPukHash(opCertManagerHelper.getPublicKeyHASH());
                    updateCertContext.setIssueInfoContext(issueInfoContext);

                    command = updateCertContext.getObject();

                    //**************기존 데이터를 세팅 하는 부분입니다. *****************
                    OPBioAuthKeyManager bioAuthKeyManager = OPBioAuthKeyManager.getInstance(context);
                    String pukhash = opCertManagerHelper.getPublicKeyHASH();
                    AdditionalIssueInfoContext additionalIssueInfo = job.getIssueInfo();
                    // When the job brings both a secure token and certificate info, they are
                    // loaded into the key manager and recorded under the certificate's token
                    // serial number before the old data is read below.
                    if (additionalIssueInfo != null) {
                        String tempSecureToken = additionalIssueInfo.getSecureToken();
                        AdditionalCertInfoContext additionalCertInfo = additionalIssueInfo.getCertInfo();

                        // 전달된 secureToken과 인증서 정보를 다시 세팅한다.
                        // secureToken은 디코딩하여 byte[]로 세팅한다.
                        if (tempSecureToken != null && additionalCertInfo != null) {
                            OnePassLogger.i(TAG, MetadataTOCJwt.decodeString(""), CodeAccuracyDescriptor.decodeString("") + additionalCertInfo.toString());
                            // The auth code becomes the challenge and the secure token is
                            // Base64URL-decoded to bytes; decryptSecret below then runs on the key
                            // manager state set here.
                            bioAuthKeyManager.setChallenge(OPDataManager.getAuthCode());
                            bioAuthKeyManager.setEncryptedSecret(Base64URLHelper.decode(tempSecureToken));
                            bioAuthKeyManager.setCertInfo(additionalCertInfo);
                            bioAuthKeyManager.insertRecord(additionalCertInfo.getTokenSN());
                        }
                    } else {
                        OnePassLogger.e(TAG, MetadataTOCJwt.decodeString(""), CodeAccuracyDescriptor.decodeString(""));
                    }

                    // The old token data, certificate id, encrypted key and alias are read from
                    // the key manager after the restore above and before the new hash record is
                    // inserted.
                    opCertManagerHelper.setOldTokenData(bioAuthKeyManager.decryptSecret());
                    opCertManagerHelper.setOldCertificate(bioAuthKeyManager.getCertificateID());
                    opCertManagerHelper.setOldEncPrivateKey(bioAuthKeyManager.getPDID());
                    opCertManagerHelper.setOldTokenKey(bioAuthKeyManager.getAlias());


                    // 공개키 해시에 대한 키를 생성하여 저장합니다.
                    byte[] deleteKey = new Sha1CounterGenerator().generateBytes(32);
                    // A new 32-byte key for the new public key hash is stored just as in
                    // issueCert, and afterwards the local array is zeroed and the record replaced.
                    bioAuthKeyManager.saveKey(pukhash, deleteKey);

                    Arrays.fill(deleteKey, (byte) 0);
                    bioAuthKeyManager.deleteRecord(pukhash);
                    bioAuthKeyManager.insertRecord(pukhash);
                }
                break;
            case "identityConfirmation":
                OnePassLogger.i(TAG, MetadataTOCJwt.decodeString(""), CodeAccuracyDescriptor.decodeString(""));
                // The job's identity confirmation info is reused when present; otherwise a blank
                // context is created and filled.
                IdentityConfirmationContext identityConfirmationContext = job.getIcInfo();
                if (identityConfirmationContext == null) {
                    identityConfirmationContext = new IdentityConfirmationContext();
                }
                identityConfirmationContext.setDeviceMac(RaonUtil.getDeviceID(context));
                // loginId comes from the transaction id, and uid comes from the bundle value,
                // defaulting to an empty string when no bundle is given.
                identityConfirmationContext.setLoginId(OPDataManager.getTransactionId());
                String checkKey = "";
                if (extendAttr != null) {
                    checkKey = extendAttr.getString(MetadataTOCJwt.decodeString(""));
                }
                identityConfirmationContext.setUid(checkKey);

                command = identityConfirmationContext.getObject();

                break;
            case "revokeCert":
                OnePassLogger.i(TAG, MetadataTOCJwt.decodeString(""), CodeAccuracyDescriptor.decodeString(""));
                AdditionalCertInfoContext certInfo[] = job.getCertInfo();
                boolean flag = false;

                // One certificate with an accepted issue type is enough, and the loop stops at the
                // first match.
                for (AdditionalCertInfoContext infoContext : certInfo) {
                    if ("".equals(infoContext.getIssueType()) || MetadataTOCJwt.decodeString("").equals(infoContext.getIssueType())) {
                        flag = true;
                        break;
                    }
                }
                // No fields are set on the revoke command here; when no certificate matches,
                // command stays null.
                if (flag){
                    RevokeCertContext revokeCertContext = new RevokeCertContext();

                    command = revokeCertContext.getObject();

                }
                break;

            // Unknown job names leave command null, so buildCommands drops them.
            default:
                break;
        }
        OnePassLogger.d(TAG, CodeAccuracyDescriptor.decodeString(""), MetadataTOCJwt.decodeString(""));
        return command;

    }
}
