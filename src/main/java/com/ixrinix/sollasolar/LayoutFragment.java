/*
 * Fragment that inflates a single layout resource. newInstance stores the resource id in the
 * arguments bundle rather than a field, so the id is restored when the system recreates the
 * fragment through the empty constructor.
 */
package com.ixrinix.sollasolar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutFragment extends Fragment {
    private int layoutResId;

    public LayoutFragment() {
        // Required empty public constructor
    }

    public static LayoutFragment newInstance(int layoutResId) {
        LayoutFragment fragment = new LayoutFragment();

        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putInt("layoutResId", layoutResId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or the key, layoutResId keeps its default of 0 and onCreateView
        // inflates that.
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            layoutResId = getArguments().getInt("layoutResId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }
}
