/*
 * Shows a welcome screen with two cards, each of which starts sign-in in the hosting AC_MAIN
 * activity in a different mode.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norrovik.almaali.R;
import com.norrovik.school.ACTIVITIES.AC_MAIN;

public class WelcomeFragment  extends Fragment {

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }


    public WelcomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_sys_welcome, container, false);

        view.findViewById(R.id.crd_USER_ID).setOnClickListener(view1 -> onUserIdClick(view1));
        view.findViewById(R.id.crd_PHONE).setOnClickListener(view1 -> onPhoneClick(view1));


        return view;
    }


    private void onUserIdClick(View view)
    {
        // The cast assumes the host is AC_MAIN; "UI_PWD" and "PHONE" select the sign-in mode
        // passed to startSignIn.
        AC_MAIN parentAc = (AC_MAIN)requireActivity();
        parentAc.startSignIn("UI_PWD");
    }

    private void onPhoneClick(View view)
    {
        AC_MAIN parentAc = (AC_MAIN)requireActivity();
        parentAc.startSignIn("PHONE");
    }
}
