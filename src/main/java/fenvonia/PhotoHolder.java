package fenvonia;

/**
 * Mutable box for one photo; the no-arg constructor leaves it null.
 */
public final class PhotoHolder {
	public PhotoHolder() {
	}

	public PhotoHolder(stPhoto photo) {
		this.photo = photo;
	}

	public stPhoto photo;
}
