/*
 * Runs an upload over one non-blocking socket channel driven by a selector. run repeats
 * connectAndUpload while running is set, and subclasses join in through the on* hooks.
 * prepareQueue must first turn the task's buffers and files into a ChunkQueue; in mode 1 that
 * queue starts with an HTTP POST head. Each writable event sends part of the current chunk, and
 * each readable event goes to readResponse. readResponse reads a 4-byte prefix, then collects
 * either a length-prefixed reply or an HTTP reply, and passes the whole reply to onData. The
 * channel, selector and read state are fields shared by these steps.
 */
package com.tencent.component.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Set;

public class SocketUploader implements Runnable {

    protected static final int STATUS_OK = 0;
    protected static final int STATUS_ERROR = 1;

    /**
     * Upper bound for a length-prefixed reply, 204800 bytes. HTTP read buffers also stop growing
     * past half of it.
     */
    private static final int MAX_RESPONSE_LENGTH = 200 * 1024;

    private ChunkQueue chunkQueue;

    private String host = null;

    private int port = 0;

    /**
     * Milliseconds that select waits. A wait that ends with no ready keys ends the attempt with
     * code 1.
     */
    private int selectTimeout = 40 * 1000;

    private boolean running = true;

    /**
     * 1 puts an HTTP POST head before the chunks; any other value sends the chunks alone.
     */
    private int mode = 1;
    
    protected SocketUploader() {
    }
    
    @Override
    public void run() {
        if (!canRun()) {
            return;
        }
        while (running) {
            // Cleared before each attempt, so another attempt follows only if resume sets it again
            // during this one.
            running = false;
            connectAndUpload();
        }
        // Runs once after the last attempt, and not at all when canRun returned false.
        onFinish();
    }

    private void connectAndUpload() {
        SocketChannel channel = null;
        Selector selector = null;

        onBeforeConnect();

        // Clears the partial-reply state so that a new connection starts a fresh read.
        expectedLength = 0;
        receivedLength = 0;
        buffer = null;

        try {
            selector = Selector.open();
            this.selector = selector;
            channel = SocketChannel.open();
            this.channel = channel;
            channel.socket().setSendBufferSize(64 * 1024);
            channel.socket().setReceiveBufferSize(64 * 1024);
            channel.configureBlocking(false);
            channel.register(selector, SelectionKey.OP_CONNECT);
            InetSocketAddress address = new InetSocketAddress(host, port);
            channel.connect(address);

            this.selector = selector;
            this.channel = channel;

            while (selector.select(selectTimeout) != 0) {
                Set<SelectionKey> keys = selector.selectedKeys();
                for (SelectionKey key : keys) {
                    // While the connect is pending, the first key finishes the connection and
                    // switches interest to read and write.
                    if (channel.isConnectionPending()) {
                        channel.finishConnect();
                        channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                        onConnected();
                    } else if (key.isWritable()) {
                        // Each writable event sends one step of the queue. Once the queue is
                        // drained, interest drops to read only.
                        channel.register(selector, interestForWrite(channel));
                    } else if (key.isReadable()) {
                        channel.register(selector, readResponse(channel));
                    }
                }
                // Selected keys must be cleared by hand, or the next select reports them again.
                keys.clear();
            }
            // Reached only when select returns 0, meaning the wait timed out with nothing ready.
            throw new UploadException(1,
                    "Selector.select() timeout ip :" + address.getAddress().getHostAddress() + " port :" + address.getPort());
        } catch (UploadException e) {
            // Each exception type gets its own code: 2 for a missing file, 3 for socket, 4 for a
            // closed channel, 5 for other I/O and 7 for anything else. UploadException keeps its
            // own code.
            onError(e);
        } catch (FileNotFoundException e) {
            onError(new UploadException(2, e));
        } catch (SocketException e) {
            onError(new UploadException(3, e));
        } catch (ClosedChannelException e) {
            onError(new UploadException(4, e));
        } catch (IOException e) {
            onError(new UploadException(5, e));
        } catch (Exception e) {
            onError(new UploadException(7, e));
        } finally {
            closeChannels();
        }
    }

