/*
 * List menu dialog. The constructor stores the items, title and two gravities, and onCreate builds
 * a ListView backed by MenuAdapter, which reads the same items list. The item click listener is
 * attached in onCreate, so setOnItemClickListener has to be called before the first show. Touching
 * the outside area dismisses the dialog without any item click.
 */
package com.dralevo.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.fenxiao.R;

import java.util.List;

/**
 * 操作选择菜单
 */
public class MenuDialog extends BaseDialog {

    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Shared with MenuAdapter, which reads it on every getCount and getView call; a null list
     * fails in getCount.
     */
    private List<String> items;
    private LayoutInflater inflater;
    private ListView listView;
    private String title;
    /**
     * Gravity applied to every item view; titleGravity applies only to the title.
     */
    private int gravity;
    private int titleGravity;
    private boolean canceledOnTouchOutside = true;

    public MenuDialog(Context context, List<String> items, String title, int gravity, int titleGravity) {
        super(context, R.style.translucentDialog);
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.title = title;
        this.gravity = gravity;
        this.titleGravity = titleGravity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menu);
        listView = (ListView) findViewById(R.id.listview_dialog_menu);
        TextView titleView = (TextView) findViewById(R.id.tv_dialog_title);
        // A non-empty title also shows its divider line; otherwise both are hidden.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            findViewById(R.id.dialog_title_line).setVisibility(View.VISIBLE);
            titleView.setGravity(titleGravity);
        } else {
            titleView.setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(itemClickListener);

        //点击外部区域
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                return false;
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Items are not exposed through the adapter; click handlers work from the position
         * argument.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh item view, ignoring the passed-in view, then sets its text and
            // gravity.
            TextView item = (TextView) inflater.inflate(R.layout.dialog_menu_item, null);
            item.setText(items.get(i));
            item.setGravity(gravity);
            return item;
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceled) {
        canceledOnTouchOutside = canceled;
    }
}
