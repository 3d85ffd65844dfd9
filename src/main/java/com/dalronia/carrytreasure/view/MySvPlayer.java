package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity;
import com.dalronia.carrytreasure.bean.version7.ShortVideoInfo;

/**
 * One full-screen short video of the short-video pager: its cover until it plays, then the video
 * looping. A tap pauses or resumes it.
 */
public class MySvPlayer extends FrameLayout {
    private final VideoView videoView;
    private final ImageView cover;
    private ShortVideoInfo video;
    private boolean prepared;

    public MySvPlayer(Context context) {
        this(context, null);
    }

    public MySvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(cover, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(mp -> {
            prepared = true;
            mp.setLooping(true);
            cover.setVisibility(GONE);
        });
        setOnClickListener(v -> {
            if (videoView.isPlaying()) videoView.pause();
            else startPlayback();
        });
    }

    /** Shows this video's cover; it plays when {@link #startPlayback()} is called. */
    public void setData(ShortVideoInfo video) {
        resetPlayer();
        this.video = video;
        if (video != null && video.getCoverurl() != null) {
            Glide.with(this).load(video.getCoverurl()).into(cover);
        }
        // the item the page opened on plays by itself, through the page's permission check
        if (video != null && video.getIfAutoPlay() && getContext() instanceof ShortVideoDetailActivity) {
            ((ShortVideoDetailActivity) getContext()).setSv(this);
            ((ShortVideoDetailActivity) getContext()).requestPermission(this);
        }
    }

    public void startPlayback() {
        if (video == null || video.getVideourl() == null || video.getVideourl().isEmpty()) return;
        if (!prepared) videoView.setVideoURI(Uri.parse(video.getVideourl()));
        videoView.start();
    }

    public void pause() {
        if (videoView.isPlaying()) videoView.pause();
    }

    /** Stops the video and shows the cover again. */
    public void resetPlayer() {
        videoView.stopPlayback();
        prepared = false;
        cover.setVisibility(VISIBLE);
    }
}
