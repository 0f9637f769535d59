package com.seltalia.goodnews.ui.activitys

/** 喝水打卡 (the "water" promotion of the my tab). */
class WaterActivity : SimplePageActivity("喝水打卡")
