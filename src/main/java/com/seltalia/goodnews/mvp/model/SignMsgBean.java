/*
 * Carries the sign page: today's reward, the button text and state, the sign counts, the cash
 * units reached by consecutive days and this week's grid. Its list items fit SignListAdapter
 * (ListDTO) and its weekMsg items fit SignAdapter (WeekMsg), which also takes weekComplete.
 */
package com.seltalia.goodnews.mvp.model;

import java.util.List;

/** The sign page (sign/msg). */
public class SignMsgBean {
    private TodayMsg todayMsg;
    private String buttonText;
    private int complete;
    /**
     * The JSON key must match this field name exactly, spelling included, because Gson in
     * Resp.bean maps keys to field names; renaming it would leave the flag false.
     */
    private boolean isButttonStatus;
    private List<ListDTO> list;
    private List<WeekMsg> weekMsg;
    private int weekComplete;

    public TodayMsg getTodayMsg() { return todayMsg; }
    public String getButtonText() { return buttonText; }
    public int getComplete() { return complete; }
    public boolean isButttonStatus() { return isButttonStatus; }
    public List<ListDTO> getList() { return list; }
    public List<WeekMsg> getWeekMsg() { return weekMsg; }
    public int getWeekComplete() { return weekComplete; }

    /** A cash unit paid out after {@code days} consecutive sign-ins. */
    public static class ListDTO {
        private String unitId;
        private int days;
        private double cash;
        private boolean isStatus;

        public String getUnitId() { return unitId; }
        public int getDays() { return days; }
        public double getCash() { return cash; }
        public boolean isStatus() { return isStatus; }
    }

    /** Today's sign reward: type 0 = coins, otherwise coupons. */
    public static class TodayMsg {
        private int type;
        private int count;

        public int getType() { return type; }
        public int getCount() { return count; }
    }
}
