/*
 * Declares a class with no fields, methods or supertype beyond Object.
 */
package com.tordetra.fragment;

public class DiaryAlbmFragment{
}
