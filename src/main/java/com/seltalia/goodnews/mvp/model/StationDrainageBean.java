package com.seltalia.goodnews.mvp.model;

/** An app to download and try for coins. */
public class StationDrainageBean {
    private String carrierType;
    private String key;
    private String title;
    private int coin;
    /** Trial seconds needed after the install; 0 = none. */
    private int seconds;
    private String pkg;
    private String downloadUrl;

    public String getCarrierType() { return carrierType; }
    public String getKey() { return key; }
    public String getTitle() { return title; }
    public int getCoin() { return coin; }
    public int getSeconds() { return seconds; }
    public String getPkg() { return pkg; }
    public String getDownloadUrl() { return downloadUrl; }
}
