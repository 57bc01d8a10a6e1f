/*
 * Shows one message passed under the "message" extra: its details go in the text view and its
 * title becomes the screen title.
 */
package com.example.administrator.mochaebike;

import android.os.Bundle;
import android.widget.TextView;

import com.bean.MessageBean;

/**
 * 消息详情
 */
public class MessageInfoActivity extends BaseActivity {

    private TextView tv_message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        tv_message=(TextView)findViewById(R.id.tv_message);
        // The activity has to be started with this extra; if it is absent, bean is null and the
        // next line throws.
        MessageBean bean=(MessageBean) getIntent().getSerializableExtra("message");
        tv_message.setText(bean.getDetails());
        setTitle(bean.getTitle());
    }
}
