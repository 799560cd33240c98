/*
 * Wraps an stWechatRes in a public field that starts null.
 */
package lanreno;

/**
 * 微信返回包
 */
public final class WechatResHolder
{
    public stWechatRes wechatRes;

    public WechatResHolder()
    {
    }

    public WechatResHolder(stWechatRes wechatRes)
    {
        this.wechatRes = wechatRes;
    }
}
