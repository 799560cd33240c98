/*
 * Mutable box for one stSimpleProfile reference, null when built with the no-argument constructor.
 */
package PriraRel;

public final class SimpleProfileHolder
{
    public SimpleProfileHolder()
    {
    }

    public SimpleProfileHolder(stSimpleProfile stsimpleprofile)
    {
        simpleProfile = stsimpleprofile;
    }

    public stSimpleProfile simpleProfile;
}