    /**
     * Failures are ignored. The fields are set to null, so repeated calls do nothing.
     */
    private void closeChannels() {
        if (null != channel) {
            try {
                channel.socket().shutdownInput();
                channel.socket().shutdownOutput();
            } catch (Exception e) {

            }
            try {
                channel.close();
            } catch (Exception e) {

            }
            channel = null;
        }
        if (null != selector) {
            try {
                selector.close();
            } catch (Exception e) {

            }
            selector = null;
        }
    }

    /**
     * Ends the loop after the current attempt and closes the channel and selector under it.
     */
    protected void stop() {
        running = false;
        closeChannels();
    }

    /**
     * Must be called before the channel becomes writable. offset is the resume point counted over
     * the chunks after the first, and len becomes the Content-Length in mode 1.
     */
    protected void prepareQueue(ArrayList<Object> data, long offset, long len) {
        chunkQueue = new ChunkQueue(data, offset, len);
    }
    
    /**
     * One unit of output, either an in-memory buffer or a file. offset counts how many of its
     * bytes have been sent.
     */
    private class ChunkSource {

        private FileChannel fileChannel;

        private long offset = 0;

        private File file;

        private ByteBuffer buffer;

        private long size;

        public ChunkSource(File file) {
            this.file = file;
            this.size = file.length();
        }

        public ChunkSource(ByteBuffer buffer) {
            this.buffer = buffer;
            this.size = buffer.limit();
        }

        public long getSize() {
            return size;
        }
        
        public void setOffset(long offset) {
            this.offset = offset;
        }

        /**
         * Sends as much as the channel accepts and returns true once offset reaches size.
         */
        public boolean writeTo(SocketChannel channel) throws IOException {
            boolean done = false;
            if (file == null) {
                // Places the position so that exactly size minus offset bytes remain. For example,
                // limit 50 and offset 20 give position 20, so a resume offset skips the start of
                // the buffer whatever its earlier position was.
                int pos = (int) (buffer.limit() - Math.min(size - offset, buffer.limit()));
                buffer.position(pos);
                offset += channel.write(buffer);
            } else {
                if (fileChannel == null) {
                    // use sync FileInputStream
                    fileChannel = new FileInputStream(file).getChannel();
                    // Size is refreshed from the open channel, replacing the length taken in the
                    // constructor.
                    size = fileChannel.size();
                }
                // Starts at offset and asks for size bytes; transferTo sends no more than remain
                // in the file.
                offset += fileChannel.transferTo(offset, size, channel);
            }
            if (offset < size) {
                done = false;
            } else {
                if (fileChannel != null) {
                    fileChannel.close();
                }
                done = true;
            }
            return done;
        }
    }

    private class ChunkQueue {

        private ArrayList<ChunkSource> chunks = null;

        private int index = 0;

        private ChunkSource current;

        public ChunkQueue(ArrayList<Object> data, long offset, long len) {
            chunks = new ArrayList<ChunkSource>(data.size());

            ChunkSource tmp = null;
            if (mode == 1) {
                byte[] mHttpData = ("POST /upload HTTP/1.1\r\n"
                        + "User-Agent: Mozilla/4.0\r\n"
                        + "Connection:keep-alive\r\n"
                        + "Host:" + host + "\r\n"
                        + "Content-Type: application/octet-stream\r\n"
                        + "Content-Disposition: attachment; filename=micromsgresp.dat\r\n"
                        + "Content-Length:" + len
                        + "\r\n\r\n").getBytes();
                ByteBuffer headBuffer = ByteBuffer.allocate(mHttpData.length);
                headBuffer.put(mHttpData);
                tmp = new ChunkSource(headBuffer);
                chunks.add(tmp);
            }

            // The first data object is always queued whole. The offset is then used up over later
            // chunks: chunks that end before it are dropped, the chunk it falls inside starts at
            // the remainder, and later chunks are sent whole.
            boolean first = true;
            boolean add = false;
            for (Object object : data) {
                if (object instanceof ByteBuffer) {
                    tmp = new ChunkSource((ByteBuffer) object);
                } else if (object instanceof File) {
                    tmp = new ChunkSource((File) object);
                } else {
                    continue;
                }
                if (first) {
                    chunks.add(tmp);
                    first = false;
                    continue;
                }
                // For example, offset 400 with later chunks of 30 and 1000 bytes drops the 30-byte
                // chunk, leaving offset 370, and queues the file from byte 370.
                if (offset < tmp.getSize()) {
                    chunks.add(tmp);
                    if (!add) {
                        tmp.setOffset(offset);
                        offset = 0;
                        add = true;
                    }
                } else {
                    offset -= tmp.getSize();
                }
            }

            if (chunks.size() > 0) {
                current = chunks.get(0);
                index = 1;
            }
        }

