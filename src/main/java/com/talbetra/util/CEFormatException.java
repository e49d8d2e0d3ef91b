/*
 * An IOException subtype that only passes a caller-supplied message up to IOException.
 */
package com.talbetra.util;

import java.io.IOException;

public class CEFormatException extends IOException {
    public CEFormatException(String s) {
        super(s);
    }
}
