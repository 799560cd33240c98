/*
 * Holds a single stSendPhotoReq in a public field, assigned through the constructor or directly.
 */
package lanreno;

/**
 * 发送照片请求
 */
public final class SendPhotoReqHolder
{
    public stSendPhotoReq sendPhotoReq;

    public SendPhotoReqHolder()
    {
    }

    public SendPhotoReqHolder(stSendPhotoReq sendPhotoReq)
    {
        this.sendPhotoReq = sendPhotoReq;
    }
}
