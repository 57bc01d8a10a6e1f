/*
 * Shows the push messages fetched from the server as a list and opens one in detail when it is
 * tapped. initView binds the ListView to an adapter over the list field, then posts to
 * getJpushList. The callback fills that same list from the response's "JPushList" array. On the UI
 * thread it then either refreshes the adapter or hides the list and shows the empty layout. A tap
 * stores a true boolean preference for that message, refreshes the rows and starts
 * MessageInfoActivity with the bean.
 */
package com.example.administrator.mochaebike;

import adapter.MessageAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bean.MessageBean;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preference.CommonPreference;

/**
 * 消息中心
 */


public class MessageCenterActivity extends BaseActivity {

    private ListView listview;
    /**
     * The adapter and the network callback share this one instance, so rows added here appear
     * after notifyDataSetChanged without making a new adapter.
     */
    private ArrayList<MessageBean> list=new ArrayList<>();
    private MessageAdapter adapter;
    private LinearLayout layout_nothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // Needs to run after setContentView, otherwise findViewById returns null for every view.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("消息中心");
        layout_nothing=(LinearLayout)findViewById(R.id.layout_nothing);
        listview=(ListView)findViewById(R.id.listView);
        adapter=new MessageAdapter(this,list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

              // The preference key is the id followed by the trimmed addtime with no separator, so
              // id "7" with addtime " 10:30 " gives the key "710:30".
              CommonPreference.setBooleanValue(list.get(position).getId()+list.get(position).getAddtime().trim(),true);
                adapter.notifyDataSetChanged();
                Intent intent=new Intent(MessageCenterActivity.this,MessageInfoActivity.class);
                // MessageInfoActivity reads this back with getSerializableExtra under the same
                // "message" key.
                intent.putExtra("message", list.get(position));
                startActivity(intent);
            }
        });

        // This overload sends no parameter map.
        HttpUtils.post(this, Urls.getJpushList, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("message:"+result);
                try {

                    // A response that is not a JSON object, or that has no "JPushList" array,
                    // throws here and lands in the catch, which shows the empty layout.
                    JSONArray array=new JSONObject(result).getJSONArray("JPushList");
                    for(int i=0;i<array.length();i++)
                    {
                        // Each element needs all four keys, because getString throws on a missing
                        // one and the remaining elements are skipped.
                        JSONObject object=array.getJSONObject(i);
                        MessageBean bean=new MessageBean();
                        bean.setId(object.getString("id"));
                        bean.setTitle(object.getString("title"));
                        bean.setAddtime(object.getString("addtime"));
                        bean.setDetails(object.getString("details"));
                        list.add(bean);
                    }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty array leaves the list empty, so the empty layout
                                // replaces the ListView.
                                if(list.size()==0)
                                {
                                    listview.setVisibility(View.GONE);
                                    layout_nothing.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });


                } catch (JSONException e) {
                    e.printStackTrace();

                    // A parse failure is shown the same way as an empty result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            listview.setVisibility(View.GONE);
                            layout_nothing.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                // A network failure only shows a toast and leaves the views as they were.
                toast("网络出现异常，请检查网络连接");
            }
        });
    }
}