        /**
         * Returns true only when nothing is left: an empty queue, or the call in which the final
         * chunk finishes. Moving on to the next chunk returns false.
         */
        public boolean writeNext(SocketChannel channel) throws IOException {
            boolean done = true;
            if (current != null) {
                if (current.writeTo(channel)) {
                    if (index < chunks.size()) {
                        current = chunks.get(index);
                        index++;
                    } else {
                        current = null;
                        chunks.clear();
                        chunks = null;
                        return done;
                    }
                }
                done = false;
            }
            return done;
        }
    }

    /**
     * Kept in fields so that stop and closeChannels can reach them outside connectAndUpload.
     */
    private SocketChannel channel = null;

    private Selector selector = null;

    /**
     * Full reply length including the 4-byte prefix, or 0 while still unknown.
     */
    private int expectedLength = 0;

    private int receivedLength = 0;

    private ByteBuffer buffer = null;

    // 1: 按 HTTP 响应读取, 0: 按长度前缀读取
    private int state = 1;

    /**
     * Write interest ends after the queue reports that the last chunk is sent. Read interest
     * always stays on.
     */
    private int interestForWrite(SocketChannel channel) throws IOException {
        return chunkQueue != null && chunkQueue.writeNext(channel) ? SelectionKey.OP_READ : SelectionKey.OP_WRITE
                | SelectionKey.OP_READ;
    }

    /**
     * First fills a 4-byte buffer. Once all four bytes are in, processHeader chooses the reply
     * format, and later calls continue the reply in that format.
     */
    private int readResponse(SocketChannel channel) throws IOException {
        if (null == buffer) {
            buffer = ByteBuffer.allocate(4);
        }
        receivedLength += channel.read(buffer);
        
        // 从服务器接收到的数据小于-100时，直接返回失败
        if (receivedLength < -100) {
        	throw new UploadException(11, "received data = -1");
        }

        if (expectedLength == 0 && receivedLength < 4) {
            // Wait until the whole prefix has arrived.
        } else if (expectedLength == 0 && receivedLength == 4) {
            // flip makes the four prefix bytes readable from the start.
            buffer.flip();
            byte[] header = new byte[buffer.limit()];
            buffer.get(header);
            processHeader(header);
        } else if (1 == state) {
            readBody();
        } else {
            readRaw();
        }

        return SelectionKey.OP_READ | SelectionKey.OP_WRITE;
    }

    /**
     * A fixed four-byte signature switches to HTTP reading with a new 200-byte buffer. Anything
     * else is read as a big-endian length that includes the prefix itself.
     */
    private void processHeader(byte[] header) {
        byte[] length = new byte[4];
        for (int i = 0; i < 4; i++) {
            length[i] = header[i];
        }
        if (isHttpHeader(length)) {
            state = 1;
            buffer = ByteBuffer.allocate(200);
        } else {
            state = 0;
            expectedLength = readLength(length);

            // Lengths below 4 or above MAX_RESPONSE_LENGTH close the channels and report code 6.
            if (expectedLength < 4 || expectedLength > MAX_RESPONSE_LENGTH) {
                closeChannels();
                onError(new UploadException(6, "recvData error" ));              
            } else {
	            ByteBuffer lenBuffer = ByteBuffer.allocate(expectedLength);
	            
	            //重新赋值正确的数据返回
	            header[0] = (byte)(expectedLength & 0xFF);
	            // The prefix is rewritten low byte first, so a length of 300 that arrived as 00 00
	            // 01 2C is passed to onData as 2C 01 00 00.
	            header[1] = (byte)((expectedLength >>8) & 0xFF);
	            header[2] = (byte)((expectedLength >>16) & 0xFF);
	            header[3] = (byte)((expectedLength >>24) & 0xFF);
	            
	            lenBuffer.put(header);
	            // Counts every byte copied in. This is more than 4 when the HTTP path passes body
	            // bytes that have already been read.
	            receivedLength = lenBuffer.position();
	            buffer = lenBuffer;
            }
        }
    }

