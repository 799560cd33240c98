/*
 * Mutable box exposing one PublishReq reference through a public field, null unless set.
 */
package milavio;

public final class PublishReqHolder
{

    public PublishReqHolder()
    {
    }

    public PublishReqHolder(PublishReq publishreq)
    {
        value = publishreq;
    }

    public PublishReq value;
}
