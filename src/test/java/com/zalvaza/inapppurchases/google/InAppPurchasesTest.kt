/*
 * Checks the in-app purchase bridge with the real billing client, so every request ends in a
 * failure callback to the recording Unity proxy. Each test starts an activity, takes the instance,
 * sets its listener and then initializes, and destroys the instance after the test. Besides the
 * unavailable service, the tests feed listeners BillingResults they build themselves, to check
 * empty tokens, an empty purchase query and a cancelled purchase.
 */
package com.zalvaza.inapppurchases.google

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.galrinia.cms2017.MainActivity
import com.galrinia.cms2017.ProxyCalls
import com.zalvaza.inapppurchases.google.data.Purchase
import com.zalvaza.inapppurchases.google.listeners.FetchTokenAndConsumePurchasesListener
import com.zalvaza.inapppurchases.google.listeners.PurchasesUpdatedListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// There is no Play Store under Robolectric: the real billing client answers BILLING_UNAVAILABLE (unpaid).
@RunWith(RobolectricTestRunner::class)
class InAppPurchasesTest {
    private val unity = ProxyCalls()
    private lateinit var purchases: InAppPurchases

    @Before
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        purchases = InAppPurchases.getInstance()
        // The listener is set before initialize, because initialize reports its failure through
        // it.
        purchases.setUnityProxyListener(unity.of(UnityProxyListener::class.java))
        purchases.initialize()
    }

    @After
    fun destroy() = purchases.destroy()

    @Test
    fun everyRequestIsAnsweredUnpaid() {
        assertEquals(listOf("BILLING_UNAVAILABLE"), unity.await("InitializeFailed"))
        purchases.queryInventory(arrayOf("coins"), arrayOf("vip"))
        purchases.queryPurchases("request-1")
        // The purchase query announces its start with the request id before it fails, and its
        // failure carries that id first.
        assertEquals(listOf("request-1"), unity.await("QueryPurchasesStarted"))
        unity.await("QueryInventoryFailed")
        assertEquals("request-1", unity.await("QueryPurchasesFailed")[0])
        assertTrue(purchases.inventory.isEmpty())

        purchases.purchase("coins")
        val purchase = unity.await("PurchaseUpdated")[0] as Purchase
        // A purchase that cannot start still comes back as a Purchase with state -1 for the
        // requested product. The product being processed is cleared afterward.
        assertEquals(-1, purchase.state)
        assertEquals("coins", purchase.productId)
        assertEquals(BillingResponseCode.ITEM_UNAVAILABLE, purchase.billingResponseCode)
        assertNull(purchases.currentlyProcessedProduct)
    }

    @Test
    fun emptyTokensFailWithTheirOwnMessages() {
        // An empty token fails acknowledge with its own message and echoes back the product, the
        // token and the request id.
        purchases.acknowledge("coins", "", "request-2")
        assertEquals(listOf("coins", "", "request-2", "Token is empty"), unity.await("AcknowledgeFailed"))

        purchases.consume("coins", "", "request-3")
        // Consume with an empty token reports null as its second argument. Only the first three
        // arguments are compared.
        assertEquals(listOf("coins", null, "request-3"), unity.await("ConsumeFailed").take(3))

        unity.calls.clear()
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        // A successful query that finds no purchases makes the consume listener fail with its own
        // message, because there is no purchase to take a token from.
        FetchTokenAndConsumePurchasesListener(purchases, "coins", "request-4").onQueryPurchasesResponse(ok, emptyList())
        assertEquals(listOf("coins", null, "request-4", "No purchases found for given productId"), unity.await("ConsumeFailed"))
    }

    @Test
    fun aCancelledPurchaseIsReportedForTheProductBeingBought() {
        // The listener takes the reported product from this field, because the purchase list it
        // receives is null.
        purchases.currentlyProcessedProduct = "gems"
        val cancelled = BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build()
        PurchasesUpdatedListener(purchases).onPurchasesUpdated(cancelled, null)
        val purchase = unity.await("PurchaseUpdated")[0] as Purchase
        assertEquals(listOf(-1, "gems", "USER_CANCELED"), listOf(purchase.state, purchase.productId, purchase.billingResponse))
        assertNull(purchases.currentlyProcessedProduct)
        assertTrue(purchases.purchases.isEmpty())
    }
}
