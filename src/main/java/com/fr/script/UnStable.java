package com.fr.script;

/**
 * 标识不稳定的函数
 */
public interface UnStable {
}
