/*
 * Wraps an stRes result and a redirect_page_url string in a JCE struct, with the nested stRes
 * under tag 0 and the string under tag 1. Both writeTo and readFrom walk the tags in that order.
 * readFrom builds a shared stRes template the first time it runs.
 */
package lanreno;

@SuppressWarnings("all")
public final class stWechatRes extends com.qq.taf.jce.JceStruct implements Cloneable {

    public String className() {
        return "lanreno.stWechatRes";
    }

    public String fullClassName() {
        return "lanreno.stWechatRes";
    }

    /**
     * After this, res stays null while redirect_page_url keeps its empty-string default.
     */
    public stWechatRes() {
        this.setRes(this.res);
        this.setRedirect_page_url(this.redirect_page_url);
    }

    public stWechatRes(stRes res, String redirect_page_url) {
        this.setRes(res);
        this.setRedirect_page_url(redirect_page_url);
    }

    public stRes res = null;

    public stRes getRes() {
        return res;
    }

    public void setRes(stRes res) {
        this.res = res;
    }

    public String redirect_page_url = "";

    public String getRedirect_page_url() {
        return redirect_page_url;
    }

    public void setRedirect_page_url(String redirect_page_url) {
        this.redirect_page_url = redirect_page_url;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument gives false; otherwise the nested stRes and the string must both match
        // through JceUtil.equals.
        if (o == null) return false;
        stWechatRes t = (stWechatRes) o;
        return (
                com.qq.taf.jce.JceUtil.equals(this.res, t.res)
                        && com.qq.taf.jce.JceUtil.equals((Object) this.redirect_page_url, (Object) t.redirect_page_url)
        );
    }

    @Override
    public int hashCode() {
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
            // Shallow copy: the clone points at the same stRes object as the original.
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert false; // impossible
        }
        return o;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(res, 0);
        _os.c(redirect_page_url, 1);
    }

    /**
     * Created on the first readFrom call and shared by all instances as the stRes shape passed in
     * for tag 0.
     */
    static stRes cache_res;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (cache_res == null) {
            cache_res = new stRes();
        }
        this.setRes((stRes) _is.b(cache_res, 0, true));
        // The string tag is read with the required flag, like tag 0.
        this.setRedirect_page_url(_is.a( 1, true));
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        // Both fields are rendered by name at the given indent level, the nested stRes first.
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(res, "res");
        _ds.display(redirect_page_url, "redirect_page_url");
    }

}
