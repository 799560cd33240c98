/*
 * Wraps a single stReceiverInfo in a public field, which stays null unless one is passed in.
 */
package lanreno;

/**
 * 接收者信息
 */
public final class ReceiverInfoHolder
{
    public stReceiverInfo receiverInfo;

    public ReceiverInfoHolder()
    {
    }

    public ReceiverInfoHolder(stReceiverInfo receiverInfo)
    {
        this.receiverInfo = receiverInfo;
    }
}
