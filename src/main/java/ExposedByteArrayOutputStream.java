/*
 * Exposes the internal buffer without copying; only the first getCount bytes of getBuffer are
 * written data.
 */
import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream
{
    public ExposedByteArrayOutputStream(final int n) {
        super(n);
    }
    
    public final byte[] getBuffer() {
        return this.buf;
    }
    
    public final int getCount() {
        return this.count;
    }
}
