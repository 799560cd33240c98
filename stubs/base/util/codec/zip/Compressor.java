/* Stand-in for the crash SDK's compressor interface (what CompressorFactory.get gives). */
package base.util.codec.zip;

import java.io.IOException;

public interface Compressor {
    byte[] compress(byte[] data) throws IOException;

    byte[] decompress(byte[] data) throws IOException;
}
