/*
 * An IOException subtype with no message constructor, fields or behavior of its own.
 */
package com.talbetra.util;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
