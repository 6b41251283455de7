/*
 * Writes a debug log line, tagged DBManager, at the begin, commit and rollback of a SQLite
 * transaction it is attached to. It changes nothing in the transaction.
 */
package com.priretec.lockmodule.core;

import android.database.sqlite.SQLiteTransactionListener;

import com.dalleria.common.logger.OnePassLogger;

/**
 * Logs the pattern table's transactions.
 */
class TransactionListener implements SQLiteTransactionListener {

    final PatternLockDbManager manager;

    TransactionListener(PatternLockDbManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBegin() {
        OnePassLogger.d("DBManager", "transaction", "begin");
    }

    @Override
    public void onCommit() {
        OnePassLogger.d("DBManager", "transaction", "commit");
    }

    @Override
    public void onRollback() {
        OnePassLogger.d("DBManager", "transaction", "rollback");
    }
}
