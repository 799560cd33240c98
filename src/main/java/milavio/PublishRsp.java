/*
 * Carries the four fields of a publish response and converts them to and from JCE streams under
 * tags 0 to 3. readFrom restores through the setters what writeTo wrote, in the same tag order.
 * tid is left out of the output when it is null, and readFrom passes false for tags 2 and 3 where
 * it passes true for tags 0 and 1.
 */
package milavio;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class PublishRsp extends JceStruct
implements Cloneable
{

    /**
     * Defaults are iSubCode and repeat_publish 0 and strMsg and tid empty, each also routed
     * through its setter.
     */
    public PublishRsp()
    {
        iSubCode = 0;
        strMsg = "";
        tid = "";
        repeat_publish = 0;
        setISubCode(iSubCode);
        setStrMsg(strMsg);
        setTid(tid);
        setRepeat_publish(repeat_publish);
    }

    /**
     * Overwrites the defaults with the four arguments through the setters; nothing is validated,
     * so a null msg or tidValue is stored as given.
     */
    public PublishRsp(int subCode, String msg, String tidValue, int repeatPublish)
    {
        iSubCode = 0;
        strMsg = "";
        tid = "";
        repeat_publish = 0;
        setISubCode(subCode);
        setStrMsg(msg);
        setTid(tidValue);
        setRepeat_publish(repeatPublish);
    }

    public String className()
    {
        return "milavio.PublishRsp";
    }

    /**
     * On CloneNotSupportedException the assert fails only with assertions enabled; otherwise null
     * is returned.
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
        // A null argument is unequal; otherwise the argument is cast and the four JceUtil.a
        // results are joined with &&, stopping at the first false.
        if(obj == null)
        {
            return false;
        } else
        {
            PublishRsp publishrsp = (PublishRsp)obj;
            return JceUtil.a(iSubCode, publishrsp.iSubCode) && JceUtil.a((Object)strMsg, (Object)publishrsp.strMsg) && JceUtil.a((Object)tid, (Object)publishrsp.tid) && JceUtil.a(repeat_publish, publishrsp.repeat_publish);
        }
    }

    public String fullClassName()
    {
        return "milavio.PublishRsp";
    }

    public int getISubCode()
    {
        return iSubCode;
    }

    public int getRepeat_publish()
    {
        return repeat_publish;
    }

    public String getStrMsg()
    {
        return strMsg;
    }

    public String getTid()
    {
        return tid;
    }

    /**
     * Returns 0 for every instance after printing the stack trace of an exception it raises and
     * catches itself.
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
        setISubCode(inputStream.a(iSubCode, 0, true));
        setStrMsg(inputStream.a(1, true));
        // tid and repeat_publish are read with false in place of the true used for iSubCode and
        // strMsg.
        setTid(inputStream.a(2, false));
        setRepeat_publish(inputStream.a(repeat_publish, 3, false));
    }

    public void setISubCode(int i)
    {
        iSubCode = i;
    }

    public void setRepeat_publish(int i)
    {
        repeat_publish = i;
    }

    public void setStrMsg(String s)
    {
        strMsg = s;
    }

    public void setTid(String s)
    {
        tid = s;
    }

    public void display(StringBuilder stringbuilder, int i)
    {
        JceDisplayer displayer = new JceDisplayer(stringbuilder, i);
        displayer.a(iSubCode, "iSubCode");
        displayer.a(strMsg, "strMsg");
        displayer.a(tid, "tid");
        displayer.a(repeat_publish, "repeat_publish");
    }

    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.a(iSubCode, 0);
        outputStream.c(strMsg, 1);
        // A null tid skips tag 2 entirely, so the output then carries only tags 0, 1 and 3; strMsg
        // at tag 1 has no such check.
        if(tid != null)
        {
            outputStream.c(tid, 2);
        }
        outputStream.a(repeat_publish, 3);
    }

    public int iSubCode;
    public String strMsg;
    public String tid;
    public int repeat_publish;
}
