/*
 * Account data sent in requests: the two-argument constructor fills username and password, and the
 * empty one leaves the strings null and the ints 0 for the setters.
 */
package chance.program.liumin.bigchance.entity;

/**
 * Mutable bean sent as request data. age and modefyid are ints, so they are always sent,
 * as 0 when unset.
 */
public class User {
	private int age;
	private String inviter;
	private int modefyid;
	private String nickname;
	private String password;
	private String sex;
	/**
	 * RecordActivity fills only this field on a fresh User, so the other strings are null in its
	 * request.
	 */
	private String username;
	
	public User() {
	}
	public User(String username, String password) {
		this.username = username;
		this.password = password;
	}
	/**
	 * Only username and password can be read back; the other fields have setters only.
	 */
	public String getPassword() {
		return password;
	}
	public String getUsername() {
		return username;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public void setInviter(String inviter) {
		this.inviter = inviter;
	}
	public void setModefyid(int modefyid) {
		this.modefyid = modefyid;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
