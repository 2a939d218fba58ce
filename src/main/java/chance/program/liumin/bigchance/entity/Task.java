/*
 * A task with progress figures and a reward; every field is an int defaulting to 0, so an unset
 * status reads 0, which is none of the listed states.
 */
package chance.program.liumin.bigchance.entity;

/**
 * Mutable bean. status 1 is in progress, 2 claimable, 3 claimed.
 */
public class Task {
	private int amount;
	private int distance;
	private int id;
	private int reward;
	private int status;
	
	/**
	 * amount, distance and reward are stored as given, with no relation kept between them.
	 */
	public int getAmount() {
		return amount;
	}
	public int getDistance() {
		return distance;
	}
	public int getId() {
		return id;
	}
	public int getReward() {
		return reward;
	}
	public int getStatus() {
		return status;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setReward(int reward) {
		this.reward = reward;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
