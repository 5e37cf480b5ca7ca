// Stand-in for the host's transaction helpers: one database transaction per thread, from the query
// layer's transaction manager. A rollback after the transaction ended does nothing.
package com.me.smp.common.util;

import com.adventnet.db.api.TransactionManagerImpl;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.transaction.TransactionManager;

public class SMPTransactionUtil {
    private static final Logger LOGGER = Logger.getLogger("SMPLogger");

    public static TransactionManager startTransaction() {
        TransactionManager transactionManager = TransactionManagerImpl.getInstance();
        try {
            transactionManager.begin();
            return transactionManager;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot start a transaction", e);
            return null;
        }
    }

    public static void commitTransaction(TransactionManager transactionManager) {
        try {
            transactionManager.commit();
        } catch (Exception e) {
            throw new IllegalStateException("Transaction commit failed", e);
        }
    }

    public static void rollBackTransaction(TransactionManager transactionManager) {
        try {
            if (transactionManager != null) {
                transactionManager.rollback();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Transaction rollback failed", e);
        }
    }
}
