/*
 * Mutable holder pairing one Order with a List of Bet. setBetList keeps the caller's list
 * reference, so later changes to that list show through getBetList.
 */
package chance.program.liumin.bigchance.entity;

import java.util.List;

public class FruitOrder {
	private List<Bet> betList;
	private Order order;

	public List<Bet> getBetList() {
		return betList;
	}

	public Order getOrder() {
		return order;
	}

	public void setBetList(List<Bet> betList) {
		this.betList = betList;
	}

	public void setOrder(Order order) {
		this.order = order;
	}
}
