/*
 * Starts each standalone screen directly and checks what it does. The splash screen closes itself
 * 500 ms of looper time after creation. The intro pager shows one of two sets of four pages,
 * chosen by the first entry of the "user" extra. Each help page loads its bundled HTML asset into
 * a WebView and closes on its back control.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elbenor.hello.HelloActivity;
import com.elbenor.unlimit.viewPage.IntroduceActivity;

import intro.IntroPageEight;
import intro.IntroPageFive;
import intro.IntroPageFour;
import intro.IntroPageOne;
import intro.IntroPagerAdapter;
import intro.IntroPageSeven;
import intro.IntroPageSix;
import intro.IntroPageThree;
import intro.IntroPageTwo;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screens nothing in the app starts; each is started directly. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneScreensTest {

    @Test
    public void helloShowsItsLayoutAndFinishesAfter500ms() {
        // The 500 ms deadline counts from this point, so the idling below is sized from here and
        // not from after setup.
        long created = SystemClock.uptimeMillis();   // setup() itself moves the clock on a frame
        HelloActivity a = Robolectric.buildActivity(HelloActivity.class).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
        // Advances the main looper to 499 ms after creation, one short of the deadline, so the
        // delayed finish must not have run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 499 - SystemClock.uptimeMillis()));
        assertFalse(a.isFinishing());
        // One more millisecond reaches 500 ms, and the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(a.isFinishing());
    }

    /** Pages the intro through, returning the class of the fragment shown at each position. */
    private static List<Class<?>> pagesShown(String firstUserEntry) {
        // Only the first entry of the "user" list decides which pages appear; the second is
        // filler.
        ArrayList<String> user = new ArrayList<>(Arrays.asList(firstUserEntry, "x"));
        Intent intent = new Intent().putExtra("user", user);
        IntroduceActivity a = Robolectric.buildActivity(IntroduceActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();
        assertTrue(adapter instanceof IntroPagerAdapter);
        List<Class<?>> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Jumps without smooth scrolling; the idle then runs pending fragment work so the page
            // is attached before it is checked.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // The adapter's getItem must return the same fragment instance the pager added, or
            // isAdded and getView fail.
            Fragment f = ((IntroPagerAdapter) adapter).getItem(i);
            assertTrue(f.isAdded());
            assertNotNull(f.getView());
            shown.add(f.getClass());
        }
        return shown;
    }

    @Test
    public void introWithYesShowsPagesFiveToEightOtherwiseOneToFour() {
        assertEquals(Arrays.asList(IntroPageFive.class, IntroPageSix.class, IntroPageSeven.class,
                IntroPageEight.class), pagesShown("YES"));
        assertEquals(Arrays.asList(IntroPageOne.class, IntroPageTwo.class, IntroPageThree.class,
                IntroPageFour.class), pagesShown("NO"));
    }

    /**
     * Checks that the WebView's last URL is the asset's file URL, that the asset exists and is not
     * empty, and that the back control finishes the activity.
     */
    private static void checkHelpPage(Class<? extends Activity> screen, int backId, int webId,
                                      String asset) throws Exception {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        WebView web = a.findViewById(webId);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = a.getAssets().open(asset)) {
            assertTrue(in.read() >= 0);
        }
        assertFalse(a.isFinishing());
        // performClick returns true only when a click listener ran, so this also proves the back
        // control is wired.
        assertTrue(a.findViewById(backId).performClick());
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpPagesLoadTheirBundledPageAndCloseOnBack() throws Exception {
        // WebShow's page is the Alexa help too (gaps.md: left as it is).
        checkHelpPage(WebShow.class, R.id.imageButtonMoreWebShowBack, R.id.MoreWebShow, "HowToAlexa.htm");
        checkHelpPage(WebShowHowToAlexa.class, R.id.backButton, R.id.webView, "HowToAlexa.htm");
        checkHelpPage(WebShowHowToGoogle.class, R.id.backButton, R.id.webView, "HowToGoogle.htm");
    }
}
