/*
 * Immutable order details handed to a pay adapter. SdkClient builds one from the created order id
 * and the game's productId and price, all kept as strings; toString prints the three for logs.
 */
package com.misarel.hei.adapter.entity;

/**
 * An order created on the payment server, handed to the channel's billing.
 */
public class PaymentInfo {
    private final String orderId;
    private final String goodsId;
    private final String price;

    public PaymentInfo(String orderId, String goodsId, String price) {
        this.orderId = orderId;
        this.goodsId = goodsId;
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "PaymentInfo{orderId=" + orderId + ", goodsId=" + goodsId + ", price=" + price + "}";
    }
}
