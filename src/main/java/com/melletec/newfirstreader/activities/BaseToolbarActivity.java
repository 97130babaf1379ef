/*
 * Base for screens with a toolbar. A subclass calls initToolbar after setContentView, so that the
 * layout's toolbar already exists.
 */
package com.melletec.newfirstreader.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.melletec.newfirstreader.R;

/**
 * 带标题栏的页面基类：布局中的Toolbar作为ActionBar，返回箭头关闭页面
 */
public class BaseToolbarActivity extends BaseActivity {

    /**
     * The layout must contain R.id.toolbar; if it doesn't, findViewById returns null.
     */
    protected void initToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // Non-null only because the toolbar was just set as the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
