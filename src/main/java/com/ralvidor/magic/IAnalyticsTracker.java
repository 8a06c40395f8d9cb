/*
 * Contract for sending named analytics events with three subcategories and a value, and purchase
 * events, each with optional custom parameters.
 */
package com.ralvidor.magic;

/**
 * The analytics core Magic holds.
 */
public interface IAnalyticsTracker extends IInitializable {
    void SendAnalyticsEvent(String eventName, String subcategory0, String subcategory1, String subcategory2, String value, String... customParameters);

    void SendPurchaseEvent(String productId, float usdPriceForAnalytics, String transactionTimeInMillis, String transactionID, String... customParameters);
}
