/*
 * Gives a pager three guide pages, each a centred white text view. Each page takes its text from
 * main_guide_pages at the page's position.
 */
package f1;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelnenia.remotecontrol.server.R;

/**
 * The main screen's guide: one page of text for each item of main_guide_pages.
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        GuidePage page = new GuidePage();
        Bundle arguments = new Bundle();
        // The position is kept in the arguments, so a page rebuilt by the fragment manager still
        // shows the right text.
        arguments.putInt("position", position);
        page.setArguments(arguments);
        return page;
    }

    @Override
    public int getCount() {
        // main_guide_pages needs at least three items, or the lookup at 642 runs past its end.
        return 3;
    }

    public static final class GuidePage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setGravity(Gravity.CENTER);
            text.setTextColor(0xFFFFFFFF);
            text.setText(getResources().getStringArray(R.array.main_guide_pages)[getArguments().getInt("position")]);
            return text;
        }
    }
}
