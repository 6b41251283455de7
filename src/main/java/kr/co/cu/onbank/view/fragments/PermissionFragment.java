/*
 * Inflates the permission notice and hands the confirm button's click back to the hosting
 * IntroActivity, which asks for the permissions.
 */
package kr.co.cu.onbank.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kr.co.cu.onbank.IntroActivity;
import kr.co.cu.onbank.R;

/**
 * 앱 접근 권한 안내: tells why the app needs its permissions; the button asks for them.
 */
public class PermissionFragment extends Fragment {

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, container, false);
        // getActivity() is cast to IntroActivity, so this fragment only works inside that host.
        // Any other host throws ClassCastException when the button is clicked.
        view.findViewById(R.id.btnPermissionConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IntroActivity) getActivity()).checkPermission();
            }
        });
        return view;
    }
}
