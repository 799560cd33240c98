/*
 * Mutable box for one stGetYellowDiamondStatusRsp reference; callers read and replace the public
 * field directly, and the no-argument constructor leaves it null.
 */
package PriraRel;

public final class GetYellowDiamondStatusRspHolder
{
    public GetYellowDiamondStatusRspHolder()
    {
    }

    public GetYellowDiamondStatusRspHolder(stGetYellowDiamondStatusRsp getyellowdiamondstatusrsp)
    {
        yellowDiamondStatusRsp = getyellowdiamondstatusrsp;
    }

    public stGetYellowDiamondStatusRsp yellowDiamondStatusRsp;
}
