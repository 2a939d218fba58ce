/*
 * A withdrawal of a present: it holds the present's id, name, image and price alongside the
 * winner's name, email and country, the account username, a status and a date. Only the present's
 * image, name and price, the status and the date have getters; the rest are written only.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

/**
 * Mutable bean. status 0 is cancelled, 1 processing, 2 finished.
 */
public class Withdraw {
	private String country;
	private Date createDate;
	private String email;
	private int presentId;
	private String presentImg;
	private String presentName;
	private int presentPrice;
	/**
	 * Stored unchecked; an unset status is 0 and so reads as cancelled under the mapping above.
	 */
	private int status;
	private String username;
	private String winner;
	
	/**
	 * Returns the stored Date itself, not a copy.
	 */
	public Date getCreateDate() {
		return createDate;
	}
	public String getPresentImg() {
		return presentImg;
	}
	public String getPresentName() {
		return presentName;
	}
	public int getPresentPrice() {
		return presentPrice;
	}
	public int getStatus() {
		return status;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setPresentId(int presentId) {
		this.presentId = presentId;
	}
	public void setPresentImg(String presentImg) {
		this.presentImg = presentImg;
	}
	public void setPresentName(String presentName) {
		this.presentName = presentName;
	}
	public void setPresentPrice(int presentPrice) {
		this.presentPrice = presentPrice;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setWinner(String winner) {
		this.winner = winner;
	}
	
}
