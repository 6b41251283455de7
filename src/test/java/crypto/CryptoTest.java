package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The agent keeps its DID, MID and push code through Crypto: they must read back, and other text must not. */
public class CryptoTest {
    @Test
    public void storedIdsReadBackAndForeignTextIsRefused() throws Exception {
        String enc = Crypto.encrypt("127.0.0.1:7000");
        assertEquals(32, enc.length());
        assertEquals("127.0.0.1:7000", Crypto.decrypt(enc));
        for (String foreign : new String[] {"", "ABC", enc.substring(0, 30) + "00"}) {
            try {
                Crypto.decrypt(foreign);
                fail(foreign);
            } catch (Exception expected) {
                // refused
            }
        }
    }
}
