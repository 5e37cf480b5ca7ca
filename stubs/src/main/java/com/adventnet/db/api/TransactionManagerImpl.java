// Stand-in for the host's transaction manager: begin() binds one PostgreSQL connection (autocommit
// off) to the current thread; every statement of the query layer on that thread runs on it until
// commit() or rollback(). A nested begin() joins the outer transaction (depth count): only the
// outermost commit commits, and a rollback at any depth rolls the whole transaction back.
package com.adventnet.db.api;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Holds the thread's connection and nesting depth in a ThreadLocal, so nested begin calls share
 * one connection; rollback and the timeout and Transaction-object methods depart from the JTA
 * contract as noted below.
 */
public final class TransactionManagerImpl implements TransactionManager {
    private static final Logger LOGGER = Logger.getLogger(TransactionManagerImpl.class.getName());
    private static final TransactionManagerImpl INSTANCE = new TransactionManagerImpl();
    private static final ThreadLocal<State> CURRENT = new ThreadLocal<>();

    private static final class State {
        final Connection connection;
        int depth = 1;
        boolean rollbackOnly;

        State(Connection connection) {
            this.connection = connection;
        }
    }

    private TransactionManagerImpl() {
    }

    public static TransactionManagerImpl getInstance() {
        return INSTANCE;
    }

    /** The connection of the current thread's transaction, or null when none is active. */
    static Connection currentConnection() {
        State state = CURRENT.get();
        return state == null ? null : state.connection;
    }

    @Override
    public void begin() throws SystemException {
        State state = CURRENT.get();
        if (state != null) {
            state.depth++;
            return;
        }
        try {
            Connection conn = RelationalAPI.openConnection();
            conn.setAutoCommit(false);
            CURRENT.set(new State(conn));
        } catch (SQLException e) {
            throw systemException("Unable to begin a transaction", e);
        }
    }

    @Override
    public void commit() throws RollbackException, SystemException {
        State state = CURRENT.get();
        if (state == null) {
            throw new IllegalStateException("No transaction is active on this thread");
        }
        if (--state.depth > 0) {
            return;
        }
        CURRENT.remove();
        try {
            if (state.rollbackOnly) {
                state.connection.rollback();
                throw new RollbackException("The transaction was marked for rollback and has been rolled back");
            }
            state.connection.commit();
        } catch (SQLException e) {
            try {
                state.connection.rollback();
            } catch (SQLException ignored) {
                // the commit failure is reported below
            }
            throw systemException("Commit failed", e);
        } finally {
            close(state.connection);
        }
    }

    @Override
    public void rollback() throws SystemException {
        // Unlike the JTA contract, which throws IllegalStateException when the thread has no
        // transaction, this stub logs and returns.
        State state = CURRENT.get();
        if (state == null) {
            LOGGER.log(Level.FINE, "rollback() without an active transaction ignored");
            return;
        }
        try {
            state.connection.rollback();
        } catch (SQLException e) {
            CURRENT.remove();
            close(state.connection);
            throw systemException("Rollback failed", e);
        }
        if (--state.depth > 0) {
            state.rollbackOnly = true; // the outer levels end in a rollback too
            return;
        }
        CURRENT.remove();
        close(state.connection);
    }

    @Override
    public void setRollbackOnly() {
        State state = CURRENT.get();
        if (state == null) {
            throw new IllegalStateException("No transaction is active on this thread");
        }
        state.rollbackOnly = true;
    }

    @Override
    public int getStatus() {
        State state = CURRENT.get();
        if (state == null) {
            return Status.STATUS_NO_TRANSACTION;
        }
        return state.rollbackOnly ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
    }

    /**
     * The timeout is ignored here, whereas under JTA it applies to transactions begun afterwards.
     */
    @Override
    public void setTransactionTimeout(int seconds) {
        // no timeouts in the stand-in
    }

    /**
     * This stub throws, while the JTA contract returns the thread's Transaction, or null when none
     * is active; suspend and resume also throw instead of detaching and reattaching it.
     */
    @Override
    public Transaction getTransaction() {
        throw new UnsupportedOperationException("getTransaction");
    }

    @Override
    public Transaction suspend() {
        throw new UnsupportedOperationException("suspend");
    }

    @Override
    public void resume(Transaction transaction) {
        throw new UnsupportedOperationException("resume");
    }

    private static void close(Connection conn) {
        try {
            conn.close();
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Unable to close the transaction's connection", e);
        }
    }

    private static SystemException systemException(String message, SQLException cause) {
        SystemException e = new SystemException(message + ": " + cause.getMessage());
        e.initCause(cause);
        return e;
    }
}
