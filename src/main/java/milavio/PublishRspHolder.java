/*
 * Mutable box exposing one PublishRsp reference through a public field, null unless set.
 */
package milavio;

public final class PublishRspHolder
{

    public PublishRspHolder()
    {
    }

    public PublishRspHolder(PublishRsp publishrsp)
    {
        value = publishrsp;
    }

    public PublishRsp value;
}
