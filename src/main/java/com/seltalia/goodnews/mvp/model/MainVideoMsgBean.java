/*
 * Holds the news red-packet state: the time needed before a reward is created, the reward sizes in
 * coin, di and mini coin, and several flags, exposed through getters only.
 */
package com.seltalia.goodnews.mvp.model;

/** The news red packet (news/videoMsg). */
public class MainVideoMsgBean {
    private int createRewardNeedTime;
    private boolean isShowHigh;
    private int redHighFlag;
    private boolean isToCreateReward;
    private int rewardCoin;
    private int rewardDi;
    private boolean canRead;
    private boolean canCircle;
    private int rewardMiniCoin;

    public int getCreateRewardNeedTime() { return createRewardNeedTime; }
    public boolean isShowHigh() { return isShowHigh; }
    public int getRedHighFlag() { return redHighFlag; }
    public boolean isToCreateReward() { return isToCreateReward; }
    public int getRewardCoin() { return rewardCoin; }
    public int getRewardDi() { return rewardDi; }
    /**
     * canRead and canCircle use get-style getters, unlike the is-style getters of isShowHigh and
     * isToCreateReward.
     */
    public boolean getCanRead() { return canRead; }
    public boolean getCanCircle() { return canCircle; }
    public int getRewardMiniCoin() { return rewardMiniCoin; }
}
