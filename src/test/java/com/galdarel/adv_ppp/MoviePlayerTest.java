/*
 * Plays a movie from the mounted expansion contents through MoviePlayer over the game screen.
 * play() writes the movie and skip images, requests playback, checks that the movie layout
 * replaces the GL view, and feeds the surface size that starts ShadowMediaPlayer. The tests then
 * end playback by completion, by a touch for skip type 1 and through the skip dialog for type 2,
 * and they check pause and resume.
 */
package com.galdarel.adv_ppp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdarel.silver_arrow.movie.MoviePlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The engine plays a movie from the expansion file over the game's GL view. */
public class MoviePlayerTest extends GameScreen {
    private View glView;
    private ShadowMediaPlayer player;

    /** Starts the game screen with a movie and the skip images in the OBB, and plays the movie. */
    private void play(int skipType) throws Exception {
        start(true);
        // The bytes are not decoded: the media info provider below gives every source its
        // duration.
        Files.write(new File(contents, "op.mp4").toPath(), new byte[] {1, 2, 3});
        File images = new File(contents, "base/movie");
        images.mkdirs();
        // Skip images go under base/movie in the contents folder, each an 8 by 4 PNG.
        for (String name : new String[] {"skip_msg@2x.png", "skip_btn_yes@2x.png", "skip_btn_no@2x.png"}) {
            ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", new File(images, name));
        }
        // Every source reports 60000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        glView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // Movie name relative to the contents, volume 0.5, and the skip type under test.
        MoviePlayer.OpenRequest("op.mp4", 0.5f, skipType);
        Wait.until(() -> MoviePlayer.m_Layout.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, glView.getVisibility());

        // as the device's display does once the movie surface is laid out
        shadowOf(MoviePlayer.m_View).getFakeSurfaceHolder().emitSurfaceChanged(0, 800, 480);
        // Idled so the surface-changed callback can start the player.
        shadowOf(Looper.getMainLooper()).idle();
        player = shadowOf(MoviePlayer.m_MediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(0.5f, player.getLeftVolume(), 0f);
        // The name is joined to the mount path.
        assertEquals(contents + "/op.mp4", MoviePlayer.GetAbsoluteFileName());
    }

    private void assertGameViewBack() {
        // Ending the movie brings the GL view back, hides the layout and leaves the player idle.
        Wait.until(() -> glView.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, MoviePlayer.m_Layout.getVisibility());
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
    }

    /** Touches the movie once it has run its first frames. */
    private static void touchMovie() {
        Wait.until(() -> MoviePlayer.m_MovieFrameCount >= 10);
        long now = SystemClock.uptimeMillis();
        // A single down at (1, 1) is the touch.
        MoviePlayer.m_View.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void moviePlaysAndGameViewComesBackOnCompletion() throws Exception {
        play(0);
        player.invokeCompletionListener();
        assertGameViewBack();
    }

    @Test
    public void touchStopsMovieOfSkipType1() throws Exception {
        // With skip type 1 a touch alone stops the movie.
        play(1);
        touchMovie();
        assertGameViewBack();
    }

    @Test
    public void skipDialogOfSkipType2StopsOnYesOnly() throws Exception {
        play(2);
        touchMovie();
        // With skip type 2 the touch opens a skip dialog instead.
        Dialog skip = ShadowDialog.getLatestDialog();
        assertTrue(skip.isShowing());
        // The view with id 3 keeps the movie playing and sets the skip result to 0; id 2 then
        // stops it.
        skip.findViewById(3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Wait.until(() -> MoviePlayer.GetSkipResult() == 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        touchMovie();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertGameViewBack();
    }

    @Test
    public void pauseAndResumeKeepPosition() throws Exception {
        play(0);
        // Advances 1.5 s of main-looper time so playback has a position past 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        controller.pause();
        int position = MoviePlayer.m_MediaPlayer.getCurrentPosition();
        assertTrue(position > 0);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Resume restarts at the saved position with the movie layout still shown.
        assertEquals(position, MoviePlayer.m_MediaPlayer.getCurrentPosition());
        assertEquals(View.VISIBLE, MoviePlayer.m_Layout.getVisibility());
    }
}
