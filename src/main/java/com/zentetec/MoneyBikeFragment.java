/*
 * Inflates fragment_money_bike and makes its next button finish the hosting activity, ending the
 * flow instead of moving to another page.
 */
package com.zentetec;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.administrator.mochaebike.R;

public class MoneyBikeFragment extends BaseFragment {
    private View view;
    private Button btn_next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_money_bike, container, false);
        btn_next = (Button) view.findViewById(R.id.btn_fragment_bike_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishing the activity also removes this fragment. Nothing is saved or sent
                // first.
                getActivity().finish();
            }
        });
        return view;
    }
}
