/*
 * Stand-in for the bank server's ID-card endpoints (issue 13), on BankServer: the decode of the
 * reader's encrypted result (UnfaceAuteVrecogDec.jct) and the authenticity check of the edited
 * card data (UnfaceAuteVrecogRcgn.jct). The server holds the RSA key pair whose public half the
 * reader encrypts with (com.dalvebex.reader.crypto.CryptoScanData: per part, a wrapped AES key,
 * a 12-byte IV and AES-GCM) and the register of issued cards that the check compares with.
 */
package stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MediaRoutes {

    /** One issued card: resident card (licence number empty) or driver's licence. */
    public static class IdCard {
        public final String name, rrn, issueDate, licenceNo;

        public IdCard(String name, String rrn, String issueDate, String licenceNo) {
            this.name = name;
            this.rrn = rrn;
            this.issueDate = issueDate;
            this.licenceNo = licenceNo;
        }
    }

    private static KeyPair keyPair;
    /** The register of issued cards, by resident registration number. */
    public static final Map<String, IdCard> cards = new ConcurrentHashMap<>();

    public static void install(BankServer bank) {
        bank.on("/mbmainpt/UnfaceAuteVrecogDec.jct", MediaRoutes::decode);
        bank.on("/mbmainpt/UnfaceAuteVrecogRcgn.jct", MediaRoutes::truth);
    }

    /** The public key (X.509, Base64) the reader's result is to be encrypted with. */
    public static synchronized String publicKey() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** The idData of the result's encInfoJson record, or null when it can't be opened. */
    static JSONObject idData(String encVrecogParam) {
        try {
            publicKey();
            ByteBuffer records = ByteBuffer.wrap(Base64.getDecoder().decode(encVrecogParam));
            while (records.hasRemaining()) {
                StringBuilder head = new StringBuilder();
                while (!head.toString().endsWith("##")) head.append((char) records.get());
                String[] nameLength = head.substring(0, head.length() - 2).split("::");
                byte[] part = new byte[Integer.parseInt(nameLength[1])];
                records.get(part);
                if ("encInfoJson".equals(nameLength[0])) {
                    ByteBuffer sealed = ByteBuffer.wrap(part);
                    byte[] wrapped = new byte[sealed.getShort()];
                    sealed.get(wrapped);
                    byte[] iv = new byte[12];
                    sealed.get(iv);
                    byte[] body = new byte[sealed.remaining()];
                    sealed.get(body);
                    Cipher unwrap = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    unwrap.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(unwrap.doFinal(wrapped), "AES"), new GCMParameterSpec(128, iv));
                    return new JSONObject(new String(cipher.doFinal(body), StandardCharsets.UTF_8)).getJSONObject("idData");
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** 신분증 인식 결과 복호화: name, RRN front half, issue date and the licence number without its last 7 digits. */
    private static BankServer.Response decode(BankServer.Request request) throws JSONException {
        JSONObject id = idData(request.params.getOrDefault("ENC_VRECOG_PARAM", ""));
        if (id == null) {
            return BankServer.Response.json(BankServer.commonHead(true, "E3001", "신분증 인식 결과를 확인할 수 없습니다."));
        }
        String rrn = id.optString("idNumber").replace("-", "");
        String licence = id.optString("idLicenseNumber").replace("-", "");
        return BankServer.Response.json(BankServer.commonHead(false, "0000", "")
                .put("DEC_NAME", id.optString("idName"))
                .put("DEC_INHB_RGST_NO", rrn.length() >= 6 ? rrn.substring(0, 6) : rrn)
                .put("DEC_ISSUE_DATE", id.optString("idIssuedDate").replace("-", "").replace(".", ""))
                .put("DEC_DVG_NO", licence.length() > 7 ? licence.substring(0, licence.length() - 7) : ""));
    }

    /**
     * 신분증 진위확인: the card is the recognised one, with the fields the user edited in place of
     * the recognised ones (front half type 2, licence number type 3); it must be in the register
     * under that name, with that issue date (resident card, 10) or licence number (licence, 20).
     */
    private static BankServer.Response truth(BankServer.Request request) throws JSONException {
        Map<String, String> p = request.params;
        JSONObject id = idData(p.getOrDefault("ENC_VRECOG_PARAM", ""));
        if (id == null) {
            return BankServer.Response.json(BankServer.commonHead(true, "E3001", "신분증 인식 결과를 확인할 수 없습니다."));
        }
        String rrn = id.optString("idNumber").replace("-", "");
        if ("2".equals(p.get("AMED_INHB_RGST_NO_TYPE")) && rrn.length() == 13) {
            rrn = p.getOrDefault("FRONT_AMED_INHB_RGST_NO", "") + rrn.substring(6);
        }
        String licence = "3".equals(p.get("AMED_DVG_NO_TYPE")) ? p.getOrDefault("AMED_DVG_NO", "") : id.optString("idLicenseNumber");
        IdCard card = cards.get(rrn);
        boolean licenceCard = "20".equals(p.get("IDECD_CODE"));
        boolean genuine = card != null && card.name.equals(p.getOrDefault("AMED_RLNM", ""))
                && (licenceCard ? card.licenceNo.replace("-", "").equals(licence.replace("-", ""))
                : card.issueDate.equals(p.getOrDefault("AMED_ISU_DT", "")));
        JSONObject reply = BankServer.commonHead(false, "0000", "")
                .put("RESULT_CODE", genuine ? "0000" : "E3002")
                .put("RESULT_MESSAGE", genuine ? "" : "신분증 진위확인에 실패했습니다. 입력 정보를 확인해 주세요.");
        if (genuine) reply.put("IDECD_CODE", p.get("IDECD_CODE")).put("RLNM", card.name);
        return BankServer.Response.json(reply);
    }
}
