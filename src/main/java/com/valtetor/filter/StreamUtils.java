/*
 * Static helpers for moving bytes and characters between streams, readers, writers, arrays and
 * strings. Most read and write helpers reduce to the copy and copyLarge loops, which move data
 * through a 4 KB buffer until end of input; the char and String variants wrap streams in
 * InputStreamReader or OutputStreamWriter and use the named encoding or the platform default when
 * it is null. None of the read, copy or contentEquals methods close the streams they are given, so
 * closing stays with the caller, for which closeQuietly exists. The write methods return without
 * writing when the data is null.
 */
package com.valtetor.filter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * <p>General IO stream manipulation utilities.</p>
 * <p/>
 * <p>This class provides static utility methods for input/output operations.
 * <ul>
 * <li>closeQuietly - these methods close a stream ignoring nulls and exceptions
 * </ul>
 * <ul>
 * <li>read* - these methods copy a stream and buffer the result; input may be
 * a Reader or InputStream.
 * <li>write*, copy* - these methods write data to a stream or copy one stream
 * to another.
 * </ul>
 * </p>
 */
public class StreamUtils {
    /**
     * Unix separator character.
     */
    public static final char UNIX_SEPARATOR = '/';

    /**
     * Windows separator character.
     */
    public static final char WINDOWS_SEPARATOR = '\\';

    /**
     * The system separator character.
     */
    public static final char SYSTEM_SEPARATOR = File.separatorChar;

    /**
     * Unix line separator (i.e. "\n" )
     */
    public static final String LF = "\n";

    /**
     * Windows line separator (i.e. "\r\n" )
     */
    public static final String CRLF = "\r\n";

    /**
     * System line separator string, initialized in the static block below.
     */
    public static final String LINE_SEPARATOR;

    static {
        // println writes the platform line separator into the buffer, so LINE_SEPARATOR holds
        // exactly that text, for example "\n" on Android.
        StringWriter buf = new StringWriter(4);
        PrintWriter out = new PrintWriter(buf);
        out.println();
        LINE_SEPARATOR = buf.toString();
    }

    /**
     * Unconditionally close a <code>Reader</code>. Equivalent to
     * {@link Reader#close()}, except any exceptions will be ignored. This is
     * typically used in finally blocks.
     *
     * @param infile the Reader to close, may be null or already closed
     */
    public static void closeQuietly(Reader infile) {
        try {
            if (infile != null) {
                infile.close();
            }
        } catch (IOException ioe) {
            // Ignore
        }
    }

    /**
     * Unconditionally close a <code>Writer</code>. Equivalent to
     * {@link Writer#close()}, except any exceptions will be ignored. This is
     * typically used in finally blocks.
     *
     * @param outfile the Writer to close, may be null or already closed
     */
    public static void closeQuietly(Writer outfile) {
        try {
            if (outfile != null) {
                outfile.close();
            }
        } catch (IOException ioe) {
            // Ignore
        }
    }

