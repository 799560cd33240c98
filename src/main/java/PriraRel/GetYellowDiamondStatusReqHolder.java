/*
 * Mutable box for one stGetYellowDiamondStatusReq reference; callers read and replace the public
 * field directly, and the no-argument constructor leaves it null.
 */
package PriraRel;

public final class GetYellowDiamondStatusReqHolder
{
    public GetYellowDiamondStatusReqHolder()
    {
    }

    public GetYellowDiamondStatusReqHolder(stGetYellowDiamondStatusReq getyellowdiamondstatusreq)
    {
        yellowDiamondStatusReq = getyellowdiamondstatusreq;
    }

    public stGetYellowDiamondStatusReq yellowDiamondStatusReq;
}
