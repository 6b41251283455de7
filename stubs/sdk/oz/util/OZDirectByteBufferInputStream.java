// Stand-in for the OZ report viewer SDK's stream over a direct ByteBuffer region.
package oz.util;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class OZDirectByteBufferInputStream extends InputStream {
    private final ByteBuffer buffer;
    private int pos;
    private final int end;

    public OZDirectByteBufferInputStream(ByteBuffer buffer, int offset, int length) {
        this.buffer = buffer;
        this.pos = offset;
        this.end = offset + length;
    }

    @Override
    public int read() {
        return pos < end ? buffer.get(pos++) & 0xff : -1;
    }

    @Override
    public int available() {
        return end - pos;
    }
}
