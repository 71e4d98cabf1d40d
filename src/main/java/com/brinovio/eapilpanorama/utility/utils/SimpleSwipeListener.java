package com.brinovio.eapilpanorama.utility.utils;

/**
 * Empty SwipeListener, so that callers override only what they need.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
