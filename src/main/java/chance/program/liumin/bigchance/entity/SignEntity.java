/*
 * Mutable pair of ints, a day of month and a day type. There is no range check, so values such as
 * 0 or 32 are accepted.
 */
package chance.program.liumin.bigchance.entity;

public class SignEntity {
	private int dayOfMonth;
	private int dayType;
	public int getDayOfMonth() {
		return dayOfMonth;
	}
	public int getDayType() {
		return dayType;
	}
	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}
	public void setDayType(int dayType) {
		this.dayType = dayType;
	}
	
}
