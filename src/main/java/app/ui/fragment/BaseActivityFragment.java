/*
 * Gives subclasses a fixed view lifecycle. onCreateView delegates inflation to createLayout,
 * onViewCreated stores the root view and calls initViews, and onDestroyView calls releaseViews and
 * then approveDetach. The hosting activity is cached by whichever of onViewCreated or
 * onActivityCreated first runs with an activity present, and onActivityAttached fires at that
 * moment.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class BaseActivityFragment extends Fragment {

    protected AppCompatActivity activity;
    protected View rootView;

    protected abstract void initViews(View rootView, Bundle savedInstanceState);

    protected abstract View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void approveDetach();

    protected abstract void onActivityAttached(AppCompatActivity activity);

    /**
     * Runs onActivityAttached at most once per instance, because once activity is set, later calls
     * from the other lifecycle method do nothing.
     */
    private void attachActivity() {
        if (getActivity() != null && activity == null) {
            activity = (AppCompatActivity) getActivity();
            onActivityAttached(activity);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        attachActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createLayout(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseViews();
        approveDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        initViews(rootView, savedInstanceState);
        // Comes after initViews, so code in onActivityAttached, such as starting a loader that
        // toggles the progress views, can use the views bound there.
        attachActivity();
    }

    protected abstract void releaseViews();
}
