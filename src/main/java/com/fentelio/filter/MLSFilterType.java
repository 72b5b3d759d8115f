/*
 * Names two filter kinds, AMARO and F1977, as plain constants.
 */
package com.fentelio.filter;

/**
 * 滤镜类型
 */

public enum MLSFilterType {

    AMARO, F1977
}
