/*
 * Mutable bean of eleven private fields. Seven are strings: level, symbol, game batch, game name,
 * order id, remark and username. Three are ints: id, odds and prize. The last is a creation Date.
 * The accessors only read and write these fields.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

public class Bet {
	private String betLevel;
	/**
	 * betOdds and betPrize are independent ints, and no accessor derives one from the other.
	 */
	private int betOdds;
	private int betPrize;
	private String betSymbol;
	private Date createDate;
	private String gameBatch;
	private String gameName;
	private int id;
	/**
	 * ordId is a String, which matches the String id of Order, while this bean's own id is an int.
	 */
	private String ordId;
	private String remark;
	private String username;
	
	public String getBetLevel() {
		return betLevel;
	}
	public int getBetOdds() {
		return betOdds;
	}
	public int getBetPrize() {
		return betPrize;
	}
	public String getBetSymbol() {
		return betSymbol;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public String getGameBatch() {
		return gameBatch;
	}
	public String getGameName() {
		return gameName;
	}
	public int getId() {
		return id;
	}
	public String getOrdId() {
		return ordId;
	}
	public String getRemark() {
		return remark;
	}
	public String getUsername() {
		return username;
	}
	
	public void setBetLevel(String betLevel) {
		this.betLevel = betLevel;
	}
	public void setBetOdds(int betOdds) {
		this.betOdds = betOdds;
	}
	public void setBetPrize(int betPrize) {
		this.betPrize = betPrize;
	}
	public void setBetSymbol(String betSymbol) {
		this.betSymbol = betSymbol;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public void setGameBatch(String gameBatch) {
		this.gameBatch = gameBatch;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setOrdId(String ordId) {
		this.ordId = ordId;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	
}
