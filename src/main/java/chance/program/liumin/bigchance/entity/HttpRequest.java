/*
 * Mutable wrapper holding one RequestHead and one RequestBody, both null until set. Unlike
 * HttpResponse, it does not implement Serializable.
 */
package chance.program.liumin.bigchance.entity;

public class HttpRequest {
	private RequestBody requestBody;
	private RequestHead requestHead;
	
	public RequestBody getRequestBody() {
		return requestBody;
	}
	public RequestHead getRequestHead() {
		return requestHead;
	}
	public void setRequestBody(RequestBody requestBody) {
		this.requestBody = requestBody;
	}
	public void setRequestHead(RequestHead requestHead) {
		this.requestHead = requestHead;
	}
	
}
