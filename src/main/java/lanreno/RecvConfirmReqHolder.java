/*
 * Keeps one stRecvConfirmReq in a public field that callers may read or replace at any time.
 */
package lanreno;

/**
 * 接收确认请求
 */
public final class RecvConfirmReqHolder
{
    public stRecvConfirmReq recvConfirmReq;

    public RecvConfirmReqHolder()
    {
    }

    public RecvConfirmReqHolder(stRecvConfirmReq recvConfirmReq)
    {
        this.recvConfirmReq = recvConfirmReq;
    }
}
