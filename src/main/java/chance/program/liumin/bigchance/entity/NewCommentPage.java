/*
 * Mutable pairing of a NewComment with a Page of index and size, each null until its setter is
 * called.
 */
package chance.program.liumin.bigchance.entity;

public class NewCommentPage {
	private NewComment newComment;
	private Page page;
	public NewComment getNewComment() {
		return newComment;
	}
	public Page getPage() {
		return page;
	}
	public void setNewComment(NewComment newComment) {
		this.newComment = newComment;
	}
	public void setPage(Page page) {
		this.page = page;
	}
	
}
