package com.talbetix.smdd.b_client

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.kk.taurus.playerbase.config.PlayerConfig

/**
 * The application context, set in App.onCreate before any screen, client or repository uses it.
 */
lateinit var AppContext: Context

/**
 * true when an income notice arrives: the home page plays its money animation and resets it to false.
 */
val getMoneyLiveData = MutableLiveData<Boolean>()

/**
 * true asks the home page to reload the user's subject info.
 */
val refreshDataLiveData = MutableLiveData<Boolean>()

/**
 * Binds the signed-in user as the push alias. This build has no push service, so nothing is bound.
 */
fun bindAccount(userId: String?) {
}

/**
 * Unbinds the push alias on logout. This build has no push service, so there is nothing to undo.
 */
fun unBind() {
}

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext = this
        // The player's decoder plan (id 100, the one the subject page plays its sections with).
        PlayerConfig.setDefaultPlanId(100)
    }
}
