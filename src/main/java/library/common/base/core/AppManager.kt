package library.common.base.core

import android.app.Activity

/**
 * The stack of live activities, oldest first. WenshuApplication adds each activity on create and
 * removes it on destroy.
 */
class AppManager private constructor() {

    private val activities = ArrayList<Activity>()

    companion object {
        private val manager = AppManager()

        fun getAppManager(): AppManager = manager

        /** A copy of the stack, oldest first. */
        fun activityList(): List<Activity> = ArrayList(manager.activities)
    }

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** The most recently created live activity. */
    fun currentActivity(): Activity = activities.last()

    fun finishAllActivity() {
        activityList().forEach { it.finish() }
    }
}
