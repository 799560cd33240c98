/*
 * Boxes one stReqComm reference in a public field, null by default.
 */
package lanreno;

/**
 * 请求信息
 */
public final class ReqCommHolder
{
    public stReqComm reqComm;

    public ReqCommHolder()
    {
    }

    public ReqCommHolder(stReqComm reqComm)
    {
        this.reqComm = reqComm;
    }
}
