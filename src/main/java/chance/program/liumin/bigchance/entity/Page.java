/*
 * Mutable pair of ints, a current index and a page size. Both are 0 until set, and neither is ever
 * checked for negative values.
 */
package chance.program.liumin.bigchance.entity;

public class Page {
    private int currentIndex;
    private int pageSize;

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
