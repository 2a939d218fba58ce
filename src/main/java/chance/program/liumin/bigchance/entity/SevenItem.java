/*
 * Mutable bean of a prize URL string, three numbered symbol URL strings and an int win, each with
 * a bare getter and setter.
 */
package chance.program.liumin.bigchance.entity;

public class SevenItem {
    private String priUrl;
    private String symUrl1;
    private String symUrl2;
    private String symUrl3;
    /**
     * win is a plain int that defaults to 0, and nothing checks it against the symbol URLs.
     * Diamond has identical fields but is a separate type.
     */
    private int win;

    public String getPriUrl() {
        return this.priUrl;
    }

    public String getSymUrl1() {
        return this.symUrl1;
    }

    public String getSymUrl2() {
        return this.symUrl2;
    }

    public String getSymUrl3() {
        return this.symUrl3;
    }

    public int getWin() {
        return this.win;
    }

    public void setPriUrl(String priUrl) {
        this.priUrl = priUrl;
    }

    public void setSymUrl1(String symUrl1) {
        this.symUrl1 = symUrl1;
    }

    public void setSymUrl2(String symUrl2) {
        this.symUrl2 = symUrl2;
    }

    public void setSymUrl3(String symUrl3) {
        this.symUrl3 = symUrl3;
    }

    public void setWin(int win) {
        this.win = win;
    }
}
