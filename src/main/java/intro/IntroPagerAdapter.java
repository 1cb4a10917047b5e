/*
 * Pager adapter that serves pages from a caller-supplied list, so page order and count follow that
 * list exactly.
 */
package intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class IntroPagerAdapter extends FragmentPagerAdapter {
    private List pages;

    public IntroPagerAdapter(FragmentManager fm, List pages) {
        super(fm);
        // The list is kept by reference, so the caller's later changes show through getItem and
        // getCount.
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // An element that is not a Fragment throws ClassCastException when its page is requested.
        return (Fragment) pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
