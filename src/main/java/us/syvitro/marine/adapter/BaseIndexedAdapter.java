package us.syvitro.marine.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import us.syvitro.marine.image.ImageLoader;

/**
 * Type parameters: H is the optional header and T the row item. A non-null header takes adapter
 * position 0.
 */
public abstract class BaseIndexedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements INameableAdapter {

    protected int viewMode;
    protected boolean isLoading = false;
    protected boolean isEmpty = false;
    protected ImageLoader artworkLoader;

    /**
     * Fallback letter for the fast-scroll bubble. Every row reports 'U' unless a subclass
     * overrides this.
     */
    @Override
    public Character getCharacterForElement(int position) {
        return 'U';
    }

}
