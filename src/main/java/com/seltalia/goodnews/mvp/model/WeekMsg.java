package com.seltalia.goodnews.mvp.model;

/** One day of the week's sign grid. */
public class WeekMsg {
    private String day;
    /** 0 = coins, 1 = coupons. */
    private int type;
    private int count;

    public String getDay() { return day; }
    public int getType() { return type; }
    public int getCount() { return count; }
}
