// Stands in for the book payment page (a billing service's web page opened by
// BookDetailsActivity.goBuy). It shows the book and its price and pays nothing: closing it returns
// RESULT_CANCELED. Only a test's own call on the stub server (/stub/buy) marks a book bought.
package com.melletec.newfirstreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melletec.newfirstreader.domain.Book;

public class BookWebView4PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Book book = getIntent().getParcelableExtra("BOOK");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText("《" + book.getBookName() + "》 ￥" + String.format("%.2f", book.getCharge()) + "\n支付服务不可用");
        layout.addView(info);
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }
}
