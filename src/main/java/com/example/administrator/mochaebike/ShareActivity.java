package com.example.administrator.mochaebike;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bean.UserBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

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
        switch (v.getId()) {
            case R.id.btn_qq:
                Share(SHARE_MEDIA.QQ);
                break;
            case R.id.btn_sina:
                Share(SHARE_MEDIA.SINA);
                break;
            case R.id.btn_wx:
                Share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.btn_friend:
                Share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
        }
    }

    private void Share(SHARE_MEDIA share_media) {
        UMImage thumb = new UMImage(ShareActivity.this, R.drawable.ic_launcher);
        UMWeb web = new UMWeb("http://ebike-share.example/inviteHtml.html?" + "mobile=" + UserBean.getUserBean().getTel() + "&from=singlemessage&isappinstalled=0");

        web.setTitle("邀请好友骑行，得优惠券");//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription("邀请好友一起骑行！分享好友，的优惠券，免费骑行。");//描述
        new ShareAction(ShareActivity.this)
                .setPlatform(share_media)
                .withMedia(web)
                .setCallback(umShareListener)
                .share();

    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            toast("分享成功了");
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            System.out.println(throwable.getMessage());
            String[] errors = throwable.getMessage().split(" ");
            toast("失败" + "  " + errors[1].split("：")[1]);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            toast("分享取消了");
        }
    };
}
