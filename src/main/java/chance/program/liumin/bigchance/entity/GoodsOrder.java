/*
 * Write-only order line: each setter stores its value unchanged, and nothing here derives amout
 * from price and quantity.
 */
package chance.program.liumin.bigchance.entity;

/**
 * Mutable bean with no checks. The spelling "amout" is the server's.
 */
public class GoodsOrder {
	private int amout;
	private int goodsId;
	private String goodsName;
	private int price;
	private int quantity;
	/**
	 * The ordering account's username, stored as given.
	 */
	private String username;
	
	public void setAmout(int amout) {
		this.amout = amout;
	}
	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
