/*
 * Declares one no-argument callback, chanceAgain, for implementers to supply.
 */
package com.tordetra.intaface;

public interface ErrorClickIntaface {
    public void chanceAgain();
}
