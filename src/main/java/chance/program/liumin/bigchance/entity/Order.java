/*
 * Mutable bean of eleven private fields. It holds an int amount (spelled amout), int status and
 * type, int creator and modifier ids, a String id, batch, prize and username, and creation and
 * modification Dates. No setter checks its input, so an amount may be negative and the
 * modification Date may come before the creation Date.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

public class Order {
    private int amout;
    private String batch;
    private Date createDate;
    private int createid;
    /**
     * id is a String, and Bet refers to it through its own String ordId, not through Bet's int id.
     */
    private String id;
    private Date modefyDate;
    private int modefyid;
    /**
     * prize is a String while amout is an int, so the two cannot be compared without parsing.
     */
    private String prize;
    private int status;
    private int type;
    private String username;

    public int getAmout() {
        return this.amout;
    }

    public String getBatch() {
        return this.batch;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public int getCreateid() {
        return this.createid;
    }

    public String getId() {
        return this.id;
    }

    public Date getModefyDate() {
        return this.modefyDate;
    }

    public int getModefyid() {
        return this.modefyid;
    }

    public String getPrize() {
        return this.prize;
    }

    public int getStatus() {
        return this.status;
    }

    public int getType() {
        return this.type;
    }

    public String getUsername() {
        return this.username;
    }

    public void setAmout(int amout) {
        this.amout = amout;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setCreateid(int createid) {
        this.createid = createid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModefyDate(Date modefyDate) {
        this.modefyDate = modefyDate;
    }

    public void setModefyid(int modefyid) {
        this.modefyid = modefyid;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
