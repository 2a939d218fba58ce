/*
 * A present that can travel in a Bundle through Java serialization, so every field must stay
 * Serializable; the String and int fields here already are.
 */
package chance.program.liumin.bigchance.entity;

import java.io.Serializable;

/**
 * Mutable bean passed in a Bundle. The spelling "amout" is the server's.
 */
public class Present implements Serializable {
	/**
	 * amout and status have setters only, so they are written but never read in this class.
	 */
	private int amout;
	private int id;
	private String img;
	private String instruction;
	private int level;
	private String name;
	private int price;
	/**
	 * No serialVersionUID is declared, so the JVM derives one from the class shape; once fields
	 * change, data serialized with the earlier shape cannot be read back.
	 */
	private int status;
	
	public int getId() {
		return id;
	}
	public String getImg() {
		return img;
	}
	public String getInstruction() {
		return instruction;
	}
	public int getLevel() {
		return level;
	}
	public String getName() {
		return name;
	}
	public int getPrice() {
		return price;
	}
	public void setAmout(int amout) {
		this.amout = amout;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
