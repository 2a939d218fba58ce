/*
 * Same shape as FruitOrder, one Order plus a List of Bet, but a distinct type. setBetList keeps
 * the caller's list reference.
 */
package chance.program.liumin.bigchance.entity;

import java.util.List;

public class SicboOrder {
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
