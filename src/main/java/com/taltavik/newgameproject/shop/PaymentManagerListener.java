/*
 * Single callback that receives the payment details together with the outcome code.
 */
package com.taltavik.newgameproject.shop;

/**
 * Told the outcome of a payment: 101 paid, 103 restored, 105 failed.
 */
public interface PaymentManagerListener {
    void onPaymentResult(PaymentInformation information, int messageId);
}
