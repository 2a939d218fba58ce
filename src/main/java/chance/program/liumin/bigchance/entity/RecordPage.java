/*
 * Request data for one page of a user's records; RecordActivity fills both fields, and Gson writes
 * them as requestData.
 */
package chance.program.liumin.bigchance.entity;

/**
 * Pairs a User with paging information, and either may be null until set.
 */
public class RecordPage {
	private Page page;
	private User user;
	
	public void setPage(Page page) {
		this.page = page;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
}
