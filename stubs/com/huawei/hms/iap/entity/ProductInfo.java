/* Stand-in for HMS IAP (com.huawei.hms.iap.entity): a product of the store's catalog. */
package com.huawei.hms.iap.entity;

/**
 * Holds six fields only, unlike HMS, whose product also gives micros price.
 */
public class ProductInfo {
    private String productId;
    private int priceType;
    private String productName;
    private String productDesc;
    private String price;
    private String currency;

    public ProductInfo(String productId, int priceType, String productName, String productDesc, String price, String currency) {
        this.productId = productId;
        this.priceType = priceType;
        this.productName = productName;
        this.productDesc = productDesc;
        this.price = price;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
