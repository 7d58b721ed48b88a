/*
 * Shows a dialog with a title, body text and an image, all taken from the arguments built by
 * newInstance. The modal type picks the background color, and for "about" it adds a second image.
 * Titles starting with certain words, or an empty title, change the margins and image sizes. The
 * dialog window's own background is made transparent so that only the inflated layout shows.
 */
package app.home;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.norrovik.almaali.R;

import utils.DimenUtils;

public class ModalFragment extends DialogFragment {



    /**
     * The arguments bundle carries all values so they survive the fragment being recreated;
     * onCreateView reads them back under the same keys.
     */
    public static ModalFragment newInstance(String modalType, int img, String title, String content) {
        ModalFragment frag = new ModalFragment();
        Bundle args = new Bundle();
        args.putInt("img", img);
        args.putString("title", title);
        args.putString("content", content);
        args.putString("modal_type", modalType);
        frag.setArguments(args);
        return frag;
    }


    public ModalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr_modal, container, false);

        String modalType = getArguments().getString("modal_type");
        int img = getArguments().getInt("img");
        String title = getArguments().getString("title");
        String content = getArguments().getString("content");

        TextView tTitle = view.findViewById(R.id.TXT_TITLE);
        tTitle.setText(title);
        TextView tContent = view.findViewById(R.id.TXT_CONTENT);
        tContent.setText(content);
        ImageView imageView1 = view.findViewById(R.id.IMG1);
        ImageView imageView2 = view.findViewById(R.id.IMG2);
        imageView1.setImageResource(img);
        ViewCompat.setElevation(imageView1, 10.0F);
        ViewCompat.setTranslationZ(imageView1, 100.0F);

        // Only "content" and "about" change the background; any other type keeps the layout's
        // default, and IMG2 gets an image only for "about".
        if (modalType.equals("content"))
            view.findViewById(R.id.LC).setBackgroundColor(getResources().getColor(R.color.ModalFragmentBackground));
        else if (modalType.equals("about")) {
            view.findViewById(R.id.LC).setBackgroundColor(getResources().getColor(R.color.ModalFragmentAboutBackground));
            ViewCompat.setTranslationZ(imageView2, 200.0F);
            imageView2.setImageResource(R.drawable.sh);
        }

        // The title's first characters choose the layout: one prefix shifts the main image by 10
        // dp, while another prefix or an empty title adds top spacing and enlarges both images.
        if (title.startsWith("ر")) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView1.getLayoutParams();
            lp.leftMargin = DimenUtils.dpToPx(requireContext(), 10);
        } else if (title.startsWith("مدارس") || title.equals("")) {
            ViewGroup.MarginLayoutParams lpCard = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.CRD).getLayoutParams();
            lpCard.topMargin = DimenUtils.dpToPx(requireContext(), 65);
            view.findViewById(R.id.LC).setPadding(0, DimenUtils.dpToPx(getContext(), 50), 0, DimenUtils.dpToPx(getContext(), 20));

            // The main image becomes 130 dp square and the second image 90 dp square.
            imageView1.getLayoutParams().width = imageView1.getLayoutParams().height = DimenUtils.dpToPx(getContext(), 130);
            imageView2.getLayoutParams().width = imageView2.getLayoutParams().height = DimenUtils.dpToPx(getContext(), 90);
        }

        Dialog modalWindow = getDialog();
        // Transparent, so the window's default frame does not show behind the layout.
        modalWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return view;
    }
}
