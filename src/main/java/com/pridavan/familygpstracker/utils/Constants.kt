/*
 * Holds compile-time constants: payment settings and callback URLs, backend addresses, and the
 * SharedPreferences file name and keys for stored flags.
 */
package com.pridavan.familygpstracker.utils

/**
 * Constant values for the app.
 */
object Constants {
    const val DEBUG = false
    const val MERCHANT_KEY = "YOUR_MERCHANT_KEY"
    const val MERCHANT_ID = "YOUR_MERCHANT_ID"
    const val HASH_URL = "http://backend.example/hash_generator.php"
    const val SURL = "https://www.payumoney.com/mobileapp/payumoney/success.php"
    const val FURL = "https://www.payumoney.com/mobileapp/payumoney/failure.php"
    const val IS_PREMIUM_USER = "IS_PREMIUM_USER"
    const val PREFERENCES = "VGMSecurityPreferences"
    const val IS_ANTI_VIRUS = "IS_ANTI_VIRUS"
    const val IS_HACKING_ALERT = "IS_HACKING_ALERT"
    const val IS_ANTI_HACKING = "IS_ANTI_HACKING"
    /**
     * Key used by setPremiumUser and isPremiumUser for the premium flag in the PREFERENCES file,
     * which reads false until it is set.
     */
    const val PREMIUM_USER = "PREMIUM_USER"
    const val BASE_URL = "http://backend.example/"
}
