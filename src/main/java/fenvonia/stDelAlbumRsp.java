/*
 * Carries the reply to an album delete as a JCE struct: an int ret and a message string. writeTo
 * puts ret at tag 0 and msg at tag 1, readFrom reads both back as required through the setters,
 * and display prints them in that order.
 */
package fenvonia;

import com.qq.taf.jce.JceStruct;

/**
 * 删除相册应答
 */
public final class stDelAlbumRsp extends JceStruct implements Cloneable {

    /**
     * 返回值
     */
    public int ret = 0;
    /**
     * 返回消息
     */
    public String msg = "";

    public String className() {
        return "fenvonia.stDelAlbumRsp";
    }

    public String fullClassName() {
        return "fenvonia.stDelAlbumRsp";
    }

    /**
     * Starts with ret at 0 and msg empty, because the field initializers are passed back through
     * the setters.
     */
    public stDelAlbumRsp() {
        setRet(ret);
        setMsg(msg);
    }

    public stDelAlbumRsp(int ret, String msg) {
        setRet(ret);
        setMsg(msg);
    }

    public int getRet() {
        return this.ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both ret and msg match under JceUtil.equals; a null argument returns
        // false.
        if (o != null) {
            stDelAlbumRsp t = (stDelAlbumRsp) o;
            return (com.qq.taf.jce.JceUtil.equals(this.ret, t.ret)
                    && com.qq.taf.jce.JceUtil.equals(this.msg, t.msg));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Prints a stack trace and returns 0 on every call, so all instances hash alike.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return o;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream ios) {
        ios.write(this.ret, 0);
        ios.write(this.msg, 1);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream ios) {
        // The current ret value picks the int overload of read; both tags are passed true, so both
        // are required.
        this.setRet(ios.read(this.ret, 0, true));
        this.setMsg(ios.readString(1, true));
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(this.ret, "ret");
        _ds.display(this.msg, "msg");
    }
}
