/*
 * Mutable box for one stComment reference; the no-argument constructor leaves it null.
 */
package fenvonia;

public final class CommentHolder {
	public CommentHolder() {

	}

	public CommentHolder(stComment comment) {
		this.comment = comment;
	}

	public stComment comment;
}
