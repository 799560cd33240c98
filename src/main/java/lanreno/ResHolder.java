/*
 * Keeps a single stRes in a public field that starts null.
 */
package lanreno;

/**
 * 请求返回
 */
public final class ResHolder
{
    public stRes res;

    public ResHolder()
    {
    }

    public ResHolder(stRes res)
    {
        this.res = res;
    }
}
