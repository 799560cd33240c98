/*
 * Mutable box exposing one stReqComm reference through a public field, null unless set.
 */
package milavio;

public final class ReqCommHolder
{

    public ReqCommHolder()
    {
    }

    public ReqCommHolder(stReqComm streqcomm)
    {
        value = streqcomm;
    }

    public stReqComm value;
}
