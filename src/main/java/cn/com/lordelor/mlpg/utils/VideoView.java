package cn.com.lordelor.mlpg.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one video stream on its surface with MediaPlayer. While nothing plays it shows a dark
 * frame with a play triangle; once playback starts the video shows through.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "VideoView";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private MediaPlayer player;
    private String url;
    private boolean playing;
    private boolean surfaceReady;

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
        setWillNotDraw(false);
    }

    /**
     * Stops any earlier stream, then prepares url in the background and starts it when ready. A
     * stream that cannot be opened leaves the view stopped.
     */
    public void playUrl(String url) {
        stop();
        this.url = url;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setPlaying(true);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlaying(false);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "error " + what + "/" + extra + " playing " + VideoView.this.url);
                stop();
                return true;
            }
        });
        try {
            player.setDataSource(url);
            if (surfaceReady) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot open " + url, e);
            stop();
        }
    }

    /** Ends playback and frees the player. Safe to call in any state. */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        setPlaying(false);
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    /** As wide as it may be, 16:9 high (its frame in the details layout wraps it). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * 9 / 16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (playing) {
            return;
        }
        canvas.drawColor(Color.rgb(16, 16, 16));
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 8f;
        triangle.reset();
        triangle.moveTo(cx - r * 0.6f, cy - r);
        triangle.lineTo(cx + r, cy);
        triangle.lineTo(cx - r * 0.6f, cy + r);
        triangle.close();
        paint.setColor(Color.WHITE);
        canvas.drawPath(triangle, paint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
