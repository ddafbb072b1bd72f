package com.fr.data.impl;

import com.fr.general.data.TableDataException;

/**
 * Holds the listeners that a database model iterates its result set with, so that the models
 * (which all implement this) name them as their own members and the iteration of
 * {@link AbstractDBDataModel} can call their protected steps.
 */
public interface IterateResultSetListeners {

    /**
     * Told of each step of an iteration over a result set: each row, each value, the end.
     */
    abstract class IterateResultSetListener {

        /**
         * Before the first row is read.
         */
        protected void init() {
        }

        /**
         * @return whether the values of the row about to be read are wanted
         */
        protected boolean beforeGetValuesByRowIndex(int columnCount) {
            return true;
        }

        /**
         * A value of the current row was read.
         */
        protected abstract void afterGetValueByColumnRowIndex(Object value, int columnIndex) throws TableDataException;

        /**
         * A value of the current row could not be read.
         */
        protected void exceptionOnGetValueByColumnRowIndex(int columnIndex) {
        }

        /**
         * @return whether to stop after the current row and end the iteration normally
         */
        protected boolean checkLastAndBreak() {
            return false;
        }

        /**
         * @return whether to stop after the current row, leaving the result set open for more
         */
        protected boolean afterGetValuesByRowIndex() throws TableDataException {
            return false;
        }

        /**
         * After the last row was read.
         */
        protected void afterIterator() {
        }
    }

    /**
     * A listener that reads up to a target row.
     */
    abstract class TarRowIndexIterateResultSetListener extends IterateResultSetListener {

        private int tarRowIndex = -1;

        protected int getTarRowIndex() {
            return tarRowIndex;
        }

        protected void setTarRowIndex(int tarRowIndex) {
            this.tarRowIndex = tarRowIndex;
        }
    }
}
