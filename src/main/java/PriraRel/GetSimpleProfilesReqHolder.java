/*
 * Mutable box for one stGetSimpleProfilesReq reference in a public field, which the no-argument
 * constructor leaves null.
 */
package PriraRel;

public final class GetSimpleProfilesReqHolder
{
    public GetSimpleProfilesReqHolder()
    {
    }

    public GetSimpleProfilesReqHolder(stGetSimpleProfilesReq getsimpleprofilesreq)
    {
        simpleProfilesReq = getsimpleprofilesreq;
    }

    public stGetSimpleProfilesReq simpleProfilesReq;
}
