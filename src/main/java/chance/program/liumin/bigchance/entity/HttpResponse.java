/*
 * Serializable wrapper of a head and a body. The fields are named requestHead and requestBody, but
 * the accessors are getHead, getBody, setHead and setBody, so the bean properties are head and
 * body.
 */
package chance.program.liumin.bigchance.entity;

import java.io.Serializable;

public class HttpResponse implements Serializable {
	/**
	 * The field uses the raw HttpResponseBody type, so getBody().getResultData() yields Object,
	 * which callers must cast.
	 */
	private HttpResponseBody requestBody;
	private HttpResponseHead requestHead;
	
	public HttpResponseBody getBody() {
		return requestBody;
	}
	public HttpResponseHead getHead() {
		return requestHead;
	}
	public void setBody(HttpResponseBody requestBody) {
		this.requestBody = requestBody;
	}
	public void setHead(HttpResponseHead requestHead) {
		this.requestHead = requestHead;
	}
	
}
