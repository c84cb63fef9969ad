package com.pridavan.familygpstracker.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Sets premium user flag in SharedPreferences.
 * @param isPremiumUser If the user is premium or not.
 */
fun Context.setPremiumUser(isPremiumUser : Boolean) {
    val sharedPreferences: SharedPreferences = getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
    val editor: SharedPreferences.Editor = sharedPreferences.edit()
    editor.putBoolean(Constants.PREMIUM_USER, isPremiumUser)
    // apply() updates memory at once and writes to disk in the background, so later reads see the
    // new value.
    editor.apply()
}

/**
 * Gets if premium user or not.
 * @return If the user is premium or not.
 */
fun Context.isPremiumUser(): Boolean {
    val sharedPreferences: SharedPreferences = getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
    // Returns false when no flag has been stored yet.
    return sharedPreferences.getBoolean(Constants.PREMIUM_USER, false)
}
