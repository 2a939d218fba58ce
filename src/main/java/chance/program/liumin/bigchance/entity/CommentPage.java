/*
 * Request payload pairing a Game and a Page; it has setters only, so nothing here reads the fields
 * back.
 */
package chance.program.liumin.bigchance.entity;

/**
 * Pairs a Game with paging information, and either may be null until set.
 */
public class CommentPage {
	private Game game;
	private Page page;
	
	public void setGame(Game game) {
		this.game = game;
	}
	public void setPage(Page page) {
		this.page = page;
	}
	
}
