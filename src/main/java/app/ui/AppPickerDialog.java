/*
 * Shows a dialog listing launchable apps with checkboxes so the user can pick some of them.
 * onCreate builds the body and buttons, then starts LoadAppsTask. The task queries the package
 * manager off the main thread, pre-checks entries found in selectedPackages, adds home, dialer and
 * virtual keyboard entries, sorts with AppOrderComparator and installs an AppListAdapter. Check
 * state lives on the AppItem objects, and collectSelected turns it back into package names. In
 * close-only mode the items go to the callback when the dialog is destroyed.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welsaro.floatingbutton.R;

import app.base.BaseDialogFragment;
import app.camera.DispatchCallback;
import app.camera.MultiCallback2;
import app.camera.MultiTaskCallback;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppPickerDialog extends BaseDialogFragment {
	public static final int DEFAULT_MODE = 0;

	// === models ===
	public static final class AppItem {
		public String packageName;
		public String label;
		public Drawable icon;
		/**
		 * An android.resource URI that the adapter loads through Glide, used only when icon is
		 * null.
		 */
		public Uri iconUri;
		/**
		 * Toggled by the adapter's rows and read back by collectSelected.
		 */
		public boolean checked = false;
	}

	// === public types ===
	public interface SelectionCallback {
		void onSelectionChanged(ArrayList<AppItem> items);

		void onCancel();
	}

	// === fields ===
	public View contentView;
	public SelectionCallback callback;
	/**
	 * Package names to pre-check. LoadAppsTask copies this set in its constructor, so it must be
	 * filled before onCreate, and later changes do not affect a load already running.
	 */
	public final HashSet<String> selectedPackages = new HashSet<>();

	public AppListAdapter adapter;
	public ListView listView;
	/**
	 * When true the dialog has only a Close button, and onDestroy reports the items to the
	 * callback.
	 */
	public boolean closeOnly;
	/**
	 * Read in onCreate to pick the title: 0 uses the auto-hide string, 1 the auto-show string, and
	 * any other value leaves titleResId as it was.
	 */
	public int mode = DEFAULT_MODE;
	public LoadAppsTask loadTask;


	public static final class AppListAdapter extends BaseAdapter implements View.OnClickListener {
		public final LayoutInflater inflater;
		public final ArrayList<AppItem> items = new ArrayList<>();
		public final int avatarSize;
		/**
		 * Held weakly so the adapter does not keep the activity alive; getView skips the Glide
		 * load when the reference has been cleared.
		 */
		public final WeakReference<Activity> activityRef;

		public AppListAdapter(FragmentActivity context, List<AppItem> items) {
			activityRef = new WeakReference<>(context);
			inflater = context.getLayoutInflater();
			// Copies the list, so later changes to the caller's list do not shift the rows.
			this.items.addAll(items);
			avatarSize = context.getResources().getDimensionPixelSize(R.dimen.list_item_leading_avatar_size);
		}

		@Override
		public int getCount() {
			// two extra rows on top: "select all" and "deselect all"
			return items.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Activity activity = activityRef.get();
			final ViewHolder viewHolder;
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.dialog_listitem_img_1linetext_checkbox, null, false);
				// The adapter handles row clicks itself; the holder stored as the tag tells
				// onClick which row was hit.
				view.setOnClickListener(this);
				viewHolder = new ViewHolder();

				viewHolder.imageView = view.findViewById(R.id.image);
				viewHolder.checkBox = view.findViewById(R.id.checkbox);
				viewHolder.textView = view.findViewById(R.id.text1);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Set on every bind because recycled views move between positions, and onClick relies
			// on this value.
			viewHolder.position = position;

			if (position == 0) {
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.imageView.setVisibility(View.GONE);

				viewHolder.textView.setText(android.R.string.selectAll);
			} else if (position == 1) {
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.imageView.setVisibility(View.GONE);

				viewHolder.textView.setText(R.string.deselect_all);
			} else {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.imageView.setVisibility(View.VISIBLE);

				// App rows sit below the two header rows, so the offset is 2: position 5 shows
				// items.get(3).
				AppItem item = items.get(position - 2);
				// A drawable set directly wins over the URI. The URI is loaded through Glide at
				// avatar size, showing the question drawable on error, and an entry with neither
				// shows the question drawable.
				if (item.icon != null) {
					viewHolder.imageView.setImageDrawable(item.icon);
				} else if (item.iconUri != null) {
					if (activity != null) {
                        ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) Glide.with(activity)
                                .load(item.iconUri)
                                .override(avatarSize, avatarSize))
                                .error(R.drawable.question))
                                .into(viewHolder.imageView);
					}
				} else {
					viewHolder.imageView.setImageResource(R.drawable.question);
				}
				viewHolder.checkBox.setChecked(item.checked);
				viewHolder.textView.setText(item.label);
			}

			return view;
		}

		@Override
		public void onClick(View v) {
			final ViewHolder viewHolder = (ViewHolder) v.getTag();
			if (viewHolder == null) {
				return;
			}
			if (viewHolder.position == 0) {
				//select all
				for (int i = 0; i < items.size(); i++) {
					items.get(i).checked = true;
				}
				notifyDataSetChanged();
			} else if (viewHolder.position == 1) {
				//deselect all
				for (int i = 0; i < items.size(); i++) {
					items.get(i).checked = false;
				}
				notifyDataSetChanged();
			} else {
				// An app row toggles only its own box and writes the new state back to its item
				// without rebinding the list; the header rows change every item and therefore call
				// notifyDataSetChanged.
				viewHolder.checkBox.toggle();
				items.get(viewHolder.position - 2).checked = viewHolder.checkBox.isChecked();
			}
		}

		public static final class ViewHolder {
			public ImageView imageView;
            public AppCompatCheckBox checkBox;
			public TextView textView;
			public int position;
		}
	}

	public static final class LoadAppsTask extends AsyncTask<Void, Void, List<AppItem>> {
		public final WeakReference<AppPickerDialog> dialogRef;
		/**
		 * Copied at construction so the background thread never reads the live set, which
		 * onDestroy clears and collectSelected refills.
		 */
		private final HashSet<String> selectedSnapshot;

		public LoadAppsTask(AppPickerDialog dialog) {
			dialogRef = new WeakReference<>(dialog);
			selectedSnapshot = new HashSet<>(dialog.selectedPackages);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The weak reference is re-checked in every step because the dialog can be gone by the
			// time each step runs.
			final AppPickerDialog dialog = dialogRef.get();
			if (dialog == null) {
				return;
			}
            System.currentTimeMillis();
			dialog.showLoading(true);
		}

		@Override
		protected List<AppItem> doInBackground(Void... voids) {

			final AppPickerDialog dialog = dialogRef.get();
			if (dialog == null) {
				// Returning null makes onPostExecute do nothing.
				return null;
			}
			final Context context = dialog.getActivity();
			if (context == null) {
				return null;
			}
			final PackageManager pm = context.getPackageManager();
			String homePackageName = "";
			String homeActivityName = "";
			String dialerPackageName = "";
			String dialerAppName = "";
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// The default home activity; its label is compared below with launcher labels to
			// decide whether a separate home entry is needed.
			ResolveInfo home = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (home != null) {
				homePackageName = home.activityInfo.packageName;
				try {
					homeActivityName = home.loadLabel(pm).toString();
				} catch (Exception ignored) {

				}
			}
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setAction(Intent.ACTION_DIAL);
			ResolveInfo dialer = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (dialer != null) {
				dialerPackageName = dialer.activityInfo.packageName;
				dialerAppName = dialer.loadLabel(pm).toString();
			}

			final HashSet<String> selected = selectedSnapshot;

			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			int flags = 0;
			final List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, flags);
			boolean hasHomeApp = false;
			boolean hasDialerApp = false;
			final ArrayList<AppItem> items = new ArrayList<>(appList.size());
			for (ResolveInfo ri : appList) {
				String packageName = ri.activityInfo.packageName;
				String label = ri.loadLabel(pm).toString();
				// Matching is by label, not package, so any launcher entry whose label equals the
				// home or dialer label stops the extra entry from being added later.
				if (label.equals(homeActivityName)) {
					hasHomeApp = true;
				} else if (label.equals(dialerAppName)) {
					hasDialerApp = true;
				}
				final AppItem item = new AppItem();
				try {
					// A resource URI is preferred so that Glide can load and scale the icon lazily
					// in getView; if the package context or resource names cannot be resolved, the
					// drawable is loaded right away instead.
					int iconId = ri.activityInfo.getIconResource();
					Resources res = context.createPackageContext(packageName, 0).getResources();
					item.iconUri = new Uri.Builder()
							.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
							.authority(packageName)
							.path(res.getResourceTypeName(iconId))
							.path(res.getResourceEntryName(iconId))
							.path(String.valueOf(iconId))
							.build();
				} catch (Exception ignored) {
					item.icon = ri.loadIcon(pm);
				}

				item.label = label;
				item.packageName = packageName;
				item.checked = false;
				// Exact, case-sensitive match against the snapshot; the virtual keyboard check
				// below ignores case.
				if (selected != null) {
					for (String pn : selected) {
						if (item.packageName.equals(pn)) {
							item.checked = true;
							break;
						}
					}
				}
				items.add(item);
			}
			// Added only on API 24 and later, under the fixed package name that AppOrderComparator
			// also recognises.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				//virtual keyboard
				final AppItem item = new AppItem();
				item.icon = ContextCompat.getDrawable(context, R.drawable.keyboard);
				item.label = context.getResources().getString(R.string.virtual_keyboard);
				item.packageName = "pkg_name_virtual_keyboard";
				if (selected != null) {
					for (String pn : selected) {
						if (pn.equalsIgnoreCase(item.packageName)) {
							item.checked = true;
							break;
						}
					}
				}
				items.add(item);
			}
			// Added only when no launcher entry matched the home label, so in the usual case the
			// home app appears once.
			if (!hasHomeApp && home != null) {
				//home
				final AppItem item = new AppItem();
				item.icon = home.loadIcon(pm);
				item.label = home.loadLabel(pm).toString();
				item.packageName = homePackageName;
				item.checked = false;
				if (selected != null) {
					for (String pn : selected) {
						if (item.packageName.equals(pn)) {
							item.checked = true;
							break;
						}
					}
				}
				items.add(item);
			}
			if (!hasDialerApp && dialer != null) {
				//dialer
				final AppItem item = new AppItem();
				item.icon = dialer.loadIcon(pm);
				item.label = dialer.loadLabel(pm).toString();
				item.packageName = dialerPackageName;
				item.checked = false;
				if (selected != null) {
					for (String pn : selected) {
						if (item.packageName.equals(pn)) {
							item.checked = true;
							break;
						}
					}
				}
				items.add(item);
			}

			Collator c = Collator.getInstance();
			// Sorting runs on the background thread with the default-locale collator.
			Collections.sort(items, new AppOrderComparator(homePackageName, dialerPackageName, c));

			return items;
		}


		@Override
		protected void onPostExecute(List<AppItem> result) {
			final AppPickerDialog dialog = dialogRef.get();
			// A null result means the dialog's activity was gone during the background step; the
			// loading indicator is then left as it is.
			if (dialog == null || result == null) {
				return;
			}
			dialog.showLoading(false);
			// Each finished load replaces the adapter with a new one built from result.
			dialog.adapter = new AppListAdapter(dialog.getActivity(), result);
			dialog.listView.setAdapter(dialog.adapter);
		}
	}

	// === helper: loading indicator ===
	public final void showLoading(boolean isLoading) {
        // Needs contentView, so it works only after onCreate has inflated the layout; while
        // loading, the list is made INVISIBLE rather than GONE.
        View indicatorView = contentView.findViewById(R.id.loading_indicator);
        indicatorView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (listView != null) {
            listView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        }
    }
    
	// === Lifecycle ===
	@Override
	public void onCreate(Bundle savedInstanceState) {
		androidx.activity.DebugLog.traceCaller();
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		contentView = inflater.inflate(R.layout.dialog_main_listview, null);
        listView = contentView.findViewById(R.id.listview);

		if (mode == 0) {
			titleResId = R.string.auto_hide_in_apps;
		} else if (mode == 1) {
			titleResId = R.string.auto_show_in_apps;
		}
		// The same inflated view is handed to the base dialog as its body.
		super.contentView = contentView;

		if (closeOnly) {
			negativeListener = new DispatchCallback(6);
			negativeTextResId = R.string.dlg_nv_btn_close;
		} else {
			// The cancel body of kind 12 is MultiCallback2.onPositive, and the "enable" body of
			// kind 8 is MultiTaskCallback.onNegative.
			negativeListener = new MultiCallback2(12, this)::onPositive;
			negativeTextResId = android.R.string.cancel;
		}
		if (!closeOnly) {
			setPositiveButton(R.string.action_enable, new MultiTaskCallback(8, this)::onNegative, true);
		}

		// The load starts here, so mode, closeOnly and selectedPackages must be set before
		// onCreate.
		loadTask = new LoadAppsTask(this);
		loadTask.execute();
	}

	@Override
	public void onDestroy() {
		androidx.activity.DebugLog.traceCaller();
		super.onDestroy();

		// In close-only mode there is no enable button, so the result goes to the callback here;
		// if loading never finished, an empty list is reported.
		if (closeOnly && callback != null) {
			if (adapter != null) {
				callback.onSelectionChanged(adapter.items);
			} else {
                callback.onSelectionChanged(new ArrayList<>());
            }
		}
		// Cleared only after the callback has run, and the callback reference is dropped so the
		// dialog no longer holds it.
		selectedPackages.clear();
		callback = null;
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
		adapter = null;

		if (loadTask != null) {
			// cancel(true) keeps onPostExecute from running, which would otherwise use the
			// listView that was just set to null.
			loadTask.cancel(true);
			loadTask = null;
		}
		// With listView already null, this only hides the loading indicator.
		showLoading(false);
	}

	// === selection helpers ===
	public final void collectSelected(ArrayList<AppItem> items) {
        // Rebuilds the selection from the items' checked flags, skipping null entries and empty
        // package names; duplicates collapse in the set.
        final HashSet<String> selected = selectedPackages;
        selected.clear();
        for (AppItem item : items) {
            if (item != null
                    && !TextUtils.isEmpty(item.packageName)
                    && item.checked) {
                selected.add(item.packageName);
            }
        }
    }

	public final void setSelectedPackages(Set<String> set) {
		selectedPackages.clear();
		// A null argument just leaves the selection empty.
		if (set != null) {
            selectedPackages.addAll(set);
        }
	}
}
