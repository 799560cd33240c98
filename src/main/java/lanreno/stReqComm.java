/*
 * Holds nine request header values as a JCE struct that encodes itself into tagged fields and
 * decodes itself from them. writeTo emits the fields under tags 0 through 8, and readFrom reads
 * the same tags back in the same order, so the two methods must stay in step. display renders the
 * same fields by name for logging. Instances are mutable through public fields and setters, and
 * clone gives a shallow copy.
 */
package lanreno;

@SuppressWarnings("all")
public final class stReqComm extends com.qq.taf.jce.JceStruct implements Cloneable {

    public String className() {
        return "lanreno.stReqComm";
    }

    public String fullClassName() {
        return "lanreno.stReqComm";
    }

    /**
     * Field initializers have already run before this body, so each setter only reassigns the
     * default: empty strings, zero numbers and a null vecSession.
     */
    public stReqComm() {
        this.setSAppId(this.sAppId);
        this.setSUserId(this.sUserId);
        this.setIPostUin(this.iPostUin);
        this.setIVersion(this.iVersion);
        this.setIPlat(this.iPlat);
        this.setISource(this.iSource);
        this.setVecSession(this.vecSession);
        this.setILoginID(this.iLoginID);
        this.setIAuthType(this.iAuthType);
    }

    /**
     * Stores every argument as given, with no checks; the setter keeps the caller's vecSession
     * array reference rather than a copy.
     */
    public stReqComm(String sAppId, String sUserId, long iPostUin, int iVersion, int iPlat, int iSource, byte[] vecSession, long iLoginID, long iAuthType) {
        this.setSAppId(sAppId);
        this.setSUserId(sUserId);
        this.setIPostUin(iPostUin);
        this.setIVersion(iVersion);
        this.setIPlat(iPlat);
        this.setISource(iSource);
        this.setVecSession(vecSession);
        this.setILoginID(iLoginID);
        this.setIAuthType(iAuthType);
    }

    public String sAppId = "";

    public String getSAppId() {
        return sAppId;
    }

    public void setSAppId(String sAppId) {
        this.sAppId = sAppId;
    }

    public String sUserId = "";

    public String getSUserId() {
        return sUserId;
    }

    public void setSUserId(String sUserId) {
        this.sUserId = sUserId;
    }

    public long iPostUin = 0L;

    public long getIPostUin() {
        return iPostUin;
    }

    public void setIPostUin(long iPostUin) {
        this.iPostUin = iPostUin;
    }

    public int iVersion = 0;

    public int getIVersion() {
        return iVersion;
    }

    public void setIVersion(int iVersion) {
        this.iVersion = iVersion;
    }

    public int iPlat = 0;

    public int getIPlat() {
        return iPlat;
    }

    public void setIPlat(int iPlat) {
        this.iPlat = iPlat;
    }

    public int iSource = 0;

    public int getISource() {
        return iSource;
    }

    public void setISource(int iSource) {
        this.iSource = iSource;
    }

    /**
     * Unlike the other fields it starts null, not empty or zero, and stays so until it is set or
     * read.
     */
    public byte[] vecSession = null;

    public byte[] getVecSession() {
        return vecSession;
    }

    public void setVecSession(byte[] vecSession) {
        this.vecSession = vecSession;
    }

    public long iLoginID = 0L;

    public long getILoginID() {
        return iLoginID;
    }

    public void setILoginID(long iLoginID) {
        this.iLoginID = iLoginID;
    }

    public long iAuthType = 0L;

    public long getIAuthType() {
        return iAuthType;
    }

    public void setIAuthType(long iAuthType) {
        this.iAuthType = iAuthType;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument gives false; otherwise all nine fields must match through
        // JceUtil.equals, with the strings and vecSession passed as Object.
        if (o == null) return false;
        stReqComm t = (stReqComm) o;
        return (
                com.qq.taf.jce.JceUtil.equals((Object) this.sAppId, (Object) t.sAppId)
                        && com.qq.taf.jce.JceUtil.equals((Object) this.sUserId, (Object) t.sUserId)
                        && com.qq.taf.jce.JceUtil.equals(this.iPostUin, t.iPostUin)
                        && com.qq.taf.jce.JceUtil.equals(this.iVersion, t.iVersion)
                        && com.qq.taf.jce.JceUtil.equals(this.iPlat, t.iPlat)
                        && com.qq.taf.jce.JceUtil.equals(this.iSource, t.iSource)
                        && com.qq.taf.jce.JceUtil.equals((Object) this.vecSession, (Object) t.vecSession)
                        && com.qq.taf.jce.JceUtil.equals(this.iLoginID, t.iLoginID)
                        && com.qq.taf.jce.JceUtil.equals(this.iAuthType, t.iAuthType)
                );
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which stays consistent with equals; each call also prints
        // the stack trace of the exception it creates.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object clone() {
        Object o = null;
        // Object.clone copies fields shallowly, so the clone shares the vecSession array with the
        // original; the catch cannot run because the class implements Cloneable.
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert false; // impossible
        }
        return o;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        // Tags 0 to 8 identify each field on the wire; readFrom must use the same tag for each
        // field, and changing a tag here alone breaks decoding of data written with the old one.
        _os.c(sAppId, 0);
        _os.c(sUserId, 1);
        _os.write(iPostUin, 2);
        _os.write(iVersion, 3);
        _os.write(iPlat, 4);
        _os.write(iSource, 5);
        _os.write(vecSession, 6);
        _os.write(iLoginID, 7);
        _os.write(iAuthType, 8);
    }

    /**
     * One-byte template for tag 6, shared by all instances and created lazily on the first
     * readFrom call.
     */
    static byte[] cache_vecSession;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Every tag is read with true as the required flag, in the same ascending order writeTo
        // uses; the primitive reads pass the current field value in as the starting value.
        this.setSAppId(_is.a( 0, true));
        this.setSUserId(_is.a( 1, true));
        this.setIPostUin(_is.read(this.iPostUin, 2, true));
        this.setIVersion(_is.read(this.iVersion, 3, true));
        this.setIPlat(_is.read(this.iPlat, 4, true));
        this.setISource(_is.read(this.iSource, 5, true));
        if (cache_vecSession == null) {
            cache_vecSession = new byte[1];
            cache_vecSession[0] = (byte) 0;
        }
        // The array returned by the read, not the template itself, becomes vecSession.
        this.setVecSession(_is.read(cache_vecSession, 6, true));
        this.setILoginID(_is.read(this.iLoginID, 7, true));
        this.setIAuthType(_is.read(this.iAuthType, 8, true));
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        // Each field is written to the builder under its own name at the given indent level, in
        // tag order.
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(sAppId, "sAppId");
        _ds.display(sUserId, "sUserId");
        _ds.display(iPostUin, "iPostUin");
        _ds.display(iVersion, "iVersion");
        _ds.display(iPlat, "iPlat");
        _ds.display(iSource, "iSource");
        _ds.display(vecSession, "vecSession");
        _ds.display(iLoginID, "iLoginID");
        _ds.display(iAuthType, "iAuthType");
    }

}
