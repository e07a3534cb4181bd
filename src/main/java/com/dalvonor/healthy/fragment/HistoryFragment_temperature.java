/*
 * Inflates a fixed temperature-history layout and returns it, with no state or logic of its own.
 */
package com.dalvonor.healthy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvonor.healthy.R;

public class HistoryFragment_temperature extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // false leaves adding the view to the fragment system; container only supplies layout
        // parameters.
        return layoutInflater.inflate(R.layout.layout_fragment_history_temperature,container,false);
    }

}
