package com.seltalia.goodnews.ui.activitys

/** 设置 (the my tab). */
class SettingsActivity : SimplePageActivity("设置")
