package org.cocos2dx.store;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.tools.LLSystemHelp;

/**
 * Asks Play for its in-app review dialog and reports the outcome to C++ as a plain string command
 * through cppCommunicate.
 */
public class RatingAPI {
    // region === Debug ===================================================================================================================
    private static final String TAG = "cocos2dj::RatingAPI";
    private static final boolean debugClass = false;
    // endregion === Debug ================================================================================================================


  public static void tryNativeRate( LLAppActivity activity) {

    ReviewManager manager = ReviewManagerFactory.create(activity);
    Task<ReviewInfo> request = manager.requestReviewFlow();


    // The listeners run later, so tryNativeRate returns before C++ receives either message.
    request.addOnCompleteListener(task -> {
      // Only a failed review request sends RATE_DID_END_FAILED. Once the flow has been launched,
      // C++ always receives RATE_DID_END_SUCCESS.
      if (task.isSuccessful()) {
        // We can get the ReviewInfo object
        ReviewInfo reviewInfo = task.getResult();
        Task<Void>  flow = manager.launchReviewFlow( activity  , reviewInfo);

        flow.addOnCompleteListener(flowTask -> {
          // The flow has finished. The API does not indicate whether the user
          // reviewed or not, or even whether the review dialog was shown. Thus, no
          // matter the result, we continue our app flow.

          LLSystemHelp.cppCommunicate( "RATE_DID_END_SUCCESS" );

        });

      } else {
        // There was some problem, continue regardless of the result.

        LLSystemHelp.cppCommunicate( "RATE_DID_END_FAILED" );

      }
    });

  }
}
