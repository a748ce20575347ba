/*
 * Runnable that, when run, passes the stored drawer position to the fragment's callbacks, reading
 * the callbacks at run time and doing nothing if they are null.
 */
package us.syvitro.marine.fragments;

class NavItemSelectTask implements Runnable {

    final NavigationDrawerFragment fragment;

    final int position;

    NavItemSelectTask(
            NavigationDrawerFragment fragment, int position
    ) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        if (fragment.callbacks != null) {
            fragment.callbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
