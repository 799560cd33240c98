/* Stand-in for the crash SDK's compressor factory: type 2 is gzip (java.util.zip); other types have no compressor
   and give null, which FeedbackUtil treats as an unknown type. */
package base.util.codec.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressorFactory {
    private static final Compressor GZIP = new Compressor() {
        @Override
        public byte[] compress(byte[] data) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(bytes);
            out.write(data);
            out.close();
            return bytes.toByteArray();
        }

        @Override
        public byte[] decompress(byte[] data) throws IOException {
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return bytes.toByteArray();
        }
    };

    public static Compressor get(int type) {
        return type == 2 ? GZIP : null;
    }
}
