/*
 * Generic serializable result holder made of a string result code, a string message and a payload
 * of type T.
 */
package chance.program.liumin.bigchance.entity;

import java.io.Serializable;

public class HttpResponseBody<T> implements Serializable {
	private String resultCode;
	/**
	 * Serializing the body succeeds only if the T stored here is itself serializable, because the
	 * type parameter has no bound that requires it.
	 */
	private T resultData;
	private String resultMessage;
	
	public String getResultCode() {
		return resultCode;
	}
	public T getResultData() {
		return resultData;
	}
	public String getResultMessage() {
		return resultMessage;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public void setResultData(T resultData) {
		this.resultData = resultData;
	}
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
	
}
