/*
 * Mutable bean with snake_case fields: a creation Date, int id and status, and string instruction
 * and pay_way, each with a bare getter and setter.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

public class RechargeWay {
	/**
	 * getCreate_date returns this Date object itself, so changing it also changes the stored
	 * record.
	 */
	private Date create_date;
	private int id;
	private String instruction;
	private String pay_way;
	private int status;
	
	public Date getCreate_date() {
		return create_date;
	}
	public int getId() {
		return id;
	}
	public String getInstruction() {
		return instruction;
	}
	public String getPay_way() {
		return pay_way;
	}
	public int getStatus() {
		return status;
	}
	public void setCreate_date(Date create_date) {
		this.create_date = create_date;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	public void setPay_way(String pay_way) {
		this.pay_way = pay_way;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
