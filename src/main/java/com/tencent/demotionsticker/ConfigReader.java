/*
 * A Reader over the whole text of an input stream. The first read calls init when it has not been
 * called, which decodes the stream into a string with the given charset. Reads are then served
 * from that string.
 */
package com.tencent.demotionsticker;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

/**
 * Reader of a sticker's script file (the file named by "config" in item_conf.txt). init() reads
 * the file in the given charset; the text is then read as it stands. It decodes nothing: a script
 * in another form than plain text is read as that text.
 */
public class ConfigReader extends Reader {
    private final InputStream stream;
    private final String charset;
    /**
     * Null until init runs. read checks it, so calling init beforehand is optional.
     */
    private Reader text;

    public ConfigReader(InputStream stream, String charset) {
        this.stream = stream;
        this.charset = charset;
    }

    public void init() throws IOException {
        // The entire stream is read into memory at once.
        text = new StringReader(TextUtil.readStream(new InputStreamReader(stream, charset)));
    }

    @Override
    public int read(char[] buffer, int offset, int count) throws IOException {
        if (text == null) {
            init();
        }
        return text.read(buffer, offset, count);
    }

    @Override
    public void close() throws IOException {
        // Closes only the underlying stream. The string reader holds no resources.
        stream.close();
    }
}
