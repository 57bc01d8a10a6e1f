/*
 * Base screen that gives subclasses a shared title bar (back button, title text, right button,
 * right text and title image), a toast helper that is safe to call from any thread, and an
 * invite-share action through the UMeng social SDK. It also reports resume and pause to UMeng
 * analytics for every subclass. A subclass must call setContentView with a layout holding the
 * title bar IDs and then initView before any setter here, because every setter works on fields
 * that initView fills and that stay null until then. Share results come back through
 * umShareListener, which toasts the outcome and closes the screen on success.
 */
package com.example.administrator.mochaebike;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.UserBean;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class BaseActivity extends Activity{

    private ImageButton btn_left;

    private TextView tv_title;
    private TextView tv_top_right;
    private ImageButton btn_right;

    private ImageView iv_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            }

    /**
     * Binds the title bar views by ID from the current content view and makes the left button
     * close the screen by default; setOnLeftClickListener replaces that default later.
     */
    public void initView(){
        btn_left=(ImageButton)findViewById(R.id.btn_top_left);
        btn_right=(ImageButton)findViewById(R.id.btn_top_right);
        tv_top_right=(TextView)findViewById(R.id.tv_top_right);
        tv_title=(TextView)findViewById(R.id.tv_title);
        iv_title=(ImageView)findViewById(R.id.iv_title);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void setTitle(String title){
        tv_title.setText(title);
    }

    public void setTitleBg() {
        iv_title.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides: passing true leaves the button as it is, so a button hidden earlier is not shown
     * again.
     */
    public void setLeftVisible(boolean left){
        if(!left){
            btn_left.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only shows: passing false leaves the layout's own visibility in place.
     */
    public void setRightVisible(boolean right){
        if(right) {
            btn_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like setRightVisible, this only shows the right text and never hides it.
     */
    public void setRightTextVisible(boolean right){
        if(right){
           tv_top_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The drawable goes to the left of the text; setCompoundDrawables draws it within its own
     * bounds, so the caller sets those bounds first.
     */
    public void setRightTextImage(Drawable drawable) {
        tv_top_right.setCompoundDrawables(drawable, null, null, null);
    }

    public void setRightText(String title){
        tv_top_right.setText(title);
    }

    public void setLeftImage(int id) {
        btn_left.setImageResource(id);
    }

    public void setRightImage(int id) {
        btn_right.setImageResource(id);
    }

    public void setOnLeftClickListener(View.OnClickListener onLeftLClickListener) {
        btn_left.setOnClickListener(onLeftLClickListener);
    }

    public void setOnRightClickListener(View.OnClickListener onRightClickListener) {
        btn_right.setOnClickListener(onRightClickListener);
    }

    public void setOnRightTextClickListener(View.OnClickListener onRightTextClickListener) {
        tv_top_right.setOnClickListener(onRightTextClickListener);
    }

    /**
     * Posted to the UI thread so network callbacks running on background threads can call it
     * directly.
     */
    public void toast(final String str) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BaseActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shares the invite link to the given platform; PayActivity and ShareActivity use it.
     */
    protected void share(SHARE_MEDIA share_media) {
        // The thumbnail is the launcher icon, and the link carries the phone number of the
        // UserBean singleton, so a user must be logged in before sharing.
        UMImage thumb = new UMImage(BaseActivity.this, R.drawable.ic_launcher);
        UMWeb web = new UMWeb("http://ebike-share.example/inviteHtml.html?" + "mobile=" + UserBean.getUserBean().getTel() + "&from=singlemessage&isappinstalled=0");

        web.setTitle("快骑电车分享好友，得优惠券");//标题
        web.setThumb(thumb);  //缩略图
        web.setDescription("邀请好友一起骑行！分享好友，的优惠券，免费骑行。");//描述
        new ShareAction(BaseActivity.this)
                .setPlatform(share_media)
                .withMedia(web)
                .setCallback(umShareListener)
                .share();

    }

    /**
     * Shared by every share call; on success it toasts and finishes the current screen, on cancel
     * it only toasts.
     */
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
            // Takes the second space-separated word and keeps what follows its full-width colon,
            // e.g. a message "错误 码：2008 x" gives "码：2008", then "2008", and the toast reads "失败
            // 2008".
            String[] errors = throwable.getMessage().split(" ");
            toast("失败" + "  " + errors[1].split("：")[1]);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            toast("分享取消了");
        }
    };

    @Override
    protected void onResume() {
        // The onResume and onPause calls form a pair, which lets UMeng measure how long each
        // screen is in front.
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }


}
