/*
 * One draw record as RecordActivity builds it from the server's record list before handing the
 * list to RecordAdapter. It holds the id as a string and the time as a Date.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

/**
 * Mutable bean. The server sends amount under the key "amout"; createDate is null until set.
 */
public class Record {
	private int amount;
	private String batch;
	private String code;
	private Date createDate;
	/**
	 * Kept as the string the server sends; RecordActivity does not parse it.
	 */
	private String id;
	/**
	 * RecordActivity stores a full address here by prefixing GlobalName.imgUrl to the server's
	 * path.
	 */
	private String imgUrl;
	private String name;
	/**
	 * pool and price have setters only, and RecordActivity sets neither, so in its records they
	 * stay 0.
	 */
	private int pool;
	private int price;
	private String prize;
	private int status;
	/**
	 * Has a getter, but RecordActivity never sets it, so its records read 0.
	 */
	private int type;
	
	public int getAmount() {
		return amount;
	}
	public String getBatch() {
		return batch;
	}
	public String getCode() {
		return code;
	}
	/**
	 * Returns the stored Date itself, not a copy.
	 */
	public Date getCreateDate() {
		return createDate;
	}
	public String getId() {
		return id;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getName() {
		return name;
	}
	public String getPrize() {
		return prize;
	}
	public int getStatus() {
		return status;
	}
	public int getType() {
		return type;
	}
	public void setAmount(int amount) {
		this.amount = amount;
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
	public void setId(String id) {
		this.id = id;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPool(int pool) {
		this.pool = pool;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public void setPrize(String prize) {
		this.prize = prize;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
