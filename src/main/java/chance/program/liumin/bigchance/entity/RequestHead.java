/*
 * Mutable bean of four strings (date, device number, lag and token), held as the head of an
 * HttpRequest. None of them is parsed or checked here, so the date stays text.
 */
package chance.program.liumin.bigchance.entity;

public class RequestHead {
	private String date;
	private String deviceNum;
	private String lag;
	private String token;
	
	public String getDate() {
		return date;
	}
	public String getDeviceNum() {
		return deviceNum;
	}
	public String getLag() {
		return lag;
	}
	public String getToken() {
		return token;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDeviceNum(String deviceNum) {
		this.deviceNum = deviceNum;
	}
	public void setLag(String lag) {
		this.lag = lag;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
}
