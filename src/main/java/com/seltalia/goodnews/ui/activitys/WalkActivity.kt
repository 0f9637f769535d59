package com.seltalia.goodnews.ui.activitys

/** 走路赚钱 (the "walk" promotion of the my tab). */
class WalkActivity : SimplePageActivity("走路赚钱")
