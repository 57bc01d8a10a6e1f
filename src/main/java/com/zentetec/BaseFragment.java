/*
 * Forwards every click on a view this fragment listens to on to a single fragmentListener set by
 * the owner.
 */
package com.zentetec;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener {
    private fragmentListener listener;

    @Override
    public void onClick(View view) {
        // Requires setFragmentListener to have been called first; otherwise listener is null.
        listener.onclick();
    }

    public void setFragmentListener(fragmentListener listener) {
        this.listener = listener;
    }

    public interface fragmentListener {
        void onclick();
    }
}
