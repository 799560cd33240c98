/*
 * Describes one photo by id, full URL, thumbnail URL and size. writeTo and readFrom exchange these
 * four fields with the f and e objects they are given, numbering them 0 to 3 in the same order in
 * both directions. display renders each field under its own name through c into the given
 * StringBuilder, and equals joins the g.a results for all four field pairs.
 */
package lanreno;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.e;
import com.qq.taf.jce.f;
import com.qq.taf.jce.g;

/**
 * 照片信息
 */
public final class stPhotoInfo extends JceStruct implements Cloneable
{
	public String className() {
		return "lanreno.stPhotoInfo";
	}

	public String fullClassName() {
		return "lanreno.stPhotoInfo";
	}

	/**
	 * Field initializers run first, so passing each default back through its setter leaves empty
	 * strings and a size of 0.
	 */
	public stPhotoInfo() {
		this.setPhoto_id(photo_id);
		this.setPhoto_url(photo_url);
		this.setThumbnail_url(thumbnail_url);
		this.setPhoto_size(photo_size);
	}

	public stPhotoInfo(
			String photo_id,
			String photo_url,
			String thumbnail_url,
			long photo_size

	) {
		this.setPhoto_id(photo_id);
		this.setPhoto_url(photo_url);
		this.setThumbnail_url(thumbnail_url);
		this.setPhoto_size(photo_size);

	}

	public String getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	public long getPhoto_size() {
		return photo_size;
	}

	public void setPhoto_size(long photo_size) {
		this.photo_size = photo_size;
	}

	/**
	 * A null argument gives false; otherwise the four g.a results are joined with &&, so
	 * evaluation stops at the first false one.
	 */
	public boolean equals(Object oThat) {
		if (null == oThat)
			return false;
		stPhotoInfo _in = (stPhotoInfo) oThat;
		return (
				g.a((Object) photo_id, (Object) _in.photo_id) && g.a((Object) photo_url, (Object) _in.photo_url) && g.a((Object) thumbnail_url, (Object) _in.thumbnail_url) && g.a(photo_size, _in.photo_size));
	}

	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public Object clone() {
		Object oo = null;
		try {
			oo = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert false;
		}
		return oo;
	}

	public void writeTo(f oos) {
		oos.c(this.photo_id, 0);
		oos.c(this.photo_url, 1);
		oos.c(this.thumbnail_url, 2);
		oos.a(this.photo_size, 3);
	}

	/**
	 * The numbers here must mirror writeTo. Each read passes true, and the size read also passes
	 * the current photo_size, which is 0 on a fresh instance.
	 */
	public void readFrom(e ois) {
		this.setPhoto_id(ois.a(0, true));
		this.setPhoto_url(ois.a(1, true));
		this.setThumbnail_url(ois.a(2, true));
		this.setPhoto_size(ois.a(this.photo_size, 3, true));

	}

	public void display(java.lang.StringBuilder sb, int level) {
		c _ds = new c(sb, level);
		_ds.a(this.photo_id, "photo_id");
		_ds.a(this.photo_url, "photo_url");
		_ds.a(this.thumbnail_url, "thumbnail_url");
		_ds.a(this.photo_size, "photo_size");

	}

	public String photo_id = "";//照片ID
	public String photo_url = "";//照片URL
	public String thumbnail_url = "";//照片的缩略图URL
	public long photo_size = 0L;//照片大小
}
