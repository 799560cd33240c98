/* Stand-in for the crash SDK's compressor factory: type 2 is gzip (java.util.zip); other types have no compressor
   and give null, which FeedbackUtil treats as an unknown type. */
package base.util.codec.zip;

import com.valtetor.filter.StreamUtils;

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
            byte[] bytes = StreamUtils.readBytes(in);
            in.close();
            return bytes;
        }
    };

    public static Compressor get(int type) {
        return type == 2 ? GZIP : null;
    }
}
