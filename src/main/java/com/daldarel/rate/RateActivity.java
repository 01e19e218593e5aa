/*
 * Shows a star-rating screen for the host app and routes the user by score: exactly five stars
 * opens the app's Play Store page, and anything lower swaps to a feedback form. The rating
 * listener and the editor's text watcher enable the two submit buttons, and onClick moves between
 * the rating and feedback panels by toggling their visibility. A submitted form is packed into a
 * Feedback, turned into JSON and posted through the shared Sdk.okHttpClient. Whether the post
 * succeeds, fails or is skipped, the user sees the same thanks toast and the screen fades out.
 */
package com.daldarel.rate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarel.HttpCallback;
import com.daldarel.Sdk;
import com.daldarel.adhub.R;
import com.willy.ratingbar.BaseRatingBar;

import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RateActivity extends AppCompatActivity implements View.OnClickListener,
        BaseRatingBar.OnRatingChangeListener {
    /** Where feedback is posted; tests point it at a local server. */
    public static String feedbackUrl = "http://203.0.113.10:808/feedback.php";

    private BaseRatingBar ratingBar;
    private TextView submitButton;
    private View ratingDialog;

    private View feedbackDialog;
    private TextView feedbackSubmitButton;
    private EditText feedbackEditor;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's Looper; the
     * HTTP callbacks post through it to show the toast and finish there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate);
        ratingBar = findViewById(R.id.rating_bar);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        feedbackSubmitButton = findViewById(R.id.feedback_submit);
        feedbackSubmitButton.setOnClickListener(this);

        ratingDialog = findViewById(R.id.rating_dialog);
        feedbackDialog = findViewById(R.id.feedback_dialog);

        // The app label is read here once for the title, and onClick reads it again for the
        // feedback record.
        CharSequence appLabel = getApplicationInfo().loadLabel(getPackageManager());
        String appName = appLabel.toString();

        TextView appNameView = findViewById(R.id.title);
        appNameView.setText("Rate " + appName);
        feedbackEditor = findViewById(R.id.editor);
        feedbackEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps the feedback button disabled for whitespace-only input.
                feedbackSubmitButton.setEnabled(s.toString().trim().length() > 0);

            }
        });
        findViewById(R.id.feedback_cancel).setOnClickListener(this);

        findViewById(R.id.cancel).setOnClickListener(this);

        ratingBar.setOnRatingChangeListener(this);
    }

    /**
     * Copies every Feedback entry into a JSONObject and sends its text as a single form field
     * named content. A JSONException drops the submission silently and leaves the form open.
     */
    private void submitFeedback(Feedback feedback) {
        JSONObject postData = null;

        try {
            postData = new JSONObject();
            for (Map.Entry<String, String> entry : feedback.getInfos().entrySet()) {
                postData.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            postData = null;
        }

        if (postData == null) return;
        // With no shared client the feedback is not sent, but the user still gets the thanks toast
        // and the screen closes.
        if (Sdk.okHttpClient == null) {
            Toast.makeText(getApplicationContext(), "Thanks your feedback", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Form fields are encoded with the platform default charset.
        FormBody.Builder builder = new FormBody.Builder(Charset.defaultCharset());
        builder.add("content", postData.toString());
        FormBody body = builder.build();
        Request request = new Request.Builder().url(feedbackUrl).post(body).build();
        Sdk.okHttpClient.newCall(request).enqueue(new HttpCallback() {
            @Override
            public void onError(Object error) {
                // Errors are handled the same way as success, so the user is never told that the
                // post failed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RateActivity.this.getApplicationContext(), "Thanks your feedback", Toast.LENGTH_SHORT).show();
                        RateActivity.this.finish();
                    }
                });

            }

            @Override
            public void onSuccess(Response response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RateActivity.this.getApplicationContext(), "Thanks your feedback", Toast.LENGTH_SHORT).show();
                        RateActivity.this.finish();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
            // The cast truncates, so 4.5 stars counts as 4 and goes to the feedback panel; only a
            // rating of exactly 5.0 opens the store page.
            if ((int) ratingBar.getRating() != 5) {
                ratingDialog.setVisibility(View.GONE);
                feedbackDialog.setVisibility(View.VISIBLE);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.cancel) {
            finish();
        } else if (id == R.id.feedback_cancel) {
            feedbackDialog.setVisibility(View.GONE);
            ratingDialog.setVisibility(View.VISIBLE);
        } else if (id == R.id.feedback_submit) {
            // Checked here as well as in the text watcher; if the trimmed text is empty, a prompt
            // is shown and nothing is sent.
            String editContent = feedbackEditor.getText().toString().trim();
            if (TextUtils.isEmpty(editContent)) {
                Toast.makeText(this, "Please give some feedback! Thanks!", Toast.LENGTH_SHORT).show();
            } else {
                Feedback fb = new Feedback();
                fb.put("rating", "" + ratingBar.getRating());
                fb.put("content", editContent);
                // The date is the current time in milliseconds since the epoch, as decimal text.
                fb.put("date", "" + System.currentTimeMillis());
                fb.put("package_name", getPackageName());
                fb.put("name", getApplicationInfo().loadLabel(getPackageManager()).toString());
                submitFeedback(fb);
            }
        }
    }

    @Override
    public void finish() {
        // Every close, including the ones from the HTTP callbacks, uses no enter animation and a
        // fade-out exit.
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onRatingChange(BaseRatingBar baseRatingBar, float rating) {
        // Zero stars keeps submit disabled; any positive rating enables it.
        submitButton.setEnabled(rating > 0);
    }
}
