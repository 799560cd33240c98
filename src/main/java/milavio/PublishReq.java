/*
 * Holds the nine fields of a publish request, one of them a nested stReqComm, and moves them to
 * and from JCE streams under numeric tags 0 to 8. writeTo emits the fields in tag order, and
 * readFrom reads them back in that same order through the setters, so each field keeps one tag on
 * both sides. equals compares every field, display prints each one by name, and a static stReqComm
 * shared by all instances is passed to the tag-0 read.
 */
package milavio;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class PublishReq extends JceStruct
implements Cloneable
{

    /**
     * Assigns each field its default and then passes that same value through its setter, so a new
     * request has a null reqComm, empty strings, plattype and rich_type 0, and source, ttype and
     * termtype -1.
     */
    public PublishReq()
    {
        reqComm = null;
        plattype = 0;
        content = "";
        source = -1;
        ttype = -1;
        termtype = -1;
        verify = "";
        rich_val = "";
        rich_type = 0;
        setReqComm(reqComm);
        setPlattype(plattype);
        setContent(content);
        setSource(source);
        setTtype(ttype);
        setTermtype(termtype);
        setVerify(verify);
        setRich_val(rich_val);
        setRich_type(rich_type);
    }

    /**
     * Starts from the same defaults as the no-argument constructor, then overwrites every field
     * with the matching argument through its setter; passing sourceValue 3, for example, leaves
     * source at 3 rather than -1. No argument is checked, so null strings or a null comm are
     * stored as given.
     */
    public PublishReq(stReqComm comm, int platType, String contentValue, int sourceValue, short tType, 
            short termType, String verifyValue, String richVal, int richType)
    {
        reqComm = null;
        plattype = 0;
        content = "";
        source = -1;
        ttype = -1;
        termtype = -1;
        verify = "";
        rich_val = "";
        rich_type = 0;
        setReqComm(comm);
        setPlattype(platType);
        setContent(contentValue);
        setSource(sourceValue);
        setTtype(tType);
        setTermtype(termType);
        setVerify(verifyValue);
        setRich_val(richVal);
        setRich_type(richType);
    }

    public String className()
    {
        return "milavio.PublishReq";
    }

    /**
     * Delegates to super.clone(); if that throws CloneNotSupportedException, the assert fails only
     * when assertions are enabled, and otherwise null is returned.
     */
    public Object clone()
    {
        Object obj = null;
        try
        {
            obj = super.clone();
        }
        catch(CloneNotSupportedException ex)
        {
            assert false;
        }
        return obj;
    }

    public boolean equals(Object obj)
    {
        // A null argument is unequal; any other argument is cast to PublishReq before the fields
        // are compared.
        if(obj == null)
        {
            return false;
        } else
        {
            PublishReq publishreq = (PublishReq)obj;
            // The JceUtil.a results for the nine fields are joined with &&, so the check stops at
            // the first field that yields false.
            return JceUtil.a(reqComm, publishreq.reqComm) && JceUtil.a(plattype, publishreq.plattype) && JceUtil.a((Object)content, (Object)publishreq.content) && JceUtil.a(source, publishreq.source) && JceUtil.a(ttype, publishreq.ttype) && JceUtil.a(termtype, publishreq.termtype) && JceUtil.a((Object)verify, (Object)publishreq.verify) && JceUtil.a((Object)rich_val, (Object)publishreq.rich_val) && JceUtil.a(rich_type, publishreq.rich_type);
        }
    }

    public String fullClassName()
    {
        return "milavio.PublishReq";
    }

    public String getContent()
    {
        return content;
    }

    public String getRich_val()
    {
        return rich_val;
    }

    public int getRich_type()
    {
        return rich_type;
    }

    public stReqComm getReqComm()
    {
        return reqComm;
    }

    public int getSource()
    {
        return source;
    }

    public short getTermtype()
    {
        return termtype;
    }

    public short getTtype()
    {
        return ttype;
    }

    public String getVerify()
    {
        return verify;
    }

    public int getPlattype()
    {
        return plattype;
    }

    /**
     * Every call throws and catches its own exception, prints its stack trace and returns 0, so
     * all instances hash alike, which still agrees with equals.
     */
    public int hashCode()
    {
        int i = 0;
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return i;
    }

    public void readFrom(JceInputStream inputStream)
    {
        // The static cache_reqComm is created on the first read by any instance and reused by
        // every later read; it is the value handed to the tag-0 read.
        if(cache_reqComm == null)
        {
            cache_reqComm = new stReqComm();
        }
        // The result of the tag-0 read is cast to stReqComm before it is stored in reqComm.
        setReqComm((stReqComm)inputStream.b(cache_reqComm, 0, true));
        // Numeric reads pass the field's current value along with the tag, while the string reads
        // at tags 2, 6 and 7 pass only the tag and the flag; every read here passes true.
        setPlattype(inputStream.a(plattype, 1, true));
        setContent(inputStream.a(2, true));
        setSource(inputStream.a(source, 3, true));
        setTtype(inputStream.a(ttype, 4, true));
        setTermtype(inputStream.a(termtype, 5, true));
        setVerify(inputStream.a(6, true));
        setRich_val(inputStream.a(7, true));
        setRich_type(inputStream.a(rich_type, 8, true));
    }

    public void setContent(String s)
    {
        content = s;
    }

    public void setRich_val(String s)
    {
        rich_val = s;
    }

    public void setRich_type(int i)
    {
        rich_type = i;
    }

    public void setReqComm(stReqComm value)
    {
        reqComm = value;
    }

    public void setSource(int i)
    {
        source = i;
    }

    public void setTermtype(short value)
    {
        termtype = value;
    }

    public void setTtype(short value)
    {
        ttype = value;
    }

    public void setVerify(String s)
    {
        verify = s;
    }

    /**
     * Hands each field to a JceDisplayer built over the given builder and level i, labelled with
     * its field name and in the same order as the tags.
     */
    public void display(StringBuilder stringbuilder, int i)
    {
        JceDisplayer displayer = new JceDisplayer(stringbuilder, i);
        displayer.a(reqComm, "reqComm");
        displayer.a(plattype, "plattype");
        displayer.a(content, "content");
        displayer.a(source, "source");
        displayer.a(ttype, "ttype");
        displayer.a(termtype, "termtype");
        displayer.a(verify, "verify");
        displayer.a(rich_val, "rich_val");
        displayer.a(rich_type, "rich_type");
    }

    public void setPlattype(int i)
    {
        plattype = i;
    }

    public void writeTo(JceOutputStream outputStream)
    {
        // Fields are written in tag order 0 to 8, strings through c and the others through a. Each
        // tag here matches the one readFrom uses for the same field; renumbering only one side
        // would put values into the wrong fields after a round trip.
        outputStream.a(reqComm, 0);
        outputStream.a(plattype, 1);
        outputStream.c(content, 2);
        outputStream.a(source, 3);
        outputStream.a(ttype, 4);
        outputStream.a(termtype, 5);
        outputStream.c(verify, 6);
        outputStream.c(rich_val, 7);
        outputStream.a(rich_type, 8);
    }

    /**
     * Shared by every instance and assigned only inside readFrom.
     */
    static stReqComm cache_reqComm;
    /**
     * Nested header written and read at tag 0; null until set by a constructor, setter or
     * readFrom.
     */
    public stReqComm reqComm;
    public int plattype;
    public String content;
    public int source;
    public short ttype;
    public short termtype;
    public String verify;
    public String rich_val;
    public int rich_type;
}
