// Stand-in for Google Play Billing (no registry here serves it): it always answers unpaid. It
// connects, lists the products asked for, and answers every purchase flow with BILLING_UNAVAILABLE,
// so nothing is ever bought. Queries return the purchases in heldPurchases, which no app code
// touches: only a test's own call may put one there.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult internal constructor(val responseCode: Int)

class Purchase(val products: List<String>, val productType: String, val purchaseToken: String) {
    /**
     * In Play Billing a purchase can also be pending; this stub makes every purchase PURCHASED.
     */
    val purchaseState = PurchaseState.PURCHASED
    var isAcknowledged = false
        internal set

    object PurchaseState {
        const val PURCHASED = 1
    }
}

class ProductDetails internal constructor(val productId: String, val productType: String) {
    class SubscriptionOfferDetails internal constructor(val offerToken: String)

    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?
        get() = if (productType == BillingClient.ProductType.SUBS) listOf(SubscriptionOfferDetails("$productId-offer")) else null
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase?>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

class QueryPurchasesParams private constructor(internal val productType: String) {
    class Builder internal constructor() {
        private var productType = ""
        fun setProductType(type: String) = apply { productType = type }
        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams private constructor(internal val products: List<Product>) {
    class Product private constructor(internal val productId: String, internal val productType: String) {
        class Builder internal constructor() {
            private var productId = ""
            private var productType = ""
            fun setProductId(id: String) = apply { productId = id }
            fun setProductType(type: String) = apply { productType = type }
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var products = listOf<Product>()
        fun setProductList(list: List<Product>) = apply { products = list }
        fun build() = QueryProductDetailsParams(products)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor() {
    class ProductDetailsParams private constructor() {
        class Builder internal constructor() {
            fun setProductDetails(details: ProductDetails) = this
            fun setOfferToken(token: String) = this
            fun build() = ProductDetailsParams()
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = this
        fun build() = BillingFlowParams()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(internal val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    /**
     * The real client binds to the Play service and reports setup later; this stub calls
     * onBillingSetupFinished with OK before returning.
     */
    fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), heldPurchases.filter { it.productType == params.productType })

    /**
     * Play returns details only for products set up for the app; this stub returns details for
     * every product id asked for, whatever it is.
     */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) =
        listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), params.products.map { ProductDetails(it.productId, it.productType) })

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val result = BillingResult(BillingResponseCode.BILLING_UNAVAILABLE)
        listener?.onPurchasesUpdated(result, null)
        return result
    }

    /**
     * The real client sends the acknowledgement to Play; this stub only sets the flag on held
     * purchases with that token and always answers OK.
     */
    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        heldPurchases.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true }
        listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))
    }

    companion object {
        /** Purchases the store knows of; empty unless a test puts one here. */
        @JvmStatic
        val heldPurchases = ArrayList<Purchase>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
