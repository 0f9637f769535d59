package com.seltalia.goodnews.mvp.model;

/** The scratch card page's result {"coin":N}. */
public class TurntableBean {
    private int coin;

    public int getCoin() { return coin; }
}
