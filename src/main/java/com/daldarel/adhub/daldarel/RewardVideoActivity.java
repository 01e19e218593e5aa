/*
 * Full-screen player for a rewarded video ad taken from the Intent key "AD", reporting progress by
 * broadcasts: "reward.ad.open" on create, "reward.ad.complete" when playback ends, then
 * "reward.ad.reward" and "reward.ad.close" on leaving. The first prepare starts playback and
 * tracks the impression, and each prepare restarts a one-second countdown that ticks on a
 * scheduler thread and draws on the UI thread. Until the video completes, close and back pause it
 * behind a dialog warning that the reward will be lost; after completion they finish at once. The
 * mute choice carries over to every new player.
 */
package com.daldarel.adhub.daldarel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.daldarel.Sdk;
import com.daldarel.adhub.R;
import com.daldarel.adhub.Util;
import com.daldarel.adhub.widget.CheckImageView;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RewardVideoActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener, CheckImageView.OnCheckedChangeListener {
    private VideoView videoView;
    private CheckImageView audioToggle;
    private TextView titleView;
    private TextView descView;
    private Button installButton;
    private Ad ad;
    private View playButton;
    /**
     * Position saved by pauseVideo; a play-button tap seeks here, so playback goes on where it
     * stopped even if the player was prepared again meanwhile.
     */
    private int resumePosition;
    /**
     * Player handed over by the latest onPrepared; null before the first prepare, which
     * onCheckedChanged checks.
     */
    private MediaPlayer mediaPlayer;
    private TextView remainingTimeView;
    /**
     * Single thread that drives the countdown; shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Lets only the first prepare start playback on its own; later prepares wait for the play
     * button.
     */
    private boolean isFirstPrepare = true;
    private ScheduledFuture countdownTask;
    /**
     * Keeps the impression URL to one send per Activity, however often play is pressed.
     */
    private boolean impressionTracked;
    private ImageView iconView;
    /**
     * Set by onCompletion; decides whether leaving grants the reward or asks for confirmation
     * first.
     */
    private boolean rewarded;
    private boolean muted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ad = getIntent().getParcelableExtra("AD");
        // A screen value of 1 locks portrait; any other value uses landscape that follows the
        // sensor.
        if (ad.screen == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.activity_reward_video);

        videoView = findViewById(R.id.video);
        audioToggle = findViewById(R.id.audio);
        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        installButton = findViewById(R.id.install);
        iconView = findViewById(R.id.icon);
        playButton = findViewById(R.id.play_button);

        titleView.setText(ad.ad_title);
        descView.setText(ad.ad_descr);
        if (Sdk.picasso != null) {
            Sdk.picasso.load(ad.ad_img_icon).into(iconView);
        }
        installButton.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        audioToggle.setOnCheckedChangeListener(this);

        remainingTimeView = findViewById(R.id.remaining_time);

        playButton.setOnClickListener(this);

        videoView.setVideoURI(Uri.parse(ad.videoPath));
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);

        sendBroadcast(new Intent("reward.ad.open"));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing on the way to the background saves the position and shows the play button.
        pauseVideo();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // Before completion, closing needs confirmation in the dialog.
            if (!rewarded) {
                showCloseDialog();
            } else {
                finishAd();
            }
        } else if (id == R.id.play_button) {
            playVideo(true);
        } else if (id == R.id.install) {
            // Install both handles the ad click and sends the click tracking URL.
            Util.disposeAdClick(this, ad);
            TrackingSender.send(this, ad.ad_click_track_url);
        }
    }

    @Override
    public void onBackPressed() {
        if (!rewarded) {
            showCloseDialog();
        } else {
            finishAd();
        }
    }

    private void showCloseDialog() {
        // Resume Video continues without seeking, as the paused player is still in place; Close
        // Video finishes with no reward broadcast.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Close Video?")
                .setMessage("You will lose your reward")
                .setPositiveButton("Resume Video", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playVideo(false);
                    }
                })
                .setNegativeButton("Close Video", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishAd();
                    }
                }).create();
        // The video is paused and the play button shown before the dialog opens, so dismissing the
        // dialog some other way still leaves a way to resume.
        pauseVideo();
        playButton.setVisibility(View.VISIBLE);
        dialog.show();
    }

    private void playVideo(boolean isFromUser) {
        // Hide the video play button
        playButton.setVisibility(View.GONE);
        if (isFromUser) {
            // Only a user tap seeks back to the saved position; other starts play from wherever
            // the player stands.
            videoView.seekTo(resumePosition);
        }
        videoView.start();

        if (!impressionTracked) {
            TrackingSender.send(this, ad.ad_impression_track_url);
            impressionTracked = true;
        }
    }

    private void pauseVideo() {
        if (videoView.isPlaying()) {
            playButton.setVisibility(View.VISIBLE);
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    private void finishAd() {
        finish();
        // The reward broadcast is sent before the close broadcast, and only once the video has
        // completed.
        if (rewarded) {
            sendBroadcast(new Intent("reward.ad.reward"));
        }
        sendBroadcast(new Intent("reward.ad.close"));
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Completion is what earns the reward; from here close and back finish without the dialog.
        rewarded = true;
        sendBroadcast(new Intent("reward.ad.complete"));
        // The video is no longer playing, so updateRemainingTime would leave the countdown.
        remainingTimeView.setText("Play complete!");
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        this.mediaPlayer.setOnVideoSizeChangedListener(this);
        audioToggle.setVisibility(View.VISIBLE);
        // A new player (e.g. back from the background) keeps the mute the user chose.
        onCheckedChanged(muted);

        if (isFirstPrepare) {
            // 初始次数加载不需要跳转
            playVideo(false);
            isFirstPrepare = false;
        }

        // A new countdown task is scheduled on each prepare; the one of the previous prepare is
        // cancelled first, so only one ticks.
        if (countdownTask != null) {
            countdownTask.cancel(true);
        }
        // Starts with no delay and repeats every 1000 ms; the update goes through runOnUiThread
        // because views may only be touched on the main thread.
        countdownTask = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateRemainingTime();
                    }
                });
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void updateRemainingTime() {
        // Refreshed only while playing, so a paused video keeps its last text.
        if (videoView.isPlaying()) {
            long timeDiff = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition();
            // Rounded to whole seconds: a 15000 ms video at position 4400 leaves 10600 ms, shown
            // as 11; at 14600 the 400 ms left round to 0, which shows "Play complete!".
            int remainingTime = (int) Math.round(timeDiff / 1000d);
            if (remainingTime > 0) {
                remainingTimeView.setText(String.format(Locale.getDefault(), "%d seconds remaining", remainingTime));
            } else {
                remainingTimeView.setText("Play complete!");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task and shutting down the scheduler stop ticks that would otherwise
        // reach views of a destroyed Activity.
        if (countdownTask != null) {
            countdownTask.cancel(true);
        }
        scheduler.shutdownNow();
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        muted = isChecked;
        if (mediaPlayer != null) {
            // When the toggle is checked the video is muted. Before the player is prepared, the
            // choice is only kept, and onPrepared applies it.
            if (isChecked) {
                mediaPlayer.setVolume(0f, 0f);
            } else {
                mediaPlayer.setVolume(1f, 1f);
            }
        }
    }
}
