/*
 * Mutable bean of ten private fields: an int amount (spelled amout), a card name, a String id, an
 * instruction, a username, int status and type, and creation, limit and modification Dates. Each
 * field has one bare getter and setter.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

public class GiftCard {
    private int amout;
    private String cardname;
    private Date createDate;
    /**
     * id is a String here, as it is in Order, while Account and Bet use int ids.
     */
    private String id;
    private String instruction;
    /**
     * Nothing here compares limitDate with the current time, so a past limitDate leaves status
     * unchanged.
     */
    private Date limitDate;
    private Date modefyDate;
    private int status;
    private int type;
    private String username;
    
    public int getAmout() {
		return amout;
	}
	public String getCardname() {
		return cardname;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public String getId() {
		return id;
	}
	public String getInstruction() {
		return instruction;
	}
	public Date getLimitDate() {
		return limitDate;
	}
	public Date getModefyDate() {
		return modefyDate;
	}
	public int getStatus() {
		return status;
	}
	public int getType() {
		return type;
	}
	public String getUsername() {
		return username;
	}
	public void setAmout(int amout) {
		this.amout = amout;
	}
	public void setCardname(String cardname) {
		this.cardname = cardname;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	public void setLimitDate(Date limitDate) {
		this.limitDate = limitDate;
	}
	public void setModefyDate(Date modefyDate) {
		this.modefyDate = modefyDate;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUsername(String username) {
		this.username = username;
	}

}
