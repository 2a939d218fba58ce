/*
 * Mutable bean of eight private fields: an int cash amount, an int status, a username string, an
 * int id, and a creation Date and a modification Date, each with its own int id. Every field is
 * read by one getter and written by one setter, and neither does any checking or derives any
 * value.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

public class Account {
	private int cash;
	/**
	 * getCreateDate returns this Date object itself, so a caller that changes it also changes the
	 * stored account.
	 */
	private Date createDate;
	private int createid;
	private int id;
	private Date modefyDate;
	private int modefyid;
	private int status;
	private String username;
	
	public int getCash() {
		return cash;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public int getCreateid() {
		return createid;
	}
	public int getId() {
		return id;
	}
	public Date getModefyDate() {
		return modefyDate;
	}
	public int getModefyid() {
		return modefyid;
	}
	public int getStatus() {
		return status;
	}
	public String getUsername() {
		return username;
	}
	
	public void setCash(int cash) {
		this.cash = cash;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public void setCreateid(int createid) {
		this.createid = createid;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setModefyDate(Date modefyDate) {
		this.modefyDate = modefyDate;
	}
	public void setModefyid(int modefyid) {
		this.modefyid = modefyid;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	
}
