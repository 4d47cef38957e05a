/*
 * Receives a deep link, saves its houseId query parameter under the houseId key in SpUtils, then
 * starts MainActivity and finishes itself.
 */
package com.welvinex.app.tzxmdb;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welvinex.app.tzxmdb.utils.SpUtils;

public class SkipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.appTheme3);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getData() must be non-null. A link without a houseId parameter saves null, and
        // MainActivity's TextUtils.isEmpty check then sends nothing.
        String houseId = getIntent().getData().getQueryParameter("houseId");
        SpUtils.getInstance(this).save("houseId", houseId);
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here removes this activity from the back stack, so Back does not return to it.
        finish();
    }
}
