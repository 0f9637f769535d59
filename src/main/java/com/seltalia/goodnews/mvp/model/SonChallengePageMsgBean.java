/*
 * The invite page's figures, parsed by InvitePresenter.loadChallengePage and shown through
 * ChallengePageView.updateInfo; the fields ending in 1 or 2 belong to the claim slot of that
 * index, which receiveAward sends.
 */
package com.seltalia.goodnews.mvp.model;

/** The invite page (invite/page): valid invites and the two claim slots. */
public class SonChallengePageMsgBean {
    private int sur;
    private String cash1;
    private String cash2;
    private int need1;
    private int need2;
    private int coin1;
    private int coin2;
    private boolean isStatus1;
    private boolean isStatus2;

    public int getSur() { return sur; }
    public String getCash1() { return cash1; }
    public String getCash2() { return cash2; }
    public int getNeed1() { return need1; }
    public int getNeed2() { return need2; }
    public int getCoin1() { return coin1; }
    public int getCoin2() { return coin2; }
    public boolean isStatus1() { return isStatus1; }
    public boolean isStatus2() { return isStatus2; }
}
