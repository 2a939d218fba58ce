/*
 * Describes one shop item with an int id, price and status and a string name, instruction and
 * image URL.
 */
package chance.program.liumin.bigchance.entity;

/**
 * Mutable bean. id, price and status are ints defaulting to 0.
 */
public class Goods {
	private int id;
	private String imageUrl;
	private String instruction;
	private String name;
	private int price;
	/**
	 * status can be set but has no getter in this class.
	 */
	private int status;
	
	public int getId() {
		return id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getInstruction() {
		return instruction;
	}
	public String getName() {
		return name;
	}
	/**
	 * A plain int with no unit or range check; a negative value is returned as it was set.
	 */
	public int getPrice() {
		return price;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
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
