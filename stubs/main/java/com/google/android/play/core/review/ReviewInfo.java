// Stand-in for Play Core's ReviewInfo (Play review is not rebuilt here): the grant of one review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
}
