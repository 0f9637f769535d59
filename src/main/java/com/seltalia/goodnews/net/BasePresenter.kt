package com.seltalia.goodnews.net

import com.seltalia.goodnews.manager.UserManager

/** Holds the attached view; answers arriving after [detachView] are dropped (view is null). */
open class BasePresenter<V> {
    protected var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    /** Creates a visitor (guest) user on the server, stores it, then runs [next] (ok or not). */
    protected fun visitorLogin(next: (Boolean) -> Unit) {
        Api.post("user/visitor", mapOf("oaid" to com.seltalia.goodnews.WenshuApplication.oaid)) { r ->
            val user = r.bean(UserData::class.java)
            if (user != null) UserManager.getInstance().save(user)
            next(user != null)
        }
    }
}
