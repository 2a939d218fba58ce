/*
 * Mutable bean pairing an int image id and a string value with a Boolean show flag.
 */
package chance.program.liumin.bigchance.entity;

public class Ball {
	private int imageId;
	/**
	 * This is a boxed Boolean, so getShow returns null until setShow is called.
	 */
	private Boolean isShow;
	private String value;
	public int getImageId() {
		return imageId;
	}
	public Boolean getShow() {
		return isShow;
	}
	public String getValue() {
		return value;
	}
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	public void setShow(Boolean isShow) {
		this.isShow = isShow;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
