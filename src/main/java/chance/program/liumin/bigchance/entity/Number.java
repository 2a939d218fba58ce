/*
 * Mutable bean of a string value and an int show flag.
 */
package chance.program.liumin.bigchance.entity;

/**
 * This class shares its simple name with java.lang.Number, so code in this package that means the
 * JDK class must use the full name.
 */
public class Number {
	private int isShow;
	private String value;
	
	public int getIsShow() {
		return isShow;
	}
	public String getValue() {
		return value;
	}
	
	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}
	public void setValue(String value) {
		this.value = value;
	}

}
