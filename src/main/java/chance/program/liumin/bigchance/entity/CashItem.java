/*
 * Mutable bean of four fields: int isWin, number and type, and a prize URL string, each with a
 * bare getter and setter.
 */
package chance.program.liumin.bigchance.entity;

public class CashItem {
	/**
	 * isWin is an int and not a boolean, so any value can be stored here, not only 0 or 1.
	 */
	private int isWin;
	private int number;
	private String prizeUrl;
	private int type;
	
	public int getIsWin() {
		return isWin;
	}
	public int getNumber() {
		return number;
	}
	public String getPrizeUrl() {
		return prizeUrl;
	}
	public int getType() {
		return type;
	}
	
	public void setIsWin(int isWin) {
		this.isWin = isWin;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setPrizeUrl(String prizeUrl) {
		this.prizeUrl = prizeUrl;
	}
	public void setType(int type) {
		this.type = type;
	}


}
