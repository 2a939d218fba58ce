/*
 * Write-only pair of a reason text and the username it belongs to; neither field has a getter.
 */
package chance.program.liumin.bigchance.entity;

/**
 * Mutable bean with no checks.
 */
public class Reason {
	private String reason;
	private String username;
	
	public void setReason(String reason) {
		this.reason = reason;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
