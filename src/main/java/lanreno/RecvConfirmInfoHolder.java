/*
 * Wraps one stRecvConfirmInfo in a public field; the no-argument constructor leaves that field
 * null.
 */
package lanreno;

//接收确认信息
public final class RecvConfirmInfoHolder
{
    public stRecvConfirmInfo recvConfirmInfo;

    public RecvConfirmInfoHolder()
    {
    }

    public RecvConfirmInfoHolder(stRecvConfirmInfo recvConfirmInfo)
    {
        this.recvConfirmInfo = recvConfirmInfo;
    }
}
