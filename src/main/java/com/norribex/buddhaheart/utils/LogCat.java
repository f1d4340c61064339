/*
 * A logging switch and print hook; IS_LOG is false and print ignores its argument, so calls
 * produce no output.
 */
package com.norribex.buddhaheart.utils;

public class LogCat {
    public static final boolean IS_LOG=false;

    public static void print(String log){
    }
}
