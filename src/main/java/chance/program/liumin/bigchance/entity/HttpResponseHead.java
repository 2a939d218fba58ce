/*
 * Serializable pair of strings, a date and a token. The date is kept as text and is never parsed
 * into a Date.
 */
package chance.program.liumin.bigchance.entity;

import java.io.Serializable;

public class HttpResponseHead implements Serializable {
	private String date;
	private String token;
	
	public String getDate() {
		return date;
	}
	public String getToken() {
		return token;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
}
