/*
 * Robolectric tests of the player's settings menu, driven by key events through dispatchKeyEvent
 * and by clicks on its two lists. openMenu starts PlayerActivity with a view intent for an mp4
 * file and presses Menu, so every test begins with the menu open. After each step, the main looper
 * is run two seconds ahead so the lists' slide animations and any layout finish before the next
 * check.
 */
package com.pelnenia.remotecontrol.server.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenia.remotecontrol.server.R;
import com.pelnenia.remotecontrol.server.widget.player.PlayerSettingView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private PlayerActivity activity;
    private PlayerSettingView menu;

    @Before
    public void openMenu() {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("file:///sdcard/movie.mp4"), "video/mp4");
        activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        menu = activity.settingView;
        press(KeyEvent.KEYCODE_MENU);
        idle();
    }

    /** Sends a key down and up the way the window does. */
    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static void idle() {
        // idleFor moves the looper clock forward and runs the messages due within that span, which
        // a plain idle would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Clicks the item at position, then lets layout and animations run. */
    private static void click(ListView list, int position) {
        // getChildAt counts only the children on screen, so the adapter position is shifted by the
        // first visible one. For example, position 3 with position 2 first visible is child 1.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()),
                position, position);
        idle();
    }

    @Test
    public void sixteenByNineSizesTheFrameAndIsPreselectedAfterwards() {
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(menu.primaryList, 0);
        click(menu.secondaryList, 1);
        View video = activity.videoView;
        assertEquals(activity.findViewById(R.id.player_root).getWidth(), video.getWidth());
        // Uses integer arithmetic: a frame 1280 wide must be 720 high.
        assertEquals(video.getWidth() * 9 / 16, video.getHeight());

        // Back closes the secondary list; reopening entry 0 then checks that the chosen ratio is
        // preselected.
        press(KeyEvent.KEYCODE_BACK);
        idle();
        click(menu.primaryList, 0);
        assertEquals(1, menu.secondaryList.getSelectedItemPosition());
    }

    @Test
    public void withoutNativePlayerOnlySmartIsOfferedAndChosen() {
        // Set before the decode entry is clicked, so the list it opens reflects this mode.
        activity.decodeMode = 2;
        click(menu.primaryList, 1);
        assertEquals(1, menu.secondaryList.getChildCount());
        TextView item = menu.secondaryList.getChildAt(0).findViewById(R.id.tv_secondary_item);
        assertEquals("Smart", item.getText().toString());

        click(menu.secondaryList, 0);
        // Choosing Smart sets mode 1 and reports it in a toast.
        assertEquals(1, activity.getDecodeMode());
        assertEquals("Decode mode changed to Smart", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subtitlesToastThatThereAreNone() {
        click(menu.primaryList, 2);
        assertEquals("This video has no subtitles", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesSecondaryListThenMenuAndIsDroppedWhileAnimating() {
        click(menu.primaryList, 0);
        press(KeyEvent.KEYCODE_BACK);
        press(KeyEvent.KEYCODE_BACK); // the lists are still sliding
        // Only the first back took effect, so just the secondary list closed.
        idle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, menu.primaryList.getVisibility());
        assertEquals(View.GONE, menu.secondaryList.getVisibility());

        press(KeyEvent.KEYCODE_BACK);
        idle();
        assertEquals(View.GONE, menu.getVisibility());
        // The third back hides the menu without finishing the player.
        assertFalse(activity.isFinishing());
    }
}
