/*
 * Plain holder of one message string, with a getter, a setter and no checks.
 */
package chance.program.liumin.bigchance.entity;

/**
 * A single tip message, null until set.
 */
public class Tips {
	private String message;
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
}
