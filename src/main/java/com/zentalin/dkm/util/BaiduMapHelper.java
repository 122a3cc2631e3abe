/*
 * Declares an empty class with no fields or methods.
 */
package com.zentalin.dkm.util;

public class BaiduMapHelper {

}
