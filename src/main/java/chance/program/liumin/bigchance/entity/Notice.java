/*
 * A notice with title, content, sender and date; fromUser is set but has no getter, while the
 * other three are read back.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

/**
 * Mutable bean. createDate is null until set.
 */
public class Notice {
	private String content;
	/**
	 * getCreateDate returns this same Date object.
	 */
	private Date createDate;
	private String fromUser;
	private String title;
	
	public String getContent() {
		return content;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public String getTitle() {
		return title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
