/*
 * Wraps any payload as requestData so every request shares one body shape; RecordActivity uses it
 * with a RecordPage.
 */
package chance.program.liumin.bigchance.entity;

/**
 * Generic holder of the request payload. requestData stays null until set, so an unset body
 * is sent as an empty object.
 */
public class RequestBody<T> {
	private T requestData;
	
	public void setRequestData(T requestData) {
		this.requestData = requestData;
	}
	
}
