// Stand-in for the DangBei pay SDK's pay screen (a billing service that cannot be had here). Started
// for result with the order's extras, it finishes at once: RESULT_CANCELED (unpaid) unless a test
// sets it to pay, then RESULT_OK.
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.os.Bundle;

public class DangBeiPayActivity extends Activity {
    private static boolean sPays = false;

    /** For tests only: whether the user pays the orders that follow. */
    public static void setPays(boolean pays) {
        sPays = pays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(sPays ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
