/*
 * Declares an empty public class that holds no fields, constants or methods.
 */
package com.talbetra.common;

public class RequestCodes {
}
