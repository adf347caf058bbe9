/*
 * Wraps a stream so at most length bytes can be read or skipped through it, counting consumed
 * bytes in position, which getPosition reports; once the limit is reached, reads return -1 as at
 * end of stream.
 */
import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream
{
    private final InputStream source;
    private int position;
    private final int length;
    
    public LimitedInputStream(final InputStream source, final long n) {
        super();
        this.source = source;
        this.length = (int)n;
    }
    
    @Override
    public final int read() throws IOException {
        if (this.position >= this.length) {
            return -1;
        }
        final int read = this.source.read();
        ++this.position;
        return read;
    }
    
    @Override
    public final int read(final byte[] array, final int off, int len) throws IOException {
        if (this.position >= this.length) {
            return -1;
        }
        // Clamps the request to the bytes left: with position 8, length 10 and len 5, at most 2
        // bytes are read.
        if (this.position + len >= this.length) {
            len = this.length - this.position;
        }
        final int read = this.source.read(array, off, len);
        // Only positive counts advance position, so a -1 end from the source leaves it unchanged.
        if (read > 0) {
            this.position += read;
        }
        return read;
    }
    
    @Override
    public final long skip(long skip) throws IOException {
        if (skip + this.position > this.length) {
            skip = this.length - this.position;
        }
        skip = this.source.skip(skip);
        this.position = (int)(this.position + skip);
        return skip;
    }
    
    public final int getPosition() {
        return this.position;
    }
}
