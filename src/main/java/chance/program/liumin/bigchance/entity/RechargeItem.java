/*
 * Mutable bean whose snake_case fields and accessors, such as getApp_name and setRecharge_price,
 * give property names with underscores. It holds string app name, key, code and money, int id,
 * free and price, a boolean check and a creation Date.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

public class RechargeItem {
	private String app_name;
	private String base_key;
	/**
	 * The getter is isCheck, and the value stays false until setCheck(true) is called.
	 */
	private boolean check;
	private Date create_date;
	private int free;
	private int id;
	private String recharge_code;
	/**
	 * recharge_money is a String while recharge_price is an int, and nothing here keeps the two
	 * consistent.
	 */
	private String recharge_money;
	private int recharge_price;
	
	public String getApp_name() {
		return app_name;
	}
	public String getBase_key() {
		return base_key;
	}
	public Date getCreate_date() {
		return create_date;
	}
	public int getFree() {
		return free;
	}
	public int getId() {
		return id;
	}
	public String getRecharge_code() {
		return recharge_code;
	}
	public String getRecharge_money() {
		return recharge_money;
	}
	public int getRecharge_price() {
		return recharge_price;
	}
	public boolean isCheck() {
		return check;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public void setBase_key(String base_key) {
		this.base_key = base_key;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public void setCreate_date(Date create_date) {
		this.create_date = create_date;
	}
	public void setFree(int free) {
		this.free = free;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setRecharge_code(String recharge_code) {
		this.recharge_code = recharge_code;
	}
	public void setRecharge_money(String recharge_money) {
		this.recharge_money = recharge_money;
	}
	public void setRecharge_price(int recharge_price) {
		this.recharge_price = recharge_price;
	}
}
