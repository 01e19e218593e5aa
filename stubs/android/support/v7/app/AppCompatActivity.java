/*
 * Stand-in for appcompat's AppCompatActivity (appcompat is served only as an .aar with its own
 * resources). A plain Activity is all the SDK's screens need of it.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Extends Activity directly here, while appcompat's class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
