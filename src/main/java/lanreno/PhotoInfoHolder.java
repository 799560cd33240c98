/*
 * A holder for one stPhotoInfo in a public field that can be reassigned; the no-argument
 * constructor leaves it null.
 */
package lanreno;

/**
 * 照片信息
 */
public final class PhotoInfoHolder
{
    public stPhotoInfo photoInfo;

    public PhotoInfoHolder()
    {
    }

    public PhotoInfoHolder(stPhotoInfo photoInfo)
    {
        this.photoInfo = photoInfo;
    }
}
