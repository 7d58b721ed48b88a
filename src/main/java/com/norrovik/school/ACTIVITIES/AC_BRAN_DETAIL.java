/*
 * Shows the details of either the single school or one of two branches, chosen by the
 * R.bool.is_HAS_BRANS flag and the "id" extra, which AC_BRAN_MAIN fills with the tapped row's view
 * id. onCreate builds mapIntent and shows the location row only when an activity can handle it.
 * onClick then adds the map URI and launches the intent, so it depends on onCreate having run
 * first. Exceptions in both methods are swallowed.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.norrovik.almaali.R;

public class AC_BRAN_DETAIL extends BaseActivity implements View.OnClickListener{
	/**
	 * Created once in onCreate with ACTION_VIEW and a fixed package; onClick only sets its data,
	 * so every tap reuses this same intent object.
	 */
	Intent mapIntent;
	
	@Override protected int getLayoutId() { return R.layout.ac_bran_detail; }

	@Override public void onClick(View view) {
		try {
			Uri gmmIntentUri = Uri.parse(getString(R.string.Bran_1_map_link));
			mapIntent.setData(gmmIntentUri);
			startActivity(mapIntent);
		}catch(Exception ignored){}
	}

	TextView locationText;
	@Override protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Glide.with(getBaseContext()).load(R.drawable.bg_template).into((ImageView) findViewById(R.id.bg_img));
			mapIntent = new Intent(Intent.ACTION_VIEW);
			mapIntent.setPackage("com.google.android.apps.maps");
			
			// Holds R.id.L_1 or R.id.L_2 when opened from AC_BRAN_MAIN; the default 0 matches
			// neither id.
			int code = getIntent().getIntExtra("id", 0);
			int img = 0;
			int desc_dynamic = 0;
			String ac = "";
			
			locationText = findViewById(R.id.TXT_LOCALTION);
			
			//if single branch (school)
			if (!getResources().getBoolean(R.bool.is_HAS_BRANS)) {
				ac = "عنواننا";
				img = R.drawable.sh_1;
				desc_dynamic = R.string.Bran_1;
				locationText.setText("موقع المدرسة على الخريطة");
			}else{
				locationText.setText("موقع الفرع على الخريطة");
				// In branch mode the id only picks the description string; img stays 0, and
				// setImageResource(0) leaves the image view without a drawable.
				if (code == R.id.L_1) {
					ac = "فرع البنين ";
					desc_dynamic = R.string.Bran_1;
					img = 0;
				}

				else if (code == R.id.L_2) {
					ac = "فرع البنات ";
					desc_dynamic = R.string.Bran_2;
					img = 0;
				}
			}

			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(ac);
			findViewById(R.id.TXT_TITLE).setVisibility(View.GONE);
			((TextView) findViewById(R.id.TXT_CONTENT)).setText(desc_dynamic);
			((ImageView)findViewById(R.id.IMG1)).setImageResource(img);

			// resolveActivity returns null when nothing installed can handle this intent for the
			// set package, so the row is hidden rather than offering a tap with nowhere to go.
			if (mapIntent.resolveActivity(getPackageManager())==null) {
				findViewById(R.id.L_POSITION).setVisibility(View.GONE);
			}else {
				findViewById(R.id.L_POSITION).setVisibility(View.VISIBLE);
				// The listener is attached only in this branch, so onClick runs only after the
				// intent has resolved.
				findViewById(R.id.L_POSITION).setOnClickListener(this);
			}
			
			
		}catch(Exception ignored){}
	}	
	
	
}
