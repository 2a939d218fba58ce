/*
 * A report with author, title, content, image, date and counters. It is Serializable so it can be
 * put in an Intent extra, and every field is a String, int or Date, all of which serialize.
 */
package chance.program.liumin.bigchance.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Mutable bean passed in an Intent. type 1 marks an original report.
 */
public class Report implements Serializable {
	private String author;
	private String content;
	/**
	 * A receiver gets a deserialized copy, so changing its Date does not affect the sender's
	 * report.
	 */
	private Date createDate;
	private int id;
	private String imageUrl;
	/**
	 * like has a setter but no getter, so of the two counters only views can be read back.
	 */
	private int like;
	private String title;
	/**
	 * Values other than 1 are stored unchecked and read as not original.
	 */
	private int type;
	private int views;
	
	public String getAuthor() {
		return author;
	}
	public String getContent() {
		return content;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public int getId() {
		return id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getTitle() {
		return title;
	}
	public int getType() {
		return type;
	}
	public int getViews() {
		return views;
	}
	public void setAuthor(String author) {
		this.author = author;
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
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setLike(int like) {
		this.like = like;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setViews(int views) {
		this.views = views;
	}
	
}
