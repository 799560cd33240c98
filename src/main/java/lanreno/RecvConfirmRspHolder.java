/*
 * A holder for one stRecvConfirmRsp, set either by the one-argument constructor or by assigning
 * the field.
 */
package lanreno;

/**
 * 接收确认返回
 */
public final class RecvConfirmRspHolder
{
    public stRecvConfirmRsp recvConfirmRsp;

    public RecvConfirmRspHolder()
    {
    }

    public RecvConfirmRspHolder(stRecvConfirmRsp recvConfirmRsp)
    {
        this.recvConfirmRsp = recvConfirmRsp;
    }
}
