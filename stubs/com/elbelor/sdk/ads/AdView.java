package com.elbelor.sdk.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the maker's SDK ad view: an empty view whose calls are only logged under the tag
 * "ElbelorSDK".
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        Log.i("ElbelorSDK", "AdView onResume");
    }

    public void onPause() {
        Log.i("ElbelorSDK", "AdView onPause");
    }
}
