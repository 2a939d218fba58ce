/*
 * Write-only holder: content, title and username are stored by setters and have no getters in this
 * class.
 */
package chance.program.liumin.bigchance.entity;

/**
 * A message to customer service. Every field is null until set.
 */
public class Custom {
	private String content;
	private String title;
	private String username;
	
	public void setContent(String content) {
		this.content = content;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
