package com.seltalia.goodnews.mvp.model;

/** Today's running reading task (news/runningMsg): read max articles for coin and di. */
public class HomeRuningMsgBean {
    private boolean isShow;
    private String title;
    private int coin;
    private int di;
    private int complete;
    private int max;

    public boolean isShow() { return isShow; }
    public String getTitle() { return title; }
    public int getCoin() { return coin; }
    public int getDi() { return di; }
    public int getComplete() { return complete; }
    public int getMax() { return max; }
}
