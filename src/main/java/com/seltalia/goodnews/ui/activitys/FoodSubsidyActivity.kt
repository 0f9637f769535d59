package com.seltalia.goodnews.ui.activitys

/** 吃饭补贴 (the "eat" promotion of the my tab). */
class FoodSubsidyActivity : SimplePageActivity("吃饭补贴")
