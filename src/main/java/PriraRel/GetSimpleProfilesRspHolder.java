/*
 * Mutable box for one stGetSimpleProfilesRsp reference in the public field simpleProfilesRsp, null
 * unless one is passed to the constructor.
 */
package PriraRel;

public final class GetSimpleProfilesRspHolder
{
    public GetSimpleProfilesRspHolder()
    {
    }

    public GetSimpleProfilesRspHolder(stGetSimpleProfilesRsp getsimpleprofilesrsp)
    {
        simpleProfilesRsp = getsimpleprofilesrsp;
    }

    public stGetSimpleProfilesRsp simpleProfilesRsp;
}
