/*
 * A ReentrantLock whose interruptible acquire turns thread interruption into a
 * MemoryAlarmException, so a waiter cut off while waiting fails with a memory-limit error instead
 * of InterruptedException.
 */
package com.fr.stable.web;

import com.fr.restriction.MemoryAlarmException;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 自定义ReentrantLock, 用来注入内存限制
 **/
public class SessionLock extends ReentrantLock {

    /**
     * 可中断地加锁, 线程被中断时抛出MemoryAlarmException
     */
    public void lockInterruptibly() throws MemoryAlarmException {
        try {
            super.lockInterruptibly();
        } catch (InterruptedException e) {
            throw new MemoryAlarmException("Thread load is high, this thread has been interrupted.");
        }
    }
}
