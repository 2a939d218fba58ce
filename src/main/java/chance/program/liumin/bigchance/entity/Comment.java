/*
 * Holds one comment: text, url, username and createDate can be read back, while batch and code
 * have setters only and are written but never read here.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

/**
 * Mutable bean. createDate is null until set.
 */
public class Comment {
	private String batch;
	private String code;
	private Date createDate;
	private String text;
	private String url;
	private String username;
	
	/**
	 * Returns the stored Date itself, so a caller that changes it changes this comment.
	 */
	public Date getCreateDate() {
		return createDate;
	}
	public String getText() {
		return text;
	}
	public String getUrl() {
		return url;
	}
	public String getUsername() {
		return username;
	}
	public void setBatch(String batch) {
		this.batch = batch;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
