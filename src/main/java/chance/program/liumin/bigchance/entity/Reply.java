/*
 * Holds one reply: content, username and commentUserName can be read back, while commentId, id,
 * type and createDate have setters only.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

/**
 * Mutable bean. type 0 replies to a comment, 1 to a reply.
 */
public class Reply {
	private int commentId;
	private String commentUserName;
	private String content;
	private Date createDate;
	private int id;
	/**
	 * Only 0 and 1 are described; any other value is stored without a check.
	 */
	private int type;
	private String username;
	
	public String getCommentUserName() {
		return commentUserName;
	}
	public String getContent() {
		return content;
	}
	public String getUsername() {
		return username;
	}
	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}
	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
