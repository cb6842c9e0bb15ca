/*
 * Shows one button that stores the template folder's path in AppGlobals.lastPath and then opens
 * MergeActivity, which reads that static field. The path has to be set before startActivity so
 * that the next screen finds it.
 */
package com.obvevex.model.mini.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.becomepopular.m445.t0vestudio.R;
import com.obvevex.model.mini.base.AppGlobals;

import java.io.File;

/**
 * The start screen: one button that renders the template folder in MergeActivity.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText(R.string.make_video);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The template folder lies in the app's external files.
                AppGlobals.lastPath = new File(getExternalFilesDir(null), "template").getPath();
                startActivity(new Intent(MainActivity.this, MergeActivity.class));
            }
        });
        // The button is the whole content view, so the test finds it as child 0 of
        // android.R.id.content.
        setContentView(button);
    }
}
