/*
 * Mutable bean of nine private fields: string batch, level, prize and instruction, int id, num and
 * win, and a creation Date and a modification Date. Each getter returns its field and each setter
 * overwrites it without checks.
 */
package chance.program.liumin.bigchance.entity;

import java.util.Date;

public class AwardLevel {
    private String batch;
    private Date createDate;
    private int id;
    private String instruction;
    private String level;
    private Date modefyDate;
    /**
     * num and win are separate ints set one at a time. Nothing here keeps win at or below num, or
     * keeps either one above zero.
     */
    private int num;
    private String prize;
    private int win;

    public String getBatch() {
        return this.batch;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public int getId() {
        return this.id;
    }

    public String getInstruction() {
        return this.instruction;
    }

    public String getLevel() {
        return this.level;
    }

    /**
     * getModefyDate returns the stored Date itself and not a copy, so changing that object alters
     * this record.
     */
    public Date getModefyDate() {
        return this.modefyDate;
    }

    public int getNum() {
        return this.num;
    }

    public String getPrize() {
        return this.prize;
    }

    public int getWin() {
        return this.win;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setModefyDate(Date modefyDate) {
        this.modefyDate = modefyDate;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public void setWin(int win) {
        this.win = win;
    }
}
