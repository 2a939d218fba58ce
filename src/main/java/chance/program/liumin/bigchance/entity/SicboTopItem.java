/*
 * Mutable bean of three int image ids, an int number, an instruction string and a boolean win
 * flag, each with a bare getter and setter.
 */
package chance.program.liumin.bigchance.entity;

public class SicboTopItem {
	private int img1Id;
	private int img2Id;
	private int img3Id;
	private String instruction;
	/**
	 * The field is named isWin, but its accessors are isWin() and setWin, so bean tools see a
	 * property named win.
	 */
	private boolean isWin;
	private int number;
	
	public int getImg1Id() {
		return img1Id;
	}
	public int getImg2Id() {
		return img2Id;
	}
	public int getImg3Id() {
		return img3Id;
	}
	public String getInstruction() {
		return instruction;
	}
	public int getNumber() {
		return number;
	}
	public boolean isWin() {
		return isWin;
	}
	public void setImg1Id(int img1Id) {
		this.img1Id = img1Id;
	}
	public void setImg2Id(int img2Id) {
		this.img2Id = img2Id;
	}
	public void setImg3Id(int img3Id) {
		this.img3Id = img3Id;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setWin(boolean isWin) {
		this.isWin = isWin;
	}

}
