/*
 * Immutable snapshot of one item's bank trading figures and limits, carried inside the ATM, bank
 * and central vault payloads.
 */
package com.melmetec.mobilemarket.market;

/**
 * CentralVaultPayload.writeTrade and readTrade send these components in exactly this declaration
 * order, so adding or reordering one requires changing both.
 */
public record BankTradeView(String itemId,
                            int basePrice,
                            int price,
                            int coefficient,
                            int minCoefficient,
                            int maxCoefficient,
                            int reserve,
                            int targetReserve,
                            int dailyDepositLimit,
                            int dailyWithdrawLimit,
                            int depositedToday,
                            int withdrawnToday,
                            int totalDeposited,
                            int totalWithdrawn,
                            boolean enabled) {
}
