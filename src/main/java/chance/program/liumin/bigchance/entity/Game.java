/*
 * Mutable bean of nineteen private fields, each read by one getter (isLock for the boolean) and
 * written by one setter with no checks. pool, inPool and leftPool are independent ints, and
 * nothing keeps startDate before endDate. status is a String here, while other beans in this
 * package hold status as an int.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

public class Game {
	private String batch;
	private String code;
	private String country;

	private Date endDate;
	private String imgUrl;
	/**
	 * These three counters are set separately. For example, setting pool to 100 and inPool to 30
	 * leaves leftPool at its last value, which is 0 by default.
	 */
	private int inPool;
	private String instruction;
	private int leftPool;
	/**
	 * lock is a primitive boolean, so it reads false until setLock(true) is called. Its getter is
	 * isLock, not getLock.
	 */
	private boolean lock;
	private String name;
	private int pool;
	private int price;
	private String prize;
	private String prizeNum;
	private Date startDate;
	private String status;
	private int term;
	private int type;
	/**
	 * getWinners returns this array itself and setWinners stores the array it is given. Writing
	 * into either array therefore changes the game's winners.
	 */
	private String[] winners;

	public String getBatch() {
		return batch;
	}

	public String getCode() {
		return code;
	}

	public String getCountry() {
		return country;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getInPool() {
		return inPool;
	}

	public String getInstruction() {
		return instruction;
	}

	public int getLeftPool() {
		return leftPool;
	}

	public String getName() {
		return name;
	}

	public int getPool() {
		return pool;
	}

	public int getPrice() {
		return price;
	}

	public String getPrize() {
		return prize;
	}

	public String getPrizeNum() {
		return prizeNum;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getStatus() {
		return status;
	}

	public int getTerm() {
		return term;
	}

	public int getType() {
		return type;
	}

	public String[] getWinners() {
		return winners;
	}

	public boolean isLock() {
		return lock;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setInPool(int inPool) {
		this.inPool = inPool;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public void setLeftPool(int leftPool) {
		this.leftPool = leftPool;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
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

	public void setPrizeNum(String prizeNum) {
		this.prizeNum = prizeNum;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWinners(String[] winners) {
		this.winners = winners;
	}
}
