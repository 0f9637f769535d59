/*
 * Balance and reward figures the server returns after an award; all seven fields are private with
 * getters only, so app code reads them and never changes them.
 */
package com.seltalia.goodnews.mvp.model;

/** Balance after an award (award/request, award/coinMsg) and the double-reward offer. */
public class CoinMsgBean {
    /**
     * Until set, the int fields read 0 and the boolean fields false, which are Java's field
     * defaults.
     */
    private int coin;
    private int gromoreCoin;
    private int gromoreDi;
    private boolean isRiskinfoRate;
    private int seconds;
    private boolean isShowHigh;
    private int highCoin;

    public int getCoin() { return coin; }
    public int getGromoreCoin() { return gromoreCoin; }
    public int getGromoreDi() { return gromoreDi; }
    public boolean isRiskinfoRate() { return isRiskinfoRate; }
    public int getSeconds() { return seconds; }
    public boolean isShowHigh() { return isShowHigh; }
    public int getHighCoin() { return highCoin; }
}
