/*
 * Invite screen: each of the four buttons maps to one share target and passes it to the inherited
 * share method.
 */
package com.example.administrator.mochaebike;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 邀请好友
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_qq, btn_sina, btn_wx, btn_friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("邀请好友");
        btn_qq = (Button) findViewById(R.id.btn_qq);
        btn_sina = (Button) findViewById(R.id.btn_sina);
        btn_wx = (Button) findViewById(R.id.btn_wx);
        btn_friend = (Button) findViewById(R.id.btn_friend);
        btn_qq.setOnClickListener(this);
        btn_sina.setOnClickListener(this);
        btn_wx.setOnClickListener(this);
        btn_friend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // btn_wx shares to WEIXIN (a chat), while btn_friend shares to WEIXIN_CIRCLE; btn_sina
        // maps to SINA and btn_qq to QQ.
        switch (v.getId()) {
            case R.id.btn_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.btn_sina:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.btn_wx:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.btn_friend:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
        }
    }
}
