package com.seltalia.goodnews.mvp.model;

import java.util.List;

/** User info (user/info): sign days, balance, tasks to try, this week's sign grid. */
public class MyInfo {
    private Integer complete;
    private UserMsg userMsg;
    private List<StationDrainageBean> autoList;
    private Integer weekComplete;
    private List<WeekMsg> weekMsg;

    public Integer getComplete() { return complete; }
    public UserMsg getUserMsg() { return userMsg; }
    public List<StationDrainageBean> getAutoList() { return autoList; }
    public Integer getWeekComplete() { return weekComplete; }
    public List<WeekMsg> getWeekMsg() { return weekMsg; }
}
