/*
 * Shows four feature switches that are backed by flags in a private SharedPreferences file.
 * Turning a switch on stores true only for a premium user. For anyone else it shows an
 * interstitial ad, if one has loaded, and a dialog offering PaymentActivity. Turning a switch off
 * always stores false. initViews loads the stored flags and keeps the editor and switch views in
 * the companion object, so updatePremiumFeatures can later set all four at once.
 */
package com.pridavan.familygpstracker.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.pridavan.familygpstracker.utils.isPremiumUser
import com.vgmsecurity.R

class PremiumFeatureActivity : AppCompatActivity() {
    private lateinit var context: Context
    private var mInterstitialAd: InterstitialAd? = null
    private var sharedPreferences: SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_feature)
        supportActionBar?.title = "Premium Features"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        context = this
        mContext = this
        // The ad starts loading as the screen is created, so it may be ready by the time
        // showPremiumDialog checks isLoaded.
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd!!.setAdUnitId(getString(R.string.interstitial_id))
        mInterstitialAd!!.loadAd(
            AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device))
                .build()
        )
        // initViews must run before the listeners are attached. That way, restoring the stored
        // states there triggers no listener, and the shared editor that every listener writes
        // through is already assigned.
        initViews()
        val antiTheftSwitch = findViewById<SwitchCompat>(R.id.antiTheftSwitch)
        // For a non-premium user the switch stays checked while the dialog is open. Choosing No
        // unchecks it, which re-enters this listener's else branch and stores false.
        antiTheftSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                if (context.isPremiumUser()) {
                    editor?.putBoolean("IS_ANTI_HACKING", true)
                    editor?.apply()
                } else {
                    showPremiumDialog(antiTheftSwitch)
                }
            } else {
                editor?.putBoolean("IS_ANTI_HACKING", false)
                editor?.apply()
            }
        }
        // Follows the same pattern with the IS_PREMIUM_USER key, so only a user for whom
        // isPremiumUser is already true can store true here.
        val premiumSwitch = findViewById<SwitchCompat>(R.id.premiumSwitch)
        premiumSwitch.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                if (context.isPremiumUser()) {
                    editor?.putBoolean("IS_PREMIUM_USER", true)
                    editor?.apply()
                } else {
                    showPremiumDialog(premiumSwitch)
                }
            } else {
                editor?.putBoolean("IS_PREMIUM_USER", false)
                editor?.apply()
            }
        }
        val antiVirusSwitch = findViewById<SwitchCompat>(R.id.antiVirusSwitch)
        antiVirusSwitch.setOnCheckedChangeListener { compoundButton: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                if (context.isPremiumUser()) {
                    editor?.putBoolean("IS_ANTI_VIRUS", true)
                    editor?.apply()
                } else {
                    showPremiumDialog(antiVirusSwitch)
                }
            } else {
                editor?.putBoolean("IS_ANTI_VIRUS", false)
                editor?.apply()
            }
        }
        val hackingSwitch = findViewById<SwitchCompat>(R.id.hackingSwitch)
        hackingSwitch.setOnCheckedChangeListener { compoundButton: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                if (context.isPremiumUser()) {
                    editor?.putBoolean("IS_HACKING_ALERT", true)
                    editor?.apply()
                } else {
                    showPremiumDialog(hackingSwitch)
                }
            } else {
                editor?.putBoolean("IS_HACKING_ALERT", false)
                editor?.apply()
            }
        }
    }

    private fun initViews() {
        sharedPreferences = getSharedPreferences("VGMSecurityPreferences", MODE_PRIVATE)
        // The editor lives in the companion object and is shared with updatePremiumFeatures. Each
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor = sharedPreferences!!.edit()
        val premiumSwitch = findViewById<SwitchCompat>(R.id.premiumSwitch)
        premiumSwitch.isChecked = sharedPreferences!!.getBoolean("IS_PREMIUM_USER", false)
        val antiTheftSwitch = findViewById<SwitchCompat>(R.id.antiTheftSwitch)
        antiTheftSwitch.isChecked = sharedPreferences!!.getBoolean("IS_ANTI_HACKING", false)
        val antiVirusSwitch = findViewById<SwitchCompat>(R.id.antiVirusSwitch)
        antiVirusSwitch.isChecked = sharedPreferences!!.getBoolean("IS_ANTI_VIRUS", false)
        val hackingSwitch = findViewById<SwitchCompat>(R.id.hackingSwitch)
        hackingSwitch.isChecked = sharedPreferences!!.getBoolean("IS_HACKING_ALERT", false)
        // These companion fields point at the same views just looked up above.
        // updatePremiumFeatures needs them, and because they are lateinit it throws
        // UninitializedPropertyAccessException if called before any instance has run initViews.
        premium = findViewById(R.id.premiumSwitch)
        antiTheft = findViewById(R.id.antiTheftSwitch)
        antivirus = findViewById(R.id.antiVirusSwitch)
        hackingAlert = findViewById(R.id.hackingSwitch)
    }

    private fun showPremiumDialog(compoundButton: SwitchCompat) {
        // The ad is shown only when it has finished loading; otherwise the dialog alone appears.
        if (mInterstitialAd!!.isLoaded) {
            mInterstitialAd!!.show()
        }
        // Because the dialog is not cancelable, the user must press Yes or No. Yes opens
        // PaymentActivity and leaves the switch checked, while No unchecks it.
        AlertDialog.Builder(this)
            .setTitle("Enable Premium Features")
            .setMessage("Only premium users are allowed to use premium features. Do you want to register as a premium user?")
            .setPositiveButton(
                "Yes"
            ) { dialogInterface: DialogInterface?, i: Int ->
                val intent = Intent(context, PaymentActivity::class.java)
                startActivity(intent)
            }
            .setNegativeButton(
                "No"
            ) { dialogInterface: DialogInterface?, i: Int -> compoundButton.isChecked = false }
            .setCancelable(false)
            .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action-bar up arrow closes this screen, and the event is still passed to the
        // superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private lateinit var mContext: Context
        private var editor: SharedPreferences.Editor? = null
        private lateinit var premium: SwitchCompat
        private lateinit var antiTheft: SwitchCompat
        private lateinit var antivirus: SwitchCompat
        private lateinit var hackingAlert: SwitchCompat
        /**
         * Setting isChecked fires a switch's change listener whenever its state actually changes,
         * so those listeners run before the writes below. For example, calling this with false
         * while all four switches are checked makes each listener store false, and then the else
         * branch stores all four false again in one apply.
         */
        fun updatePremiumFeatures(isChecked: Boolean) {
            premium.isChecked = isChecked
            antivirus.isChecked = isChecked
            antiTheft.isChecked = isChecked
            hackingAlert.isChecked = isChecked
            // When the value is true, nothing is written here unless isPremiumUser is true. When
            // it is false, all four flags are cleared with no check.
            if (isChecked) {
                if (mContext.isPremiumUser()) {
                    editor?.putBoolean("IS_PREMIUM_USER", true)
                    editor?.putBoolean("IS_ANTI_HACKING", true)
                    editor?.putBoolean("IS_ANTI_VIRUS", true)
                    editor?.putBoolean("IS_HACKING_ALERT", true)
                    editor?.apply()
                }
            } else {
                editor?.putBoolean("IS_PREMIUM_USER", false)
                editor?.putBoolean("IS_ANTI_HACKING", false)
                editor?.putBoolean("IS_ANTI_VIRUS", false)
                editor?.putBoolean("IS_HACKING_ALERT", false)
                editor?.apply()
            }
        }
    }
}
