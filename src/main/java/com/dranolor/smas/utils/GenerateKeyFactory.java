/*
 * One instance is created when the class loads and is shared by all callers; it holds no state.
 */
package com.dranolor.smas.utils;

/**
 * Builds Redis keys as prefix_param, e.g. trade_dtl_600000.
 */
public class GenerateKeyFactory {

    private static final GenerateKeyFactory instance = new GenerateKeyFactory();

    /**
     * Private, so getInstance is the only way to reach the instance.
     */
    private GenerateKeyFactory() {
    }

    public static GenerateKeyFactory getInstance() {
        return instance;
    }

    public String generateKey(String prefix, String param) {
        return prefix + "_" + param;
    }
}
