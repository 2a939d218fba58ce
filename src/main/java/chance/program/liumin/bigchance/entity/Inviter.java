/*
 * Mutable bean linking an inviter string to an invitees string, with an int id and a creation
 * Date, through bare getters and setters.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

public class Inviter {
    private Date createDate;
    private int id;
    /**
     * invitees is a single String, and this class neither splits it nor validates it.
     */
    private String invitees;
    private String inviter;

    public Date getCreateDate() {
        return this.createDate;
    }

    public int getId() {
        return this.id;
    }

    public String getInvitees() {
        return this.invitees;
    }

    public String getInviter() {
        return this.inviter;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInvitees(String invitees) {
        this.invitees = invitees;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }
}
