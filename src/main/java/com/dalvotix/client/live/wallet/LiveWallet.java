/*
 * Static holder of the wallet balance; getBalance returns null until the balance field is
 * assigned.
 */
package com.dalvotix.client.live.wallet;

import com.dalvotix.client.live.model.Balance;

public final class LiveWallet {
    private static Balance balance;
    private static int count;
    private static int pendingCount;

    public static Balance getBalance() {
        return balance;
    }
}
