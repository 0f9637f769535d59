/*
 * Parsed from task/userMsg by MyPresenter.getUserTaskMsg and handed whole to
 * MyView.onUserTaskLoaded. The nested classes mirror nested JSON objects: VedioRules wraps
 * GromoreVedio, and UserMsg is the same balance type that MyInfo carries. Gson fills fields by
 * name, so each field name, spelling and capitals included, must match its JSON key.
 */
package com.seltalia.goodnews.mvp.model;

/** The hall message (task/userMsg): video rules, ad config, flags, balance, bubbles. */
public class UserTaskMsgBean {
    private VedioRules vedioRules;
    private int vedioRateInVedioAndFull;
    private int cashOutInsertScreenRate;
    private String gromoreAppid;
    private String gromoreAdcodes;
    private GromoreFlagBean gromoreFlagBean;
    private boolean isSceneFlag;
    private boolean isAllSceneFlag;
    private int showClickSeconds;
    private boolean isShowClick;
    private boolean isFullToastFlag;
    private boolean isFullToastFlagCity;
    /**
     * This is the same UserMsg type as in MyInfo, so its showCoinObj may be null as UserMsg
     * describes.
     */
    private UserMsg userMsg;
    private int canGetNewUserRewardCoin;
    private boolean isNeedSign;
    private boolean isShowHigh;
    private int redHighFlag;
    private HomeBubbleMsg homeBubbleMsg;

    public VedioRules getVedioRules() { return vedioRules; }
    public int getVedioRateInVedioAndFull() { return vedioRateInVedioAndFull; }
    public int getCashOutInsertScreenRate() { return cashOutInsertScreenRate; }
    public String getGromoreAppid() { return gromoreAppid; }
    public String getGromoreAdcodes() { return gromoreAdcodes; }
    public GromoreFlagBean getGromoreFlagBean() { return gromoreFlagBean; }
    public boolean isSceneFlag() { return isSceneFlag; }
    public boolean isAllSceneFlag() { return isAllSceneFlag; }
    public int getShowClickSeconds() { return showClickSeconds; }
    public boolean isShowClick() { return isShowClick; }
    public boolean isFullToastFlag() { return isFullToastFlag; }
    public boolean isFullToastFlagCity() { return isFullToastFlagCity; }
    public UserMsg getUserMsg() { return userMsg; }
    public int getCanGetNewUserRewardCoin() { return canGetNewUserRewardCoin; }
    public boolean isNeedSign() { return isNeedSign; }
    public boolean isShowHigh() { return isShowHigh; }
    public int getRedHighFlag() { return redHighFlag; }
    public HomeBubbleMsg getHomeBubbleMsg() { return homeBubbleMsg; }

    public static class VedioRules {
        /**
         * The all-caps name is the JSON key itself; getGROMORE_VEDIO is the only path to the
         * surplus count, and it returns null when the key is absent.
         */
        private GromoreVedio GROMORE_VEDIO;

        public GromoreVedio getGROMORE_VEDIO() { return GROMORE_VEDIO; }
    }

    public static class GromoreVedio {
        /** Reward videos left today. */
        private int surplus;

        public int getSurplus() { return surplus; }
    }

    public static class GromoreFlagBean {
        /** GroMore ads switched on. */
        private boolean isOpen;

        public boolean isOpen() { return isOpen; }
    }

    public static class HomeBubbleMsg {
        /** Seconds until a bubble can be claimed; null when that bubble is used up today. */
        private Integer surplusSeconds1;
        /**
         * Integer rather than int so that null can mean used up; callers must check for null
         * before unboxing, or they get a NullPointerException.
         */
        private Integer surplusSeconds2;

        public Integer getSurplusSeconds1() { return surplusSeconds1; }
        public Integer getSurplusSeconds2() { return surplusSeconds2; }
    }
}
