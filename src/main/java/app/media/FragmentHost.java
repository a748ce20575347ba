/*
 * Pairs a fragment with its hosting activity in an immutable holder that serves as a
 * MenuUtils.DocumentTreeTarget.
 */
package app.media;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

final class FragmentHost implements MenuUtils.DocumentTreeTarget {
    final Fragment fragment;
    final AppCompatActivity activity;

    FragmentHost(Fragment fragment, AppCompatActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }
}
