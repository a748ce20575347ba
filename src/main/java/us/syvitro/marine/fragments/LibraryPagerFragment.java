/*
 * Builds the library's tab pager from the tab list stored in AppSettings, turning each saved
 * item's integer type into a fragment class and title. getInitialTab reads an optional "pos"
 * argument and maps it to a pager position through the adapter that setPagerAdapter filled.
 * initViews sets the action bar title and hands the floating action button's setup and clicks to
 * the host activity, which must be both a MainActivity and a PlayQueueActivity or the casts throw.
 */
package us.syvitro.marine.fragments;

import android.view.View;

import java.util.List;

import app.model.LibraryItem;
import lib.common.tabs.TabBuilder;
import app.media.AppSettings;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.MainActivity;
import us.syvitro.marine.activities.PlayQueueActivity;

public class LibraryPagerFragment extends FabTabFragment {
    @Override
    protected void setPagerAdapter(TabBuilder adapter) {
        List<LibraryItem> items = AppSettings.getInstance2(activity)
                .getTabs(true, true);
        for (int i = 0; i < items.size(); i++) {
            LibraryItem item = items.get(i);

            // Types 0 to 7 each add one tab with the item's own type and title, while any other
            // type adds nothing, so a pager position can differ from the item's index in the saved
            // list.
            switch (item.getType()) {
                case 0: {
                    adapter.addTab(
                            SongsFragment.class, item.getType(),
                            item.getTitle()
                    );
                    break;
                }
                case 1: {
                    adapter.addTab(
                            ArtistsFragment.class, item.getType(),
                            item.getTitle()
                    );
                    break;
                }
                case 2: {
                    adapter.addTab(
                            AlbumsFragment.class, item.getType(),
                            item.getTitle()
                    );
                    break;
                }
                case 3: {
                    adapter.addTab(
                            GenreFragment.class, item.getType(),
                            item.getTitle()
                    );
                    break;
                }
                case 4: {
                    adapter.addTab(
                            PlaylistsListFragment.class, item.getType(),
                            item.getTitle()
                    );
                    break;
                }
                case 5: {
                    adapter.addTab(
                            FoldersFragment.class, item.getType(),
                            item.getTitle()
                    );
                    break;
                }
                case 6:
                    adapter.addTab(
                            QueueFragment.class, item.getType(),
                            item.getTitle()
                    );
                    break;
                case 7:
                    adapter.addTab(
                            PlayQueueFragment.class, item.getType(),
                            item.getTitle()
                    );
                    break;
            }
        }
    }

    @Override
    protected int getInitialTab() {
        if (getArguments() != null) {
            // -1 is the fallback when the argument is absent; for example PlaylistsFragment passes
            // 4 for its playlist entry.
            int position = getArguments().getInt("pos", -1);
            // The value is not used as a pager index directly but goes through getPositionForTab,
            // since skipped or reordered tabs would make a raw index wrong.
            return position == -1 ? super.getInitialTab() : pagerAdapter.getPositionForTab(position);
        } else {
            return super.getInitialTab();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.library);
        }

        // The button is set up only once through the activity, so returning to this screen reuses
        // the existing button.
        if (!((MainActivity) activity).isFabInitialized()) {
            ((PlayQueueActivity) activity).initFab();
        }
        // The listener is replaced on every initViews call, so clicks always go to the current
        // host activity.
        getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlayQueueActivity) activity).onFabClicked();
            }
        });
    }
}
