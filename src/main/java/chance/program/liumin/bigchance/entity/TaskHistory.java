/*
 * Plain data holder for one task record: ids, reward, amount, owner username and two dates. Each
 * field is a private property with a getter and setter that apply no checks, so values pass
 * through unchanged.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

public class TaskHistory {
    private int id;
    private int taskId;
    /**
     * taskDate is kept as free text while createDate is a Date. Nothing here converts between them
     * or checks the text's format.
     */
    private String taskDate;
    private int taskReward;
    private String username;
    private int taskAmount;
    private Date createDate;

    public Date getCreateDate() {
        return createDate;
    }

    public int getId() {
        return id;
    }

    public int getTaskAmount() {
        return taskAmount;
    }

    public String getTaskDate() {
        return taskDate;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getTaskReward() {
        return taskReward;
    }

    public String getUsername() {
        return username;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTaskAmount(int taskAmount) {
        this.taskAmount = taskAmount;
    }

    public void setTaskDate(String taskDate) {
        this.taskDate = taskDate;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTaskReward(int taskReward) {
        this.taskReward = taskReward;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
