package us.syvitro.marine.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import us.syvitro.marine.image.ImageLoader;

/**
 * VH is the row holder. Subclasses give each row's letter for the fast-scroll bubble.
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
