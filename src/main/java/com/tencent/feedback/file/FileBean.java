package com.tencent.feedback.file;

/**
 * 描述客户本地File的bean
 */
public class FileBean {

    /**
     * fileName together with fileType identifies a record when deleting. cid is overwritten with
     * the row id after each insert, and is -1 when that insert failed.
     */
    private String  fileName; // 文件名 key1
    private long    cid;      // 数据库中_ID key
    private long    uploadTime; // 上次处理时间
    private long    size; // 文件大小
    private String  sid;        // sessionID
    /**
     * Holds TYPE_LOG or TYPE_CRASH. FileDao treats a negative type as "any type" when querying or
     * deleting, so stored types should be zero or more.
     */
    private int     fileType;   // 文件类型 TYPE_LOG ... key2
    private String  arch;       // 架构

    /**
     * log文件类型
     */
    public static final int TYPE_LOG   = 0;

    public static final int TYPE_CRASH = 1;

    /**
     * 获取数据库中_ID
     *
     * @return _ID
     */
    public long getCid() {
        return cid;
    }

    /**
     * 设置数据库中_ID
     *
     * @param cid _ID
     */
    public void setCid(long cid) {
        this.cid = cid;
    }

    /**
     * 获取文件名
     *
     * @return fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 设置文件名
     *
     * @param fileName 文件名
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 获取本地记录上次处理时间
     *
     * @return 上次处理时间
     */
    public long getUploadTime() {
        return uploadTime;
    }

    /**
     * 设置上次处理时间
     *
     * @param uploadTime 上次处理时间
     */
    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * 获取文件大小
     *
     * @return 文件大小
     */
    public long getSize() {
        return size;
    }

    /**
     * 设置文件大小
     *
     * @param fileSize 文件大小
     */
    public void setSize(long fileSize) {
        this.size = fileSize;
    }

    /**
     * 获取sessionid
     *
     * @return sessionid
     */
    public String getSid() {
        return sid;
    }

    /**
     * 设置sessionid
     *
     * @param sessionID sessionid
     */
    public void setSid(String sessionID) {
        this.sid = sessionID;
    }

    /**
     * 获取文件类型
     *
     * @return fileType
     */
    public int getFileType() {
        return fileType;
    }

    /**
     * 设置文件类型
     *
     * @param type fileType
     */
    public void setFileType(int type) {
        this.fileType = type;
    }

    /**
     * 获取文件所属架构
     *
     * @return arch
     */
    public String getArch() {
        return arch;
    }

    /**
     * 设置文件所属架构
     *
     * @param arch arch
     */
    public void setArch(String arch) {
        this.arch = arch;
    }

    @Override
    public String toString() {
        // Produces fields with short labels in a fixed order, such as " fT:1 cid:5 fN:a.log UT:0
        // size:12 SID:null ARCH:null". Null strings print as "null".
        StringBuffer sb = new StringBuffer();
        sb.append(" fT:");
        sb.append(this.fileType);
        sb.append(" cid:");
        sb.append(this.cid);
        sb.append(" fN:");
        sb.append(this.fileName);
        sb.append(" UT:");
        sb.append(this.uploadTime);
        sb.append(" size:");
        sb.append(this.size);
        sb.append(" SID:");
        sb.append(this.sid);
        sb.append(" ARCH:");
        sb.append(this.arch);
        String result = sb.toString();
        sb.setLength(0);
        return result;
    }
}
