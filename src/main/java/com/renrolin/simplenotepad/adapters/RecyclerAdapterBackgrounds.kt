/*
 * Shows background images from a list of URLs and lets the user pick one, locking every entry
 * after the first two unless the stored premium flag is set. Each row loads its URL with Glide and
 * shows or hides a lock icon, and the same position test decides what a tap does. A locked tap
 * shows a toast and opens the purchase screen. An unlocked tap saves the URL under "backgroundurl"
 * in the private "pref" file, starts the start screen, finishes this activity's affinity group and
 * logs an analytics event. The premium flag is read once, when the adapter is built.
 */
package com.renrolin.simplenotepad.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.activities.PurchaseActivity
import com.renrolin.simplenotepad.activities.StartScreenActivity
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics

class RecyclerAdapterBackgrounds(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var mInterstitialAd: InterstitialAd? = null
    /**
     * This is the same "pref" file that both click paths later write the chosen background to,
     * here opened through the activity.
     */
    val prefs: SharedPreferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
    /**
     * A value of 0 means non-premium, and any other value unlocks every item. Because it is read
     * only here, a purchase made while this adapter exists takes effect only once a new adapter is
     * built.
     */
    val premiumuser:Int = prefs.getInt("premiumuser", 0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_background, parent, false)
        )
    }

    /**
     * For example, with premiumuser 0, positions 0 and 1 show no lock and apply at once, while
     * position 2 shows the lock and leads to the purchase screen.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemHolder
        val backgroundurl = list[position]

        // The loading drawable shows until the image arrives, and the load is tied to the
        // application context rather than to the activity.
        Glide.with(context.applicationContext).load(backgroundurl).centerCrop().placeholder(R.drawable.loading).into(holder.img)
        // Only the first two backgrounds are free for non-premium users
        if(premiumuser == 0 && (position != 0 && position != 1)) {
            // Both branches set the visibility because holders are recycled, so a lock left by an
            // earlier binding would otherwise stay visible.
            holder.backgroundlock.visibility=View.VISIBLE

        } else {
            holder.backgroundlock.visibility=View.GONE
        }
        holder.img.setOnClickListener {
            if (premiumuser == 0 && (position != 0 && position != 1)) {
                setBackgroundClickNonPremium(backgroundurl)
            } else {
                val editor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                editor.putString("backgroundurl", backgroundurl)
                // commit writes synchronously, so the new URL is stored before the start screen is
                // launched.
                editor.commit()
                val intent = Intent(context, StartScreenActivity::class.java)
                activity.startActivity(intent)
                // This finishes this activity and the ones below it with the same affinity, so the
                // freshly started start screen becomes the entry point.
                activity.finishAffinity()
                // Analytics errors are swallowed so logging can never block applying the
                // background; here the event name is built from the list position, after a letter
                // since event names must start with one.
                try {
                    val analyticsHelper = FirebaseAnalytics.getInstance(context)
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings")
                    analyticsHelper.logEvent("Background_"+position.toString(), bundle)
                } catch (e: Exception) {
                }
            }

        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Reached from the locked-item tap.
     */
    fun setBackgroundClickNonPremium(bgname:String) {
        if(premiumuser == 0) {
            Toast.makeText(activity, activity.getString(R.string.please_upgrade_to_use_backgrounds), Toast.LENGTH_LONG).show()
            val intent = Intent(activity, PurchaseActivity::class.java)
            activity.startActivity(intent)
        }else {
            setBackgroundClick(bgname)
        }
    }

    /**
     * Runs the same save, restart and log sequence as the unlocked tap, except that the event name
     * here is the background URL itself followed by "_Background".
     */
    fun setBackgroundClick(bgname:String) {
        var prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
        var editor = prefs.edit()
        editor.putString("backgroundurl", bgname)
        editor.commit()
        val intent = Intent(context, StartScreenActivity::class.java)
        activity.startActivity(intent)
        activity.finishAffinity()
        try {
            val analyticsHelper = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings")
            analyticsHelper.logEvent(bgname+"_Background", bundle)
        } catch (e: Exception) {
        }

    }

    /**
     * The views are looked up once, when a row is inflated, and then reused on every rebind.
     */
    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.img)
        val backgroundlock: ImageView = itemView.findViewById(R.id.backgroundlock)
    }
}
