/*
 * Mutable box for one stGetFaceUrlRsp reference, left null by the no-argument constructor.
 */
package PriraRel;

public final class GetFaceUrlRspHolder
{
    public GetFaceUrlRspHolder()
    {
    }

    public GetFaceUrlRspHolder(stGetFaceUrlRsp getfaceurlrsp)
    {
        faceUrlRsp = getfaceurlrsp;
    }

    public stGetFaceUrlRsp faceUrlRsp;
}
