// Stands in for android.support.v4.app.FragmentTabHost, which support-v4 r7 lacks:
// a TabHost whose tabs each show a support Fragment in a container view.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	private static class TabInfo {
		final String tag;
		final Class<?> fragmentClass;
		final Bundle args;
		Fragment fragment;

		TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
			this.tag = tag;
			this.fragmentClass = fragmentClass;
			this.args = args;
		}
	}

	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	private Context context;
	private FragmentManager fragmentManager;
	private int containerId;
	private TabInfo currentTab;
	private boolean attached;

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		setup();
		this.context = context;
		this.fragmentManager = manager;
		this.containerId = containerId;
		// This stub registers itself through setOnTabChangedListener, so a later call to that
		// method by app code replaces this host's own listener and tab switches stop swapping
		// fragments; the support library overrides that method to keep the app's listener
		// separately and call it after its own handling.
		setOnTabChangedListener(this);
	}

	public void addTab(TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
		// the tab's own content is an empty view; the fragment is shown in the container
		tabSpec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(context);
			}
		});
		TabInfo info = new TabInfo(tabSpec.getTag(), fragmentClass, args);
		// after the activity is recreated the manager may already hold this tab's fragment
		info.fragment = fragmentManager.findFragmentByTag(info.tag);
		tabs.add(info);
		addTab(tabSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		FragmentTransaction ft = fragmentManager.beginTransaction();
		TabInfo shown = findTab(getCurrentTabTag());
		for (TabInfo info : tabs) {
			if (info.fragment == null) {
				info.fragment = fragmentManager.findFragmentByTag(info.tag);
			}
			if (info != shown && info.fragment != null && !info.fragment.isDetached()) {
				ft.detach(info.fragment);
			}
		}
		showTab(shown, ft);
		ft.commit();
		fragmentManager.executePendingTransactions();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (!attached) {
			return;
		}
		// A tag with no matching tab gives null here, so the shown fragment is only detached,
		// unlike the support library, which throws IllegalStateException.
		TabInfo next = findTab(tabId);
		if (next == currentTab) {
			return;
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		showTab(next, ft);
		ft.commit();
	}

	private TabInfo findTab(String tag) {
		for (TabInfo info : tabs) {
			if (info.tag.equals(tag)) {
				return info;
			}
		}
		return null;
	}

	// detaches the shown tab's fragment and adds or re-attaches the next one
	private void showTab(TabInfo next, FragmentTransaction ft) {
		if (currentTab != null && currentTab != next && currentTab.fragment != null) {
			ft.detach(currentTab.fragment);
		}
		if (next != null) {
			if (next.fragment == null) {
				next.fragment = Fragment.instantiate(context, next.fragmentClass.getName(), next.args);
				ft.add(containerId, next.fragment, next.tag);
			} else if (next.fragment.isDetached()) {
				ft.attach(next.fragment);
			}
		}
		currentTab = next;
	}
}
