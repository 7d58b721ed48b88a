/*
 * Lists the branches as two rows, L_1 and L_2. Tapping either opens AC_BRAN_DETAIL with that row's
 * view id as the "id" extra, which the detail screen compares against the same ids. Setup errors
 * are shown in a short toast.
 */
package com.norrovik.school.ACTIVITIES;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norrovik.almaali.R;

public class AC_BRAN_MAIN extends BaseActivity implements View.OnClickListener {


    @Override
    protected int getLayoutId() {
        return R.layout.ac_bran_main;
    }
	
	
	@Override public void onClick(View view) {
		Intent intent = new Intent(this, AC_BRAN_DETAIL.class);
		intent.putExtra("id", view.getId());
		startActivity(intent);
	}
	
	
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		try {
			// Assigned before super.onCreate, the same order AC_CHAT and AC_CONTENT_RR use.
			toolbarTitle = "فروعنا";
			super.onCreate(savedInstanceState);
			Glide.with(getBaseContext()).load(R.drawable.bg_template).into((ImageView) findViewById(R.id.bg_img));
			findViewById(R.id.L_1).setOnClickListener(this);
			findViewById(R.id.L_2).setOnClickListener(this);

		}catch(Exception ee){
			Toast.makeText(this, ee.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	
}
