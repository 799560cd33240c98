/*
 * A holder that exposes one stSendPhotoRsp as a public field, null after the no-argument
 * constructor.
 */
package lanreno;

/**
 * 发送照片回包信息
 */
public final class SendPhotoRspHolder
{
    public stSendPhotoRsp sendPhotoRsp;

    public SendPhotoRspHolder()
    {
    }

    public SendPhotoRspHolder(stSendPhotoRsp sendPhotoRsp)
    {
        this.sendPhotoRsp = sendPhotoRsp;
    }
}
