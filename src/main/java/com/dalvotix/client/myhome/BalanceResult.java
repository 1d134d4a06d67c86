package com.dalvotix.client.myhome;

/**
 * The balances BalanceTask loads: song beans ("gedou") and gold beans ("gd").
 */
public class BalanceResult {
    private final double songBalance;
    private final double goldBalance;

    public BalanceResult(double songBalance, double goldBalance) {
        this.songBalance = songBalance;
        this.goldBalance = goldBalance;
    }

    public double getSongBalance() {
        return songBalance;
    }

    public double getGoldBalance() {
        return goldBalance;
    }
}
