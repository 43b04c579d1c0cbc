package main.com.jiutong.order_lib.adapter.bean;

/** Asks the order list tab tabNum (0 all .. 4) to reload. */
public class RefreshTab {
    public int tabNum;

    public RefreshTab(int tabNum) {
        this.tabNum = tabNum;
    }
}
