/*
 * Backs the play-queue RecyclerView with Song rows that can be dragged by a handle, swiped either
 * way and filtered by title or artist. Drag and swipe callbacks from the advrecyclerview library
 * only report to the QueueActionListener set by setListener. The row list itself changes through
 * moveItem, removeItem and removeItemFromService. Taps and menu clicks go to that listener, while
 * option-button clicks and long presses go to itemEventListener through ItemClickListener and
 * ItemLongClickListener. items holds the shown rows, allItems the unfiltered copy made on the
 * first filter pass, and currentSongId picks the row drawn bold.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.List;

import app.prompt.ActivityLauncher;
import app.core.listener.ItemActionListener;
import app.model.Song;
import app.media.AppSettings;
import app.media.FileUtils;
import app.media.ThemeSettings;
import us.syvitro.marine.R;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.helpers.PlaybackUtils;

public class QueueAdapter extends RecyclerView.Adapter implements
        DraggableItemAdapter,
        SwipeableItemAdapter,
        Filterable {
    
    private boolean preferEmbedded = false;
    /**
     * Created once in the constructor and shared by all rows. They read listener when clicked, so
     * a listener set later still receives them.
     */
    private View.OnClickListener itemClickHandler, menuClickHandler;

    private boolean showAlbumArt = false;

    private List<Song> allItems;
    private int layoutResId;

    /**
     * Only appears in the log message written when getItemId gets an out-of-range position.
     */
    private boolean fromQueue = false;
    private List<Song> items;
    private long currentSongId;
    /**
     * Package-private so the click and long-click helper classes can reach it.
     */
    ItemActionListener itemEventListener;
    private ImageLoader imageLoader;
    private QueueActionListener listener;
    
    /**
     * Holder whose containerView is the part that slides when swiped; dragHandleView is the only
     * area that can start a drag.
     */
    public static class QueueViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        TextView titleView;
        TextView timeView;
        TextView artistView;
        ImageButton optionButton;
        ImageView albumArtView;
        View containerView;
        public View dragHandleView;

        public QueueViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.line_one);
            timeView = (TextView) itemView.findViewById(R.id.time);
            artistView = (TextView) itemView.findViewById(R.id.line_two);
            albumArtView = (ImageView) itemView.findViewById(R.id.albumart);
            optionButton = (ImageButton) itemView.findViewById(R.id.optionbutton);
            containerView = itemView.findViewById(R.id.container);
            dragHandleView = itemView.findViewById(R.id.drag_handle);
            // Gives the option button a ripple on a transparent background, tinted light for the
            // dark theme and dark for the light theme.
            optionButton.setBackground(FileUtils.createRippleDrawable(Color.TRANSPARENT,
                    androidx.core.content.ContextCompat.getColor(itemView.getContext(), ThemeSettings.getInstance().darkTheme ? R.color.transparent_white : R.color.transparent_black)));
        }

        @Override
        public View getSwipeableContainerView() {
            return containerView;
        }
    }
    
    public QueueAdapter(final AppCompatActivity activity, List<Song> items,
                        IMusicService service, ItemActionListener eventListener) {
        this.items = items;
        this.itemEventListener = eventListener;
        this.showAlbumArt = AppSettings.getInstance2(activity).isLoadAlbumArt();
        this.preferEmbedded = AppSettings.getInstance2(activity).isPreferEmbedded();
        // Taken once here; updateCurrentSong refreshes it when playback moves on.
        this.currentSongId = PlaybackUtils.getCurrentAudioId(service);
        this.imageLoader = ImageLoader.getInstance(activity);
        if (ThemeSettings.getInstance().darkTheme) {
            layoutResId = R.layout.queue_list_item_dark;
        } else {
            layoutResId = R.layout.queue_list_item_light;
        }
        itemClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A tap on the whole row reports true.
                    listener.onItemTapped(v, true);
                }
            }
        };

        menuClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A tap on the container reports false, and it passes the row's item view
                    // rather than the container that was clicked.
                    listener.onItemTapped(RecyclerViewAdapterUtils.getParentViewHolderItemView(v), false);
                }
            }
        };
        // Stable ids come from getItemId, which uses each song's position value, not its song id.
        setHasStableIds(true);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Song> filtered = new ArrayList<>();
                if (allItems == null) {
                    allItems = new ArrayList<>(items);
                }
                if (constraint == null || constraint.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < allItems.size(); i++) {
                        Song item = allItems.get(i);
                        if (item.getTitle().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                item.getArtist().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filtered.add(item);
                        }
                    }

                    results.count = filtered.size();
                    results.values = filtered;
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<Song>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions are logged and map to -1 instead of throwing.
        if (position >= 0 && position < getItemCount()) {
            return items.get(position).getPosition();
        } else {
            Log.e("MyDSItemAdapter", "position is" + position + " count is"
                    + getItemCount() + " from queue" + fromQueue);
            return -1;
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public List<Song> getItems() {
        return items;
    }

    public Song getItem(int position) {
        return items.get(position);
    }

    public long getSongId(int pos) {
        // Negative positions are treated as 0, so getSongId(-1) returns the first row's song id.
        if (pos < 0) pos = 0;
        return items.get(pos).getSongId();
    }

    public int getSelectedCount() {
        if(items==null) {
            return 0;
        }
        int selectedCount = 0;
        for (Song song : items) {
            if(song.isSelected()) {
                ++selectedCount;
            }
        }
        return selectedCount;
    }

    /**
     * If the target is past the end, it is pulled back to the last index: with 5 rows, to = 7
     * becomes 4. The item at from is removed before media is inserted, so indexes after from shift
     * down by one first.
     */
    public void moveItem(Song media, int from, int to) {
        if(to>=items.size()) {
            to=items.size()-1;
        }
        items.remove(from);
        items.add(to,media);
        notifyItemMoved(from, to);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final QueueViewHolder viewHolder = (QueueViewHolder) holder;
        final Song item = items.get(position);
        // Listeners are set again on every bind because recycled holders keep those of a previous
        // row. Each bind creates new long-click and option-button helpers bound to this holder.
        viewHolder.itemView.setOnClickListener(itemClickHandler);
        viewHolder.itemView.setOnLongClickListener(
                new ItemLongClickListener(this, viewHolder));
        viewHolder.containerView.setOnClickListener(menuClickHandler);
        viewHolder.titleView.setText(item.getTitle());
        viewHolder.timeView.setText(item.getDurationText());

        // The title is bold when this row's song id equals the id last read from the music
        // service. Every other row is reset to normal so recycled views don't stay bold.
        if (currentSongId == item.getSongId()) {
            viewHolder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            viewHolder.titleView.setTypeface(Typeface.DEFAULT);
        }
        viewHolder.artistView.setText(item.getArtist());
        viewHolder.optionButton.setOnClickListener(
                new ItemClickListener(this, viewHolder, item));
        String artworkKey = ActivityLauncher.buildSongKey(preferEmbedded, items.get(position));
        // Art is requested only when the setting is on; otherwise albumArtView is left as the
        // layout or a previous bind set it.
        if (showAlbumArt) {
            imageLoader.loadWithPlaceholder(
                    viewHolder.albumArtView,
                    artworkKey, 1,
                    item.getTitle());
        }
        // Resets any leftover swipe offset on recycled holders so the row is drawn in place.
        viewHolder.setSwipeItemHorizontalSlideAmount(0);
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        final QueueViewHolder vh = (QueueViewHolder) holder;
        final View containerView = vh.containerView;
        final View dragHandleView = vh.dragHandleView;

        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ActivityLauncher.isPointInView(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any row may be dropped at any position.
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        return new QueueViewHolder(view);
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // Returning null puts no range limit on dragging.
        return null;
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
        final QueueViewHolder vh = (QueueViewHolder) holder;

        // Uses the same handle test as onCheckCanStartDrag, so the handle only drags and the rest
        // of the row only swipes.
        if (isDragHandleHit(vh, x, y)) {
            // no swipe at all
            return SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
        } else {
            // swipe both left and right
            return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
        }
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // Redraws all rows before telling the listener the final position.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDragEnded(toPosition);
        }
    }

    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDragStarted(position);
        }
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d("MyDSItemAdapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        if (fromPosition == toPosition) {
            return;
        }

        if (listener != null) {
            listener.onItemMoved(items.get(fromPosition), fromPosition, toPosition);
        }
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type) {
    }

    @Override
    public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, final int position, int result) {
        Log.d("MyDSItemAdapter", "onSwipeItem(result = " + result + ")");
        switch (result) {
            // swipe left
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
                return new MoveToSwipedAction(QueueAdapter.this, position);
            // swipe right
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                return new RemoveItemAction(QueueAdapter.this, position);

            default:
                return null;
        }
    }

    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
        notifyDataSetChanged();
    }

    public boolean isDragHandleHit(QueueViewHolder holder, int x, int y) {
        final View containerView = holder.containerView;
        final View dragHandleView = holder.dragHandleView;

        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ActivityLauncher.isPointInView(dragHandleView, x - offsetX, y - offsetY);
    }

    public void pauseImageLoading() {
        imageLoader.pauseLoads();
    }

    /**
     * Result action for a right swipe. It reports the swiped position to the listener, but removal
     * from items is left to the listener's calls into this adapter.
     */
    private static class RemoveItemAction extends SwipeResultActionRemoveItem {
        private QueueAdapter adapter;
        private final int position;

        RemoveItemAction(QueueAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            if (adapter.listener != null) {
                adapter.listener.onItemRemoved(position);
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            // Drops the adapter reference so the finished action keeps nothing alive. Code added
            // after cleanup must not use adapter.
            super.onCleanUp();
            // clear the references
            adapter = null;
        }
    }

    /**
     * Result action for a left swipe. It only reports the position through onItemSwiped and leaves
     * items unchanged.
     */
    private static class MoveToSwipedAction extends SwipeResultActionMoveToSwipedDirection {
        private QueueAdapter adapter;
        private final int position;

        MoveToSwipedAction(QueueAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            if (adapter.listener != null) {
                adapter.listener.onItemSwiped(position);
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            adapter = null;
        }
    }

    /**
     * Re-reads the current song id and rebinds only nearby rows that show the new or the former
     * current song. The window is the visible range widened by 3 each way and clamped to the row
     * count: visible 5..12 with 14 rows gives 2..13. Without a LinearLayoutManager nothing is
     * rebound, and preferEmbedded is refreshed last; rebinds happen on a later layout pass, so
     * they still see the new value.
     */
    public void updateCurrentSong(Context context, IMusicService musicService, RecyclerView recyclerView) {
        long former = currentSongId;
        currentSongId = PlaybackUtils.getCurrentAudioId(musicService);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            return;
        }
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstViewItem = linearLayoutManager.findFirstVisibleItemPosition() - 3;
        int lastViewItem = linearLayoutManager.findLastVisibleItemPosition() + 3;
        firstViewItem = firstViewItem < 0 ? 0 : firstViewItem;
        lastViewItem = lastViewItem >= linearLayoutManager.getItemCount() ? linearLayoutManager.getItemCount() - 1 : lastViewItem;
        // A window of one row or less is skipped. An empty list gives first -1 − 3 → 0 and last -1
        // + 3 = 2 → count − 1 = -1, so nothing runs.
        if (firstViewItem < lastViewItem) {
            if (firstViewItem >= 0 && lastViewItem >= 0) {
                for (int i = firstViewItem; i <= lastViewItem; i++) {
                    try {
                        if (getSongId(i) == currentSongId || getSongId(i) == former) {
                            notifyItemChanged(i);
                        }
                    } catch (IndexOutOfBoundsException ignored) {
                        // If the layout manager counts more rows than items holds, the loop stops
                        // and every row is redrawn.
                        this.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
        preferEmbedded = AppSettings.getInstance2(context).isPreferEmbedded();
    }

    /**
     * Tells the service which entry to drop, then removes the row locally. While a filter copy
     * exists, the index sent is the song's place in the full list: a row shown at 0 but stored at
     * 7 sends 7. A RemoteException is ignored, and the local removal still happens.
     */
    public void removeItemFromService(int position, IMusicService service, boolean internal) {
        long id = getSongId(position);
        try {
            if (service != null) {
                service.removeQueueEntry(id, allItems == null ? position : allItems.indexOf(items.get(position)), internal);
            }
        } catch (RemoteException ignored) {
        }
        Song song = items.remove(position);
        if (allItems != null) {
            allItems.remove(song);
        }
        notifyItemRemoved(position);
    }

    /**
     * Removes the row from the shown list and, if present, from the filter copy, without calling
     * the service.
     */
    public void removeItem(int position) {
        Song song = items.remove(position);
        if (allItems != null) {
            allItems.remove(song);
        }
        notifyItemRemoved(position);
    }

    public void resumeImageLoading() {
        imageLoader.resumeLoads();
    }

    public void selectAll() {
        for(Song song : items) {
            song.setSelected(true);
        }
        this.notifyDataSetChanged();
    }

    public void setListener(QueueActionListener listener) {
        this.listener = listener;
    }

    public void setFromQueue(boolean fromQueue) {
        this.fromQueue = fromQueue;
    }

    /**
     * Unlike AlbumAdapter.setAlbums, this replacement redraws right away; it also drops the filter
     * copy.
     */
    public void setItems(List<Song> items) {
        this.items = items;
        this.allItems = null;
        this.notifyDataSetChanged();
    }

    public void deselectAll() {
        for(Song song : items) {
            song.setSelected(false);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Callbacks through which the adapter reports taps, drags and swipes. The adapter changes its
     * own list only when the receiver calls back into it.
     */
    public interface QueueActionListener {
        void onItemTapped(View view, boolean clicked);
        void onItemMoved(Song media, int from, int to);
        void onItemRemoved(int position);
        void onItemSwiped(int position);
        void onDragStarted(int position);
        void onDragEnded(int position);
    }

}
