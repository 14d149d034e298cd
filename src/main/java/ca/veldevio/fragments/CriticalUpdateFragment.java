/*
 * Inflates the critical update layout, whose single button opens the app's store listing through a
 * view intent.
 */
package ca.veldevio.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ca.veldevio.R;

/**
 * Tells the member that this version can no longer be used and opens the app's store page.
 */
public class CriticalUpdateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_critical_update, container, false);
        // The store address is built on each click from the running package name, so it always
        // points to the listing of the installed package; the system chooses the app that handles
        // the link.
        view.findViewById(R.id.critical_update_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            }
        });
        return view;
    }
}
