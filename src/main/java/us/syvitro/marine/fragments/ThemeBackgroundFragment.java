/*
 * Lets the user pick a background image from a two-column grid of drawable resources supplied by a
 * loader. Picking an item stores its position in settings and applies the drawable to the
 * activity's background view at once. It also announces the change through a local broadcast
 * carrying the resource id and the position. Users without the pro version see a button that opens
 * the store page; for pro users that button and a text view are hidden. Setup runs from
 * onCreateView or later from onActivityCreated, and the loader is destroyed with the view.
 */
package us.syvitro.marine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.prompt.ActivityLauncher;
import app.core.listener.ItemClickListener2;
import app.ui.fragment.ScrollbarFragment;
import app.media.AppSettings;
import app.media.ThemeSettings;
import us.syvitro.marine.R;
import us.syvitro.marine.adapter.SpaceItemDecoration;
import us.syvitro.marine.adapter.ThemeAdapter;
import us.syvitro.marine.loader.DrawableListLoader;
import us.syvitro.marine.model.IntValue;

public class ThemeBackgroundFragment extends ScrollbarFragment implements ItemClickListener2, LoaderManager.LoaderCallbacks , View.OnClickListener{
    private ThemeAdapter themeAdapter;

    @Override
    public void onItemClick(View v, int position) {
        // Each item's value is a drawable resource id; the same id is applied to the background
        // below and sent as the "color" extra.
        int drawable = themeAdapter.items.get(position).getValue();
        themeAdapter.setSelectedPosition(position);
        // Stores the grid position, not the resource id, under "theme_background_pos".
        AppSettings.getInstance2(activity).putInt("theme_background_pos", position);
        activity.findViewById(R.id.background).setBackgroundResource(drawable);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("theme_background_changed").putExtra("color", drawable).putExtra("position", position));

    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    @Override
    protected void setupScrollBar() {

        // Needs the inherited rootView and recyclerView, which onCreateView sets before calling
        // this. Setting activity here also stops onActivityCreated from running setup again.
        activity = (AppCompatActivity) getActivity();
        activity.setTitle(R.string.theme_background_pref);
        if(!AppSettings.getInstance2(activity).isProVersion()){
            Button buttonbuy = (Button) rootView.findViewById(R.id.btn_play_store);

            buttonbuy.setOnClickListener(this);
            buttonbuy.setBackgroundColor(ThemeSettings.getInstance().getAccentColor());
        }else{
            rootView.findViewById(R.id.btn_play_store).setVisibility(View.GONE);
            rootView.findViewById(R.id.folders_current_directory_text).setVisibility(View.GONE);
        }
        // Loader id 30 is the same id that onDestroyView destroys.
        LoaderManager.getInstance(this).initLoader(30, null, this);
        setHasOptionsMenu(true);
        // Two columns, with a gap of space_10dp in pixels added by SpaceItemDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2 ));
        int space = getResources().getDimensionPixelSize(R.dimen.space_10dp);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        // The loader callbacks use raw types, so data is cast to List; setThemes also handles a
        // null result.
        setThemes((List) data);
    }

    @Override
    public Loader<List<IntValue>> onCreateLoader(int id, Bundle args) {
        return  new DrawableListLoader(activity);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Before the first result there is no adapter, and a reset does nothing.
        if (themeAdapter != null)
            themeAdapter.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs here only when onCreateView had no activity; once setupScrollBar has set
        // activity, it does not run a second time.
        if (activity == null)

            setupScrollBar();

    }

    @Override
    public void onClick(View v) {

        // The store page is chosen by the pro_package_name string resource.
        String sku = getActivity().getString(R.string.pro_package_name);
        ActivityLauncher.openPlayStore(getActivity(), sku);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theme_drawable, container, false);
        rootView.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.white));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songslist);

        if( getActivity() != null ) {

            setupScrollBar();
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onDestroyView() {

        // Destroys the loader along with the view, so a new view starts it again through
        // initLoader.
        LoaderManager.getInstance(this).destroyLoader(30);
        Log.e("destroy", "called");
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * The adapter is created once and later reused by swapping its items list, and it is attached
     * to the recycler view only if none is set yet. A null or empty list clears the current
     * adapter instead of replacing its items.
     */
    public void setThemes(List data){
        if(data != null && !data.isEmpty()) {

            if (themeAdapter == null) {
                themeAdapter = new ThemeAdapter(activity, data, this);
            } else
                themeAdapter.items = data;
            if (recyclerView.getAdapter() == null)
                recyclerView.setAdapter(themeAdapter);
            themeAdapter.notifyDataSetChanged();

        }else{
            if(themeAdapter !=null)
                themeAdapter.clear();
        }

    }
}
