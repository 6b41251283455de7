/*
 * Handles the answer to a bio-certificate registration step for one RegisterSession. Messages 1000
 * and 1001 are treated alike: on result code 1200 it builds an extension carrying the public-key
 * hash and the Base64URL-encoded certificate from OPCertManagerHelper, stores the returned bytes
 * on the session and sends the pending registration response. Any other code goes to
 * session.reportError, and other message codes are only logged.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Bundle;
import android.os.Message;

import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.wellavik.onepass.biocertmanager.OPCertManagerHelper;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalBioCertResponseContext;

class OnePassRegisterHandler extends OPHandler {

    /**
     * This handler reads issueType, context and pendingMessage from the session and writes
     * certificate before sending the response.
     */
    final RegisterSession session;

    OnePassRegisterHandler(RegisterSession session) {
        this.session = session;
    }

    @Override
    public void handleMessage(Message msg) {
        String tag = "OPRegister";
        OnePassLogger.d(tag, MetadataTOCJwt.decodeString(""), MetadataTOCJwt.decodeString(""));
        if (msg.what == 1000) {
            OnePassLogger.i(tag, MetadataTOCJwt.decodeString(""), MetadataTOCJwt.decodeString(""));

            Bundle bundle  = msg.getData();
            // msg.getData never returns null, so a message without these entries yields resultCode
            // 0 and a null message and takes the error path.
            int iResCode   = bundle.getInt("resultCode");
            String strResMsg  = bundle.getString("resultMsg");

            if (iResCode == 1200) {//인증서 등록 성공
                AdditionalBioCertResponseContext extension = new AdditionalBioCertResponseContext();
                // The helper is looked up by the session's issueType and context, so those must be
                // set before the answer arrives.
                OPCertManagerHelper helper = OPCertManagerHelper.getInstance(session.issueType, session.context);
                extension.setPukHash(helper.getPublicKeyHASH());
                extension.setCertificate(Base64URLHelper.encodeToString(helper.getCertificate()));

                // Stored before sendRegistrationResponse, so the session already holds the
                // certificate bytes when the response is sent.
                session.certificate = bundle.getByteArray(MetadataTOCJwt.decodeString(""));
                session.sendRegistrationResponse(session.pendingMessage, extension);
            } else { //인증서 등록 실패
                session.reportError(iResCode, strResMsg);
            }
        }
        else if (msg.what == 1001) {
            // Same handling as message 1000, including the 1200 success check.
            OnePassLogger.i(tag, MetadataTOCJwt.decodeString(""), MetadataTOCJwt.decodeString(""));
            Bundle bundle  = msg.getData();
            int iResCode   = bundle.getInt("resultCode");
            String strResMsg  = bundle.getString("resultMsg");
            if (iResCode == 1200) {
                AdditionalBioCertResponseContext extension = new AdditionalBioCertResponseContext();
                OPCertManagerHelper helper = OPCertManagerHelper.getInstance(session.issueType, session.context);
                extension.setPukHash(helper.getPublicKeyHASH());
                extension.setCertificate(Base64URLHelper.encodeToString(helper.getCertificate()));

                session.certificate = bundle.getByteArray(MetadataTOCJwt.decodeString(""));
                session.sendRegistrationResponse(session.pendingMessage, extension);
            } else {
                session.reportError(iResCode, strResMsg);
            }
        }
        OnePassLogger.d(tag, MetadataTOCJwt.decodeString(""), MetadataTOCJwt.decodeString(""));
    }
}