    /**
     * Unconditionally close an <code>InputStream</code>. Equivalent to
     * {@link InputStream#close()}, except any exceptions will be ignored. This
     * is typically used in finally blocks.
     *
     * @param input the InputStream to close, may be null or already closed
     */
    public static void closeQuietly(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ioe) {
            // Ignore
        }
    }

    /**
     * Unconditionally close an <code>OutputStream</code>. Equivalent to
     * {@link OutputStream#close()}, except any exceptions will be ignored. This
     * is typically used in finally blocks.
     *
     * @param output the OutputStream to close, may be null or already closed
     */
    public static void closeQuietly(OutputStream output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException ioe) {
            // Ignore
        }
    }

    /**
     * Get the contents of an <code>InputStream</code> as a byte[].
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     *
     * @param input the <code>InputStream</code> to read from
     * @return the requested byte array
     * @throws NullPointerException if the InputStream is null
     * @throws IOException          if an I/O error occurs
     */
    public static byte[] readBytes(InputStream input) throws IOException {
        // Reads until end of stream and leaves the stream open; DesFileCrypto uses this to load a
        // whole file before encrypting it.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copy(input, baos);
        return baos.toByteArray();
    }

    /**
     * Get the contents of a <code>Reader</code> as a byte[] using the default
     * character encoding of the platform.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedReader</code>.
     *
     * @param input the <code>Reader</code> to read from
     * @return the requested byte array
     * @throws NullPointerException if the input is null
     * @throws IOException          if an I/O error occurs
     */
    public static byte[] readBytes(Reader input) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copy(input, baos);
        return baos.toByteArray();
    }

    /**
     * Get the contents of a <code>Reader</code> as a byte[] using the specified
     * character encoding.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedReader</code>.
     *
     * @param input    the <code>Reader</code> to read from
     * @param encoding the encoding to use, null means platform default
     * @return the requested byte array
     * @throws NullPointerException if the input is null
     * @throws IOException          if an I/O error occurs
     */
    public static byte[] readBytes(Reader input, String encoding) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copy(input, baos, encoding);
        return baos.toByteArray();
    }

    /**
     * Convert the specified string to an byte array. If the platform's default
     * character encoding is used to convert bytes into a String, the inverse
     * conversion from String to byte array must be done using the same encoding.
     *
     * @param data the string to be encoded into bytes
     * @return array of encoded bytes
     */
    public static byte[] toBytes(String data)
            throws IOException {
        // Uses the platform default charset, so bytesToString without an encoding gives the same
        // text back.
        return data.getBytes();
    }

    /**
     * Get the contents of an <code>InputStream</code> as a character array
     * using the default character encoding of the platform.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     *
     * @param input the <code>InputStream</code> to read from
     * @return the requested character array
     * @throws NullPointerException if the input is null
     * @throws IOException          if an I/O error occurs
     */
    public static char[] readChars(InputStream input) throws IOException {
        // Bytes are decoded with the platform default charset through InputStreamReader.
        CharArrayWriter output = new CharArrayWriter();
        copy(input, output);
        return output.toCharArray();
    }

    /**
     * Get the contents of an <code>InputStream</code> as a character array using
     * the specified character encoding.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     *
     * @param input    the <code>InputStream</code> to read from
     * @param encoding the encoding to use, null means platform default
     * @return the requested character array
     * @throws NullPointerException if the input is null
     * @throws IOException          if an I/O error occurs
     */
    public static char[] readChars(InputStream input, String encoding) throws IOException {
        CharArrayWriter output = new CharArrayWriter();
        copy(input, output, encoding);
        return output.toCharArray();
    }

    /**
     * Get the contents of a <code>Reader</code> as a character array.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedReader</code>.
     *
     * @param input the <code>Reader</code> to read from
     * @return the requested character array
     * @throws NullPointerException if the input is null
     * @throws IOException          if an I/O error occurs
     */
    public static char[] readChars(Reader input) throws IOException {
        CharArrayWriter output = new CharArrayWriter();
        copy(input, output);
        return output.toCharArray();
    }

    /**
     * Get the contents of an <code>InputStream</code> as a String using the
     * default character encoding of the platform.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     *
     * @param input the <code>InputStream</code> to read from
     * @return the requested String
     * @throws NullPointerException if the input is null
     * @throws IOException          if an I/O error occurs
     */
    public static String readString(InputStream input) throws IOException {
        StringWriter sw = new StringWriter();
        copy(input, sw);
        return sw.toString();
    }

    /**
     * Get the contents of an <code>InputStream</code> as a String using the
     * specified character encoding.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     *
     * @param input    the <code>InputStream</code> to read from
     * @param encoding the encoding to use, null means platform default
     * @return the requested String
     * @throws NullPointerException if the input is null
     * @throws IOException          if an I/O error occurs
     */
    public static String readString(InputStream input, String encoding) throws IOException {
        StringWriter sw = new StringWriter();
        copy(input, sw, encoding);
        return sw.toString();
    }

    /**
     * Get the contents of a <code>Reader</code> as a String.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedReader</code>.
     *
     * @param input the <code>Reader</code> to read from
     * @return the requested String
     * @throws NullPointerException if the input is null
     * @throws IOException          if an I/O error occurs
     */
    public static String readString(Reader input) throws IOException {
        StringWriter writer = new StringWriter();
        copy(input, writer);
        return writer.toString();
    }

    /**
     *
     * Convert the specified byte array into a String. If the platform's default
     * character encoding was used to convert the String into bytes, those bytes
     * must be re-assembled using the same encoding.
     *
     * @param data byte array of encoded bytes
     * @return the decoded string
     */
    public static String bytesToString(byte[] data) throws IOException {
        // Decodes with the platform default charset; invalid sequences become replacement
        // characters rather than throwing.
        return new String(data);
    }

    /**
     * Generically usable byte array converter taking the platform's default or
     * supplied encoding into account.
     *
     * @see #bytesToString(byte[])
     */
    public static String bytesToString(byte[] data, String encoding) throws IOException {
        // An unknown encoding name throws UnsupportedEncodingException, an IOException.
        return (encoding == null) ? new String(data) : new String(data, encoding);
    }

    /**
     * Wraps the bytes of a string, encoded with the given encoding (null means
     * platform default), in an InputStream.
     *
     * @param stringData is the string data to be turned into a stream
     * @return the requested InputStream
     */
    public static InputStream stringToStream(String stringData, String _encoding)
            throws IOException {
        byte[] bytes;
        // A null encoding falls back to the platform default, the same as the one-argument
        // overload.
        if (_encoding != null)
            bytes = stringData.getBytes(_encoding);
        else
            bytes = stringData.getBytes();

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        return bais;
    }

    /**
     * Uses the platform default encoding.
     */
    public static InputStream stringToStream(String stringData) {
        byte[] bytes = stringData.getBytes();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        return bais;
    }

    /**
     * Writes a byte array to an output stream. The assumption made that no
     * character encoding is involved to create these bytes.
     */
    public static void write(byte[] inputData, OutputStream out) throws IOException {
        // Null data is a silent no-op, the rule followed by every write overload.
        if (inputData == null)
            return;
        out.write(inputData);
    }

    /**
     * Write byte array to a Writer.
     */
    public static void write(byte[] inputData, Writer out) throws IOException {
        if (inputData == null)
            return;
        // The bytes are decoded with the platform default charset before reaching the Writer.
        out.write(new String(inputData));
    }

    /**
     * Write byte array to a Writer, decoding it with a specific character encoding.
     */
    public static void write(byte[] inputData, Writer out, String encoding) throws IOException {
        if (inputData == null)
            return;
        // A null encoding takes the platform-default overload.
        if (encoding == null)
            write(inputData, out);
        else
            out.write(new String(inputData, encoding));
    }

    /**
     * Write array of chars to a stream.
     */
    public static void write(char[] inputData, Writer out) throws IOException {
        if (inputData == null)
            return;

        out.write(inputData);
    }

    /**
     * Write array of chars to a stream using default encoding.
     */
    public static void write(char[] inputData, OutputStream out) throws IOException {
        if (inputData == null)
            return;
        // Chars are encoded with the platform default charset.
        out.write(new String(inputData).getBytes());
    }

    /**
     * Write array of chars to a stream using a specific character encoding.
     */
    public static void write(char[] inputData, OutputStream out, String encoding)
            throws IOException {
        if (inputData == null)
            return;
        if (encoding == null)
            write(inputData, out);
        else
            out.write(new String(inputData).getBytes(encoding));
    }

    /**
     * Write String to a Writer.
     */
    public static void write(String inputData, Writer out) throws IOException {
        if (inputData == null)
            return;
        out.write(inputData);
    }

    /**
     * Write String to a Stream.
     */
    public static void write(String inputData, OutputStream out) throws IOException {
        if (inputData == null)
            return;
        out.write(inputData.getBytes());
    }

    /**
     * Write String to a Stream (using a specific character encoding).
     */
    public static void write(String inputData, OutputStream out, String encoding)
            throws IOException {
        if (inputData == null)
            return;
        if (encoding == null)
            write(inputData, out);
        else
            out.write(inputData.getBytes(encoding));
    }

    /**
     * Write StringBuffer to a Writer.
     */
    public static void write(StringBuffer inputData, Writer out) throws IOException {
        if (inputData == null)
            return;
        out.write(inputData.toString());
    }

    /**
     * Write StringBuffer to a Stream.
     */
    public static void write(StringBuffer inputData, OutputStream out)
            throws IOException {
        if (inputData == null)
            return;
        out.write(inputData.toString().getBytes());
    }

    /**
     * Write StringBuffer to a Stream using a specific character encoding.
     */
    public static void write(StringBuffer inputData, OutputStream out,
                             String encoding) throws IOException {
        if (inputData == null)
            return;
        if (encoding == null)
            write(inputData, out);
        else
            out.write(inputData.toString().getBytes(encoding));
    }

    /**
     * Copies an InputStream to an OutputStream.
     *
     * @return int the number of copied bytes, or -1 if it exceeds
     *         Integer.MAX_VALUE
     */
    public static int copy(InputStream stream, OutputStream output) throws IOException {
        // The long total is narrowed to int; any copy larger than Integer.MAX_VALUE bytes, such as
        // 3 GB, reports -1 even though all data was copied.
        long count = copyLarge(stream, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Size of the buffer used when copying.
     */
    private static final int BUFFER_SIZE = 4 * 1024; // 4k
    /**
     * Copies until read returns -1 and returns the byte total as a long, so totals past 2 GB are
     * exact.
     */
    public static long copyLarge(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        long totalLen = 0;

        // Each pass moves at most 4096 bytes, and only the len bytes actually read are written, so
        // a 10000-byte source ends with a short final chunk.
        while (-1 != (len = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, len);
            totalLen += len;
        }
        return totalLen;
    }

    /**
     * Copies a byte input stream to a character output stream.
     */
    public static void copy(InputStream input, Writer output) throws IOException {
        // The InputStreamReader is not closed, so the underlying stream stays open.
        copy(new InputStreamReader(input), output);
    }

    /**
     * Copies a byte input stream to a character output stream with a particular
     * encoding.
     *
     * @param input    InputStream containing data
     * @param output   Writer to output the data
     * @param encoding the encoding to use, null means platform default
     */
    public static void copy(InputStream input, Writer output, String encoding)
            throws IOException {
        // A null encoding takes the default-charset overload instead of passing null to
        // InputStreamReader.
        if (encoding == null)
            copy(input, output);
        else
            copy(new InputStreamReader(input, encoding), output);
    }

    /**
     * Copies the contents of a character input stream to a character output
     * stream.
     *
     * @param inputReader  Reader src
     * @param outputWriter Writer dest
     */
    public static int copy(Reader inputReader, Writer outputWriter) throws IOException {
        // Same -1 rule as the byte copy, counted in chars.
        long count = copyLarge(inputReader, outputWriter);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(Reader inputReader, Writer outputWriter)
            throws IOException {
        char[] buffer = new char[BUFFER_SIZE];
        int len;
        long totalLen = 0;
        while (-1 != (len = inputReader.read(buffer))) {
            outputWriter.write(buffer, 0, len);
            totalLen += len;
        }
        return totalLen;
    }

    /**
     * Copies a Reader to an OutputStream using the platform default encoding.
     */
    public static void copy(Reader inputReader, OutputStream outputStream) throws IOException {
        // Wrap Writer around an OutputStream
        OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream);
        // The writer is flushed but not closed, so buffered encoded bytes reach outputStream while
        // the stream itself stays open for the caller.
        copy(inputReader, outputWriter);
        // Flush so we don't silently lose data.
        outputWriter.flush();
    }

    public static void copy(Reader inputReader, OutputStream output, String encoding)
            throws IOException {
        if (encoding == null)
            copy(inputReader, output);
        else {
            // Same as the default-charset overload; the flush pushes out bytes still held in the
            // writer.
            OutputStreamWriter out = new OutputStreamWriter(output, encoding);
            copy(inputReader, out);
            out.flush(); // so we don't silently lose data
        }
    }

    public static boolean contentEquals(InputStream input1, InputStream input2)
            throws IOException {
        // Buffering is added only where missing, because the comparison reads one byte at a time.
        if (!(input1 instanceof BufferedInputStream)) {
            input1 = new BufferedInputStream(input1);
        }
        if (!(input2 instanceof BufferedInputStream)) {
            input2 = new BufferedInputStream(input2);
        }
        // Walks both streams in step; the first difference returns false, and input2 ending early
        // gives -1, which also differs. For "abc" against "ab" the third step compares 'c' with
        // -1.
        int ch = input1.read();
        while (-1 != ch) {
            int ch2 = input2.read();
            if (ch != ch2) {
                return false;
            }
            ch = input1.read();
        }

        // input1 has ended, so the streams are equal only if input2 has ended too; two empty
        // streams compare equal.
        int ch2 = input2.read();
        return ch2 == -1;
    }

    /**
     * The BufferedReader wrappers are deliberately left unclosed so the caller's readers stay
     * open, and the annotation silences the resulting warning.
     */
    @SuppressWarnings("resource")
    public static boolean contentEquals(Reader input1, Reader input2) throws IOException {
        if (!(input1 instanceof BufferedReader)) {
            input1 = new BufferedReader(input1);
        }
        if (!(input2 instanceof BufferedReader)) {
            input2 = new BufferedReader(input2);
        }

        // Same char-by-char comparison as the byte version, with end of input shown as -1.
        int ch = input1.read();
        while (-1 != ch) {
            int ch2 = input2.read();
            if (ch != ch2) {
                return false;
            }
            ch = input1.read();
        }

        int ch2 = input2.read();
        return ch2 == -1;
    }
}
