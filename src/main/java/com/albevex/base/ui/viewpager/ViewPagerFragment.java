/*
 * Hosts a set of paged fragments under a tab strip. onCreateView inflates the layout from
 * getLayoutId and finds a CustomViewPager by R.id.pager. It gives the pager the adapter from
 * createAdapter, registers this fragment as the pager's edge listener, attaches the tab strip and
 * moves to getStartPage. The tab strip forwards page changes back here, and onPageSelected records
 * the current position. Subclasses supply pages through TabPagerAdapter, whose fragments and
 * titles arrays drive the page count, the page content and the tab labels.
 */
package com.albevex.base.ui.viewpager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.albevex.base.R;
import com.albevex.base.ui.CursorListFragment;
import com.albevex.core.util.Logger;

public abstract class ViewPagerFragment extends CursorListFragment implements
		ViewPager.OnPageChangeListener, CustomViewPager.OnEdgeListener {

	protected CustomViewPager pager;
	protected ViewGroup container;
	/**
	 * Position last passed to onPageSelected; -1 means no page has been selected yet.
	 */
	int selectedPosition = -1;

	public TabPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * This method will be invoked when a new page becomes selected.
	 * 
	 * @param position
	 *            Position index of the new selected page.
	 */
	@Override
	public void onPageSelected(int position) {
		if (adapter != null) {
			adapter.getItem(position);
			if (selectedPosition != -1) {
				adapter.getItem(selectedPosition);
			}

		}
		selectedPosition = position;
	}

	/**
	 * Callback for edge listener: override for actually doing something.
	 */
	@Override
	public void onEdgeReached() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		container = (ViewGroup) inflater.inflate(getLayoutId(), null);

		pager = (CustomViewPager) container.findViewById(R.id.pager);
		if (pager != null) {
			// Keeps two pages on each side of the current one alive, so moving between nearby tabs
			// does not rebuild their fragments.
			pager.setOffscreenPageLimit(2);

			// createAdapter returns null unless overridden.
			adapter = createAdapter();
			pager.setAdapter(adapter);
			// CustomViewPager calls onEdgeReached when a swipe toward the next page ends while the
			// last page is showing.
			pager.edgeListener = this;

			// Must come after setAdapter, because the tab strip builds its tabs from the pager's
			// adapter.
			setupTabs();
			pager.setCurrentItem(getStartPage());

		}

		return container;
	}

	public void setupTabs() {
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) container
				.findViewById(R.id.tabs);
		if (tabs != null) {
			tabs.setViewPager(pager);
			// The strip takes the pager's page-change listener slot for itself, so this fragment
			// receives page events through the delegate.
			tabs.mDelegatePageListener = this;

		} else {
			Logger.error("Id tabs missing from ViewPager layout");
		}
	}

	/**
	 * Over-ride to provide your own layout here
	 * 
	 * @return
	 */
	protected int getLayoutId() {
		return R.layout.fragment_viewpager;
	}

	/**
	 * Over-ride this to change start page
	 * 
	 * @return
	 */
	protected int getStartPage() {
		return 0;
	}

	public final int getCurrentPage() {
		// Needs onCreateView to have found a pager first; when the layout lacks R.id.pager, pager
		// stays null.
		return pager.getCurrentItem();
	}

	/**
	 * Needs implementation for creating the view pager adapter
	 * 
	 * @return the correctly initialized view pager adapter
	 */
	protected TabPagerAdapter createAdapter() {
		return null;
	}

	/**
	 * Subclasses fill fragments and titles, normally from initFragments and initTitles. getCount
	 * returns fragments.length, so fragments must be non-null before the adapter reaches the
	 * pager.
	 */
	public abstract class TabPagerAdapter extends FragmentPagerAdapter
			implements PagerSlidingTabStrip.CustomTabProvider {
		@Override
		public CharSequence getPageTitle(int position) {
			return getTitle(position);
		}

		protected String titles[];

		protected int tabCount;
		public Fragment fragments[];

		public TabPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			// These hooks run before a subclass's field initializers. A subclass field that has an
			// initializer is reassigned after the hooks return, which overwrites anything a hook
			// stored in it.
			initFragments();
			initTitles();
			initWithContext(context);
			onInitComplete();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		private String getTitle(int position) {

			// Tabs show titles upper-cased; titles needs an entry for every page position.
			return titles[position].toUpperCase();

		}

		/**
		 * Over-ride for initialization of titles.
		 */
		protected void initTitles() {

		}

		/**
		 * Over-ride for initialization with context
		 */
		protected void initWithContext(Context context) {

		}

		/**
		 * Adapter is now ready.
		 */
		protected void onInitComplete() {
		}

		protected void initFragments() {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter may return a fragment that the FragmentManager already holds,
			// such as one restored after recreation, without calling getItem. Storing it here
			// keeps getItem returning the fragment that is actually shown.
			Fragment ret = (Fragment) super.instantiateItem(container, position);
			/*
			 * update fragments array with requested fragment
			 */
			if (fragments != null) {
				fragments[position] = ret;
			}

			return ret;
		}

		protected int tabIconIds[];

		@Override
		public final View getCustomTabView(ViewGroup viewGroup,
				int position) {
			LinearLayout tabItem = (LinearLayout) getActivity()
					.getLayoutInflater().inflate(R.layout.tabview, viewGroup,
							false);

			TextView tabTitle = (TextView) tabItem
					.findViewById(R.id.custom_psts_tab_title);
			if (tabTitle != null) {
				tabTitle.setText(getTitle(position));
				tabTitle.setTag(position);
			}

			return tabItem;

		}

		private void setTabSelected(View view, boolean selected) {
			TextView tabTitle = (TextView) view
					.findViewById(R.id.custom_psts_tab_title);
			if (tabTitle != null) {
				tabTitle.setSelected(selected);
			}
		}

		@Override
		public void tabSelected(View view) {
			setTabSelected(view, true);
		}

		@Override
		public final void tabUnselected(View view) {
			setTabSelected(view, false);
		}
	}

}
