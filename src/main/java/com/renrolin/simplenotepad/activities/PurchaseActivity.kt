/*
 * Lets the user buy premium as a subscription or as a one-time product, or restore an earlier
 * purchase, all through one BillingClient built in onCreate. A purchase starts in buy, which
 * fetches the product's details and launches the store flow; the store's answer comes back to
 * onPurchasesUpdated. restorePurchases instead asks the store for purchases already owned. Both
 * paths end in grantPremium, which writes premiumuser to the "pref" file that MyApplication reads
 * when deciding whether to load ads, and acknowledges what was bought.
 */
package com.renrolin.simplenotepad.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

/**
 * The premium offer: a subscription or a one-time purchase through Play Billing, and restore of
 * an earlier purchase. premiumuser becomes 1 only for a purchase the store reports as bought.
 */
class PurchaseActivity : BaseActivity(), PurchasesUpdatedListener {

    /**
     * Created in onCreate; buy, restorePurchases and grantPremium all go through this one client.
     */
    lateinit var billingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(sharedPrefValues.themeint)
        setContentView(R.layout.activity_purchase)

        // With pending purchases enabled, a purchase still awaiting payment arrives in PENDING
        // state, which grantPremium leaves out.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })

        // The subscription card and the lifetime card differ only in product id and product type.
        findViewById<MaterialCardView>(R.id.weeklycard).setOnClickListener { buy("premium_subscription", BillingClient.ProductType.SUBS) }
        findViewById<MaterialCardView>(R.id.card1).setOnClickListener { buy("premium_lifetime", BillingClient.ProductType.INAPP) }
        findViewById<MaterialButton>(R.id.button_restore).setOnClickListener { restorePurchases() }
        findViewById<MaterialButton>(R.id.close_button).setOnClickListener { finish() }
        findViewById<MaterialButton>(R.id.purchasepolicy).setOnClickListener { openLink("https://appmaker.example/notepadprivacy.html") }
        findViewById<MaterialButton>(R.id.termsofuse).setOnClickListener { openLink("https://appmaker.example/notepadterms.html") }
    }

    /**
     * Any failure to open the page, such as no app able to handle the link, is swallowed and
     * nothing is shown.
     */
    private fun openLink(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Exception) {
        }
    }

    /**
     * Only the first of the returned details is used. The outcome of the store flow arrives later
     * in onPurchasesUpdated, not here.
     */
    fun buy(productId: String, productType: String) {
        val product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        billingClient.queryProductDetailsAsync(params) { _, productDetailsList ->
            if (productDetailsList.isEmpty()) {
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            } else {
                val details = productDetailsList[0]
                val detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
                // A subscription is bought through one of its offers.
                details.subscriptionOfferDetails?.firstOrNull()?.let { detailsParams.setOfferToken(it.offerToken) }
                billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(detailsParams.build())).build())
            }
        }
    }

    /**
     * An OK result with a null list does nothing, a user cancel stays silent, and every other
     * response code shows a generic error. An OK list with no bought purchase, such as one that is
     * only pending, shows no message.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase?>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            if (grantPremium(purchases.filterNotNull())) {
                Toast.makeText(this, getString(R.string.congrats_premium_member), Toast.LENGTH_SHORT).show()
            }
        } else if (billingResult.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Like MainActivity.queryPurchases: subscriptions first, then one-time purchases.
     */
    fun restorePurchases() {
        // The one-time query runs only inside the subscription callback, and only when no
        // subscription was bought, so a user with both sees a single restored message.
        val subscriptionParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        billingClient.queryPurchasesAsync(subscriptionParams) { _, subscriptionlist ->
            if (grantPremium(subscriptionlist)) {
                Toast.makeText(this, getString(R.string.sub_restored), Toast.LENGTH_SHORT).show()
            } else {
                val inAppParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                billingClient.queryPurchasesAsync(inAppParams) { _, inapplist ->
                    if (grantPremium(inapplist)) {
                        Toast.makeText(this, getString(R.string.sub_restored), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, getString(R.string.sub_no_records), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Stores premiumuser=1 and acknowledges the bought purchases, as MainActivity.handlePurchase
     * does; false when none of them is bought.
     */
    private fun grantPremium(purchases: List<Purchase>): Boolean {
        // Purchases in any state other than PURCHASED, such as PENDING, do not count.
        val bought = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (bought.isEmpty()) {
            return false
        }
        // commit writes synchronously, so the flag is on disk before this method returns.
        // sharedPrefValues gets the same value for code that reads it in memory.
        getSharedPreferences("pref", MODE_PRIVATE).edit().putInt("premiumuser", 1).commit()
        sharedPrefValues.premiumuser = 1
        // Only purchases not yet acknowledged are acknowledged. Their result is ignored, and true
        // is returned either way.
        for (purchase in bought.filter { !it.isAcknowledged }) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) {}
        }
        return true
    }
}
