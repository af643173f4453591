/*
 * Fragment whose layout holds a single button; pressing it starts MainActivity using the hosting
 * activity's base context.
 */
package com.elbero.version5.Adata;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Tab1 extends Fragment {

    public Button fmsStart;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_1, container, false);

       fmsStart=(Button)v.findViewById(R.id.FMS);
        fmsStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity().getBaseContext(),MainActivity.class);
                startActivity(i);

            }
        });
        return v;
    }
}
