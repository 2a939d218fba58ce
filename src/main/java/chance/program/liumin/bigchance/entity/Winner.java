/*
 * Details about a winner: address, phone, ID card, order id, remark, sex, age and username, each
 * stored by a setter with no getter, so nothing here reads them back.
 */
package chance.program.liumin.bigchance.entity;

/**
 * Mutable bean with no checks. age is an int, so it is always sent.
 */
public class Winner {
	private String address;
	private int age;
	private String idcard;
	private String orderid;
	private String phone;
	private String remark;
	private String sex;
	private String username;
	
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
