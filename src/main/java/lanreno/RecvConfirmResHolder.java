/*
 * Carries a single stRecvConfirmRes reference in a public field, which is null when the holder is
 * built with no argument.
 */
package lanreno;

/**
 * 接受者对于照片接收结果
 */
public final class RecvConfirmResHolder
{
    public stRecvConfirmRes recvConfirmRes;

    public RecvConfirmResHolder()
    {
    }

    public RecvConfirmResHolder(stRecvConfirmRes recvConfirmRes)
    {
        this.recvConfirmRes = recvConfirmRes;
    }
}
