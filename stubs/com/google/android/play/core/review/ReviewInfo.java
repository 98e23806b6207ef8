/** Stand-in for the Play in-app review library's ReviewInfo: the go-ahead for one review flow. */
package com.google.android.play.core.review;

public class ReviewInfo {
}
