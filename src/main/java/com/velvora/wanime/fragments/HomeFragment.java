/*
 * Home screen: a three-tab pager of latest updates, favourites and most viewed, with drawer item 0
 * checked and its title shown. The pager is rebuilt with new tab fragments in onCreateView and
 * again on every onResume. A tab listener records the tab the user picks in the static
 * lastSelectedTab, and each rebuild selects that tab again. The static tabChangeCount makes the
 * listener ignore the first tab event after a rebuild.
 */
package com.velvora.wanime.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvora.wanime.MainActivity;
import com.velvora.wanime.R;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.details.EpisodeListFragment;
import com.velvora.wanime.lists.LatestUpdateFragment;
import com.velvora.wanime.lists.MostViewedFragment;
import com.velvora.wanime.lists.MyFavoriteFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment
{
	private LatestUpdateFragment	recentUpdatesFragment;
	private MostViewedFragment		mostViewedFragment;
	private MyFavoriteFragment		favesFragment;

	private ViewPager			viewPager;
	private TabLayout tabLayout;

	private View rootView;

	private void checkMenuItem()
	{
		MainActivity.navigationView.getMenu().getItem(menuIndex).setChecked(true);
	}

	private void showTitle()
	{
		AppState.getActivity().getSupportActionBar().setTitle(MainActivity.navTitles[menuIndex]);
	}

	private void updateMenuAndTitle()
	{
		checkMenuItem();
		showTitle();
		
		// Asks the activity to rebuild its options menu for this screen.
		AppState.getActivity().invalidateOptionsMenu();
	}

	/**
	 * Tab events seen since the last rebuild; lastSelectedTab is -1 until a tab has been recorded.
	 */
	public static int tabChangeCount = 0;
	public static int lastSelectedTab = -1;

	private void setupViewPager(ViewPager viewPager)
	{
		tabChangeCount = 0;

		recentUpdatesFragment = new LatestUpdateFragment();
		mostViewedFragment = new MostViewedFragment();
		favesFragment = new MyFavoriteFragment();

		HomePagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager());
		
		// Tab positions, which lastSelectedTab stores, are recent updates 0, favourites 1 and most
		// viewed 2.
		adapter.addFragment(recentUpdatesFragment, getResources().getString(R.string.title_home_tab_recent_updates));
		adapter.addFragment(favesFragment, getResources().getString(R.string.title_home_tab_my_faves));
		adapter.addFragment(mostViewedFragment, getResources().getString(R.string.title_home_tab_most_viewed));
		
		// The first tab event comes from setting up the pager; only later ones are remembered
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
            public void onTabSelected(TabLayout.Tab tab) {
				// Trace: a rebuild sets the count to 0, so the first event is skipped and the
				// count becomes 1. A tap on tab 2 then records 2, resets the count to 1 and
				// increments it to 2.
				if(tabChangeCount >= 1)
				{
					lastSelectedTab = tab.getPosition();
					tabChangeCount = 1;
				}
				
	            tabChangeCount++;
            }

			@Override
            public void onTabUnselected(TabLayout.Tab tab) {
	            
            }

			@Override
            public void onTabReselected(TabLayout.Tab tab) {
				if(tabChangeCount >= 1)
				{
					lastSelectedTab = tab.getPosition();
					tabChangeCount = 1;
				}
				
	            tabChangeCount++;
            }
		});
		
		// The listener replaces the previous rebuild's, and is set before the adapter so the event
		// caused by setAdapter is counted as the first.
		viewPager.setAdapter(adapter);

		// getTabAt returns null for an index outside the current tabs, so a stale value selects
		// nothing. The select call itself fires the listener, which records the same position
		// again.
		if(lastSelectedTab != -1 && tabLayout != null)
		{
			if(tabLayout.getTabAt(lastSelectedTab) != null)
			{
				tabLayout.getTabAt(lastSelectedTab).select();
			}
		}
		
	}

	/**
	 * Keeps fragments and titles as parallel lists filled together by addFragment.
	 */
	class HomePagerAdapter extends FragmentStatePagerAdapter
	{
		private final List<Fragment> fragments = new ArrayList<Fragment>();
		
		private final List<String> titles = new ArrayList<String>();
		
		public HomePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		public void addFragment(Fragment fragment, String title)
		{
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles.get(position);
		}
	}

	private void bindViews(View view)
	{
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		tabLayout = (TabLayout) view.findViewById(R.id.tabs);

		// Linked before any adapter exists, so the tabs follow whichever adapter setupViewPager
		// sets later.
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		// Inflated on restore too: the pager's restored tab fragments need its view.
		view = rootView = inflater.inflate(R.layout.activity_home, container, false);
		bindViews(rootView);

		updateMenuAndTitle();

		setupViewPager(viewPager);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public static String homeTag = "home";
	private int menuIndex = 0;

	@Override
	public void onResume()
	{
		super.onResume();

		if (viewPager != null)
		{
			// Each resume builds new tab fragments and selects lastSelectedTab again.
			setupViewPager(viewPager);
		}
		
		// Clears the episode list's static selection whenever the home screen resumes.
		EpisodeListFragment.selectedPosition = -1;
		
		updateMenuAndTitle();
	}
}
