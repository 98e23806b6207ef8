/*
 * A checked exception that adds nothing to Exception.
 */
package com.zenratra.analytics.utils;

public class YiException extends Exception {
}