    /**
     * In HTTP mode, before the length is known, searches the received bytes for the blank line
     * that ends the HTTP head and reads what follows as a length-prefixed body.
     */
    private int readBody() throws IOException {
        if (expectedLength > 0) {
            checkComplete();
        } else if (receivedLength > 0) {
            byte[] data = buffer.array();
            byte[] flag = new byte[] {0x0d, 0x0a, 0x0d, 0x0a};
            int index = indexOf(data, flag);
            // Also requires the four length bytes after the blank line to have arrived.
            if (index > -1 && buffer.position() >= index + 4) {
                byte[] tmp = new byte[buffer.position() - index];
                System.arraycopy(buffer.array(), index, tmp, 0, tmp.length);
                processHeader(tmp);
                checkComplete();
            } else {
                // Buffers double from 200 bytes up to 204800. The next growth attempt fails with
                // code 6.
                if (buffer.limit() > MAX_RESPONSE_LENGTH / 2) {
                    throw new UploadException(6, "recvData error");
                }
                ByteBuffer tmp = ByteBuffer.allocate(buffer.limit() * 2);
                buffer.flip();
                tmp.put(buffer);
                buffer = tmp;
            }
        }
        return SelectionKey.OP_READ | SelectionKey.OP_WRITE;
    }

    private int readRaw() throws IOException {
        checkComplete();
        return SelectionKey.OP_READ | SelectionKey.OP_WRITE;
    }

    /**
     * Copies buffer.limit() bytes, which for a length-prefixed buffer equals expectedLength. Read
     * state is reset before onData, so the next reply starts clean.
     */
    private void checkComplete() {
        if (receivedLength == expectedLength) {
            byte[] data = new byte[buffer.limit()];
            System.arraycopy(buffer.array(), 0, data, 0, data.length);
            expectedLength = 0;
            receivedLength = 0;
            buffer = null;

            onData(data);
        }
    }

    private int readLength(byte[] header) {
        // Big-endian: bytes 00 00 01 2C give 300.
        return (((header[3] & 0xFF) << 0) | ((header[2] & 0xFF) << 8) | ((header[1] & 0xFF) << 16) | ((header[0] & 0xFF) << 24));
    }

    /**
     * Returns the index just after the first match, or -1. For example, a match at data[10..13]
     * returns 14.
     */
    private int indexOf(byte[] data, byte[] flag) {
        boolean matched = true;
        for (int i = flag.length - 1; i < data.length; i++) {
            matched = true;
            for (int j = 0, len = flag.length; j < len; j++) {
                byte b1 = data[i - flag.length + j + 1];
                byte b2 = flag[j];
                if (b1 == b2) {
                    continue;
                }
                matched = false;
            }
            if (matched) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Hooks with empty defaults. onData receives each complete reply and onError receives each
     * failure.
     */
    protected void onData(byte[] data) {
    }

    protected void onConnected() {
    }

    protected void onError(UploadException exception) {
    }

    /**
     * Returning false makes run return at once, with no attempt and no onFinish.
     */
    protected boolean canRun() {
        return true;
    }

    protected void onBeforeConnect() {
    }

    protected void onFinish() {
    }

    protected void setHost(String host) {
        this.host = host;
    }

    protected void setPort(int port) {
        this.port = port;
    }

    protected int getPort() {
        return port;
    }

    protected void setSelectTimeout(int selectTimeout) {
        this.selectTimeout = selectTimeout;
    }

    protected void setMode(int mode) {
        this.mode = mode;
    }

    protected int getMode() {
        return mode;
    }

    /**
     * Called during an attempt, this makes run start another attempt after the current one.
     */
    protected void resume() {
        running = true;
    }

    protected void pause() {
        running = false;
    }

    protected void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Copies bytes from 0 up to the current position. The buffer needs an accessible backing
     * array.
     */
    public static byte[] toByteArray(ByteBuffer buffer) {
        byte[] array = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, array, 0, array.length);
        return array;
    }
    
    /**
     * True only for a non-null array of at least four bytes whose first four bytes match a fixed
     * signature.
     */
    private boolean isHttpHeader(byte[] length) {
        boolean ret = true;
        if (null == length || length.length < 4) {
            ret = false;
        } else if (length[0] != 72 || length[1] != 84 || length[2] != 84 || length[3] != 80) {
            ret = false;
        }
        return ret;
    }
}
