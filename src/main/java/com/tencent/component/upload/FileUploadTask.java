/*
 * Builds the protocol requests that upload one file and turns each server reply into a step code
 * for the caller. buildControlRequests must run first. It builds the shared request head once
 * through buildHead, which also creates the payload and checks the file, and it sends a control
 * request. The control reply sets offset. buildDataRequests then reuses the same head to send the
 * head, the payload and the file from that offset. handleResponse decodes each reply, records
 * offset and error, and raises progress or success notifications. totalLength holds the size of
 * the request list built last.
 */
package com.tencent.component.upload;

import FileUpload.FileUploadControlReq;
import FileUpload.FileUploadControlRsp;
import FileUpload.FileUploadProgressRsp;
import FileUpload.SvcRequestHead;
import FileUpload.SvcResponsePacket;

import com.tencent.component.common.NetworkState;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public abstract class FileUploadTask extends UploadTask {

    protected static final int STATE_INIT = 0;
    protected static final int STATE_PENDING = 1;
    protected static final int STATE_DONE = 2;

    /**
     * Step codes returned by handleResponse. Besides these, it returns 100, 201, 202 and 500 for
     * server or decoding failures.
     */
    protected static final int STEP_OFFSET = 0;
    protected static final int STEP_UPLOAD = 1;
    protected static final int STEP_PROGRESS = 2;
    protected static final int STEP_FINISHED = 3;
    protected static final int STEP_ERROR = 4;

    protected abstract int getUploadType();

    protected abstract int getFileType();

    private long uin = 0; // 用户要上传的uin.
    private String refer = null;
    private int sync = 0;
    private int loginType = 0;
    private byte[] loginData = null; // 用户的登录数据.
    private byte[] loginKey = null; // 用户登录数据的key.
    public boolean finished = false;

    /**
     * Created lazily by the first buildControlRequests call, then changed in place by both request
     * builders. buildDataRequests relies on it already being set.
     */
    private SvcRequestHead requestHead = null;

    /**
     * Made once by buildPayload inside buildHead. It is hashed into the head and sent as the
     * second chunk of each data request.
     */
    private byte[] payload = null;

    private File file = null;

    /**
     * Resume position in bytes. It starts at 0 and only a control reply in handleResponse changes
     * it.
     */
    private long offset = 0;
    
    private long totalLength = 0;
    
    /**
     * Last failure recorded by handleResponse or fail. A later successful reply does not clear it.
     */
    private UploadException error = null;

    @Override
    public void onStart() {
    }
    
    @Override
    public void onComplete() {
    }

    /**
     * Default extra control data is empty. It fills the data field of the control request.
     */
    public byte[] getExtraData() {
        return new byte[0];
    }

    protected abstract byte[] buildPayload();

    /**
     * A zero return code dispatches on the command id: 0 is the control reply, 1 the final result,
     * 2 progress. Decoding failures and unknown ids give 500.
     */
    @Override
    public int handleResponse(byte[] data) {
        int step;
        if (null == data) {
            // A null reply returns 0, the same value as STEP_OFFSET, and leaves error untouched.
            step = 0;
        } else {
            // decodeResponse returns null on any decoding exception, which is why each decode
            // below is null-checked.
            final SvcResponsePacket svcRsp = (SvcResponsePacket) decodeResponse("SvcResponsePacket", data);
            if (null == svcRsp) {
                error = new UploadException(500, "SvcResponsePacket unpack fail");
                step = 500;
            } else {
                switch (svcRsp.getIRetCode()) {
                    case 0:
                        switch (svcRsp.getICmdID()) {
                            case 0:
                                FileUploadControlRsp ctlRsp = (FileUploadControlRsp) decodeResponse(
                                        "FileUploadControlRsp", svcRsp.getVRspData());
                                if (null == ctlRsp) {
                                    error = new UploadException(500,
                                            "SvcResponsePacket unpack fail");
                                    step = 500;
                                } else {
                                    // The server's offset becomes the resume point that
                                    // buildDataRequests puts in the head and passes on for
                                    // skipping.
                                    offset = ctlRsp.getIOffset();
                                    step = STEP_UPLOAD;
                                }
                                break;
                            case 1:
                                byte[] body = svcRsp.getVRspData();
                                if (null == body || body.length == 0) {
                                    error = new UploadException(500, "VRspData invaild");
                                    step = 500;
                                } else {
                                    // unpackData is defined by the subclass. notifySuccess passes
                                    // its result to the listener and then runs onComplete.
                                    final Object result = unpackData(svcRsp.getVRspData());
                                    notifySuccess(result);
                                    step = STEP_FINISHED;
                                }
                                break;
                            case 2:
                                FileUploadProgressRsp progress = (FileUploadProgressRsp) decodeResponse(
                                        "FileUploadProgressRsp", svcRsp.getVRspData());
                                if (null == progress) {
                                    error = new UploadException(500,
                                            "SvcResponsePacket unpack fail");
                                    step = 500;
                                } else {
                                    notifyProgress(progress.getITotalLen(), progress.getIRecvDataLen());
                                    step = STEP_PROGRESS;
                                }
                                break;
                            default:
                                error = new UploadException(500, "CmdId invaild");
                                step = 500;
                                break;
                        }
                        break;
                    // Non-zero return codes keep the server's sub code and description in error.
                    // -1000, -2000 and -3000 map to steps 201, 202 and 100; any other code maps to
                    // 500.
                    case -1000:
                        error = new UploadException(svcRsp.getIRetSubCode(), svcRsp.getSResultDes());
                        step = 201;
                        break;
                    case -2000:
                        error = new UploadException(svcRsp.getIRetSubCode(), svcRsp.getSResultDes());
                        step = 202;
                        break;
                    case -3000:
                        error = new UploadException(svcRsp.getIRetSubCode(), svcRsp.getSResultDes());
                        step = 100;
                        break;
                    default:
                        error = new UploadException(svcRsp.getIRetSubCode(), svcRsp.getSResultDes());
                        step = 500;
                        break;
                }
            }
        }
        return step;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public ArrayList<Object> buildControlRequests() {
        // buildHead runs once per task. It throws UploadException with code 9 if the file is
        // missing and code 10 if the file is empty.
        if (null == requestHead) {
            buildHead();
        }
        // Command id 0 with offset 0 marks the control request that asks the server for the resume
        // offset.
        requestHead.setICmdID(0);
        requestHead.setIOffset(0);
        byte[] head = encodeRequest("SvcRequestHead", requestHead);
        FileUploadControlReq control = new FileUploadControlReq();
        control.setSData(getExtraData());
        byte[] body = encodeRequest("FileUploadControlReq", control);

        // Set after the head was encoded, so it does not change the bytes of this request.
        requestHead.setIFileLen(body.length);

        // Head and body share one buffer. Its position ends at the limit, but the socket writer
        // repositions buffers itself before sending.
        ByteBuffer buffer = ByteBuffer.allocate(head.length + body.length);
        buffer.put(head);
        buffer.put(body);
        ArrayList<Object> chunks = new ArrayList<Object>();
        chunks.add(buffer);
        totalLength = buffer.limit();
        return chunks;
    }

    /**
     * Needs buildControlRequests to have run first, because requestHead and payload are only set
     * by buildHead.
     */
    @Override
    public ArrayList<Object> buildDataRequests() {
        File file = getFile();
        requestHead.setICmdID(1);
        long fileOffset = offset;
        requestHead.setIOffset(fileOffset);
        // Declared length is the payload plus the file bytes after the offset. For example,
        // payload 100, file 1000 and offset 400 give 700.
        requestHead.setIFileLen(payload.length + file.length() - fileOffset);
        byte[] requestHeadData = encodeRequest("SvcRequestHead", requestHead);
        ByteBuffer headBuffer = ByteBuffer.allocate(requestHeadData.length);
        headBuffer.put(requestHeadData);
        ByteBuffer payloadBuffer = ByteBuffer.allocate(payload.length);
        payloadBuffer.put(payload);
        // Reset after encoding, so the totalLength sum below counts the head plus the payload.
        requestHead.setIFileLen(payload.length);
        ArrayList<Object> chunks = new ArrayList<Object>();
        chunks.add(headBuffer);
        chunks.add(payloadBuffer);
        // The File itself is queued as the third chunk. The socket queue streams it and applies
        // the offset over the chunks after the first.
        chunks.add(file);
        totalLength = requestHeadData.length + requestHead.getIFileLen();
        return chunks;
    }

    /**
     * Creates the payload, checks the file, and fills a new head with identity, hashes, sizes,
     * network details and login data.
     */
    private void buildHead() {
        payload = buildPayload();
        File file = getFile();
        if (null == file || !file.exists()) {
            throw new UploadException(9, "file not exists");
        }
        if (file.length() == 0) {
            throw new UploadException(10, "file length is 0");
        }
        SvcRequestHead head = new SvcRequestHead();
        head.setIVersionId((short) 0);
        head.setISource(1);
        head.setIUin(uin);
        head.setSRefer(refer);
        head.setIUploadType(getUploadType());
        head.setSDescMD5(md5Hex(payload)); // 属性或描述包的md5。
        // This value is the hex of bytes sampled from the file by computeSampleMd5, not a digest
        // of the whole file.
        head.setSFileMD5(computeSampleMd5(file));
        // The first total covers the payload plus the whole file. Data requests later replace it
        // with what remains after the offset.
        head.setIFileLen(payload.length + file.length());
        head.setIOffset(0); // 断点续传的偏移.
        head.setISync(sync);

        NetworkState.getInstance().isConnected();
        head.setINetType(NetworkState.getInstance().getNetworkType()); // 上传时用户的网络类型。
        head.setSOperator(NetworkState.getInstance().getOperator()); // 用户的运营商。
        head.setILoginType(loginType); // 用户的登录类型。
        // Missing login data is sent as an empty array rather than null.
        if (loginData == null)
            loginData = new byte[0];
        head.setVLoginData(loginData); // 用户客户端输入的登录用的sig。
        head.setVLoginKey(loginKey); // 用户登录的sig的key值。
        head.setIFileType(getFileType());
        requestHead = head;
    }

    @Override
    public long getTotalLength() {
        return totalLength;
    }

    protected abstract <T> T unpackData(byte[] data);

    /**
     * With a null argument the error recorded earlier is reported, which may itself be null.
     */
    public void fail(UploadException e) {
       if (e != null) {
           error = e;
       }
        notifyError(error);
    }

    public void setUin(long uin) {
        this.uin = uin;
    }
    
    public long getUin() {
        return uin;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    /**
     * Plain data sets login type 0 and setKeyLoginData sets type 1. Both write the same field, so
     * the later call wins.
     */
    public void setPlainLoginData(byte[] plain) {
        this.loginType = 0;
        this.loginData = plain;
    }

    public void setKeyLoginData(byte[] key) {
        this.loginType = 1;
        this.loginData = key;
    }

    public void setLoginKey(byte[] key) {
        this.loginKey = key;
    }
    
    public UploadException getError() {
        return error;
    }
    
    public void setFile(File file) {
        this.file = file;
    }
    
    public File getFile() {
        return file;
    }

}
