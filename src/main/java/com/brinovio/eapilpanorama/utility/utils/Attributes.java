package com.brinovio.eapilpanorama.utility.utils;

/**
 * Options for BaseSwipeAdapter. With no mode set, any number of rows can stay open.
 */
public class Attributes {

    /**
     * Single: opening one row closes the row that was open before.
     */
    public enum Mode {
        Single
    }
}
