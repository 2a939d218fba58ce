package chance.program.liumin.bigchance.entity;

import java.util.Date;
import java.util.List;

/**
 * Mutable bean. replyList and createDate are null until set.
 */
public class NewComment {
	/**
	 * Holds one comment with its replies: content, author name, url, id, date and replies are read
	 * back through getters, while reportId is set but never read in this class.
	 */
	private String content;
	private Date createDate;
	private int id;
	/**
	 * getReplyList returns this same list, so a caller that adds to it changes the comment; it is
	 * null until setReplyList, so check before iterating.
	 */
	private List<Reply> replyList;
	private int reportId;
	private String url;
	private String username;
	
	public String getContent() {
		return content;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public int getId() {
		return id;
	}
	public List<Reply> getReplyList() {
		return replyList;
	}
	public String getUrl() {
		return url;
	}
	public String getUsername() {
		return username;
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
	public void setReplyList(List<Reply> replyList) {
		this.replyList = replyList;
	}
	public void setReportId(int reportId) {
		this.reportId = reportId;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
