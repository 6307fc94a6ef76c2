package com.zentero.insdk;

/**
 * 占位标记类
 */
public final class Placeholder {

}
