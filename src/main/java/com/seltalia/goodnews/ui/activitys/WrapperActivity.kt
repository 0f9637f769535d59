package com.seltalia.goodnews.ui.activitys

import com.seltalia.goodnews.R
import com.seltalia.goodnews.ui.fragment.SignFragment

/**
 * Hosts the screen named by the "wrapper_type" extra: 4 is the sign page, 3 the turntable.
 */
class WrapperActivity : SimplePageActivity() {

    override fun initData() {
        super.initData()
        when (intent.getIntExtra("wrapper_type", 0)) {
            4 -> {
                setPageTitle("签到")
                // A recreated screen gets its fragment back from the fragment manager.
                if (supportFragmentManager.findFragmentById(R.id.fl_simple_container) == null) {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.fl_simple_container, SignFragment())
                        .commit()
                }
            }
            3 -> setPageTitle("幸运转盘")
        }
    }
}
