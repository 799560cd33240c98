/*
 * Pairs an int ret with a String msg as a two-field JCE struct. Both are written and read under
 * tags 0 and 1 in that order, and display prints them by name.
 */
package lanreno;

@SuppressWarnings("all")
public final class stRes extends com.qq.taf.jce.JceStruct implements Cloneable {

    public String className() {
        return "lanreno.stRes";
    }

    public String fullClassName() {
        return "lanreno.stRes";
    }

    /**
     * Re-applies the defaults, 0 and the empty string, that the field initializers already set.
     */
    public stRes() {
        this.setRet(this.ret);
        this.setMsg(this.msg);
    }

    public stRes(int ret, String msg) {
        this.setRet(ret);
        this.setMsg(msg);
    }

    public int ret = 0;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String msg = "";

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument gives false; otherwise ret and msg must both match through
        // JceUtil.equals.
        if (o == null) return false;
        stRes t = (stRes) o;
        return (
                com.qq.taf.jce.JceUtil.equals(this.ret, t.ret)
                        && com.qq.taf.jce.JceUtil.equals((Object) this.msg, (Object) t.msg)
        );
    }

    @Override
    public int hashCode() {
        // Returns 0 for every instance after printing a stack trace, so all instances share one
        // hash value.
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
        try {
            // Shallow copy; the catch cannot run since the class implements Cloneable.
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert false; // impossible
        }
        return o;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(ret, 0);
        _os.c(msg, 1);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Both tags are read with the required flag set, and the current ret is passed in as the
        // starting value for tag 0.
        this.setRet(_is.read(this.ret, 0, true));
        this.setMsg(_is.a( 1, true));
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(ret, "ret");
        _ds.display(msg, "msg");
    }

}
