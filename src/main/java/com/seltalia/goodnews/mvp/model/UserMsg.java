package com.seltalia.goodnews.mvp.model;

/** The user's balance: coins, their value in yuan ("cash") and coupons ("diamonds"). */
public class UserMsg {
    private int coin;
    private String cash;
    private int diamonds;
    /** The newcomer gift offered to a guest, null otherwise. */
    private ShowCoinObj showCoinObj;

    public int getCoin() { return coin; }
    public String getCash() { return cash; }
    public int getDiamonds() { return diamonds; }
    public ShowCoinObj getShowCoinObj() { return showCoinObj; }

    public static class ShowCoinObj {
        private int coin;
        private int di;

        public int getCoin() { return coin; }
        public int getDi() { return di; }
    }
}
