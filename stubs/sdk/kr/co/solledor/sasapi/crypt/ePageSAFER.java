// Stand-in for the native page-protection cipher the pension site's pages use (ePageSAFER). The
// vendor's cipher is not rebuilt: the page text is Base64 (prior decrypt), the 177-byte table is a
// SHA-256 stream of the serial, and a block is XORed with the table's first 16 bytes.
package kr.co.solledor.sasapi.crypt;

import java.security.MessageDigest;

public class ePageSAFER {
    public void nps_priorDecrypt(byte[] cipher, byte[] plain) {
        byte[] d = java.util.Base64.getMimeDecoder().decode(cipher);
        System.arraycopy(d, 0, plain, 0, Math.min(d.length, plain.length));
    }

    public void nps_generateNPSEncTable(byte[] serial, byte[] table) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] block = serial;
        for (int off = 0; off < table.length; off += 32) {
            block = md.digest(block);
            System.arraycopy(block, 0, table, off, Math.min(32, table.length - off));
        }
    }

    public void nps_blockDecrypt(byte[] table, byte[] in, byte[] out) {
        for (int i = 0; i < 16; i++) out[i] = (byte) (in[i] ^ table[i]);
    }
}
