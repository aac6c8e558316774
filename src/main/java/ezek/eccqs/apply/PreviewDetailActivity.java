/*
 * Shows a four-stage history chart for a case, under the same header fields that
 * ApplyDetailActivity shows, with every stage on one line down the right side. initLayout fills
 * the header from PublicVars.baseInfo, converts the historyList array of the shared JSON object
 * into mList and derives successIndex. refreshList then binds CustomApplyAdapter with its own row
 * layout and stretches the ListView to its full content height. The adapter reads mList and
 * successIndex from the enclosing activity, so both are set before refreshList runs.
 */
package ezek.eccqs.apply;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ezek.base.EzekHeaderView;
import ezek.base.NavigationBar;
import ezek.bean.PublicVars;
import ezek.eccqs.R;
import ezek.io.JsonTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewDetailActivity extends EzekHeaderView {

    private String Tag = "ApplyDetailActivity";
    private NavigationBar nb;
    private View layout;
    private TextView line1_1, line1_2, line2_1, line3_1, line5_1;
    private List mList = new ArrayList();
    /**
     * One past the index of the last entry with a positive count; it stays -1 when no entry has
     * one or parsing fails, and then no row turns green.
     */
    private int successIndex = -1;

    private ListView mListView;
    private CustomApplyAdapter msgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the scroll to the top on each resume; layout must already have been inflated by
        // initLayout.
        ScrollView sv = (ScrollView) layout.findViewById(R.id.apply_scrollview);
        sv.smoothScrollTo(0, 0);
        PublicVars.getInstance().showVote = true;
    }

    /**
     * 初始化
     **/
    private void initLayout() {
        nb = new NavigationBar(this);
        nb.setBarTitle("審查履歷");
        nb.setLeftBarButton("返回");
        nb.setNavigationBarListener(this);
        contentView.addView(nb);

        LayoutInflater inflater = LayoutInflater.from(this);
        layout = inflater.inflate(R.layout.activity_apply_detail, null);
        line1_1 = (TextView) layout.findViewById(R.id.line1_content1);
        line1_2 = (TextView) layout.findViewById(R.id.line1_content2);
        line2_1 = (TextView) layout.findViewById(R.id.line2_content1);
        line3_1 = (TextView) layout.findViewById(R.id.line3_content1);
        line5_1 = (TextView) layout.findViewById(R.id.line5_content1);

        mListView = (ListView) layout.findViewById(R.id.historyListView);

        JSONObject jsonObject = PublicVars.getInstance().getJsonObject();
        // A failure on any header field, such as a null ACC_RLT, skips the list parsing as well,
        // leaving mList empty.
        try {
            // line1
            Map baseInfo = PublicVars.baseInfo;
            line1_1.setText((String) baseInfo.get("BARCODE"));
            line1_2.setText((String) baseInfo.get("P01_NAME"));
            // line5
            line5_1.setText((String) baseInfo.get("TMDNUM"));
            // line2
            String ADDR = (String) baseInfo.get("ADDR_DES");
            String LAND_DES = (String) baseInfo.get("LAND_DES");
            line2_1.setText("[地號]" + LAND_DES + "\n[地址]" + ADDR);
            // 審查結果,依狀態碼上色
            String ACC_RLT = (String) baseInfo.get("ACC_RLT");
            String CODE_DESC = (String) baseInfo.get("CODE_DESC");
            // Codes 018, 128, 238, 338 and 450 color the description red, 459 green, and anything
            // else blue.
            if (ACC_RLT.equals("018") || ACC_RLT.equals("128") || ACC_RLT.equals("238") || ACC_RLT.equals("338") || ACC_RLT.equals("450")) {
                line3_1.setText(Html.fromHtml(
                        "<font color=\"#ff1744\">" + CODE_DESC + "</font>"));
            } else if (ACC_RLT.equals("459")) {// 綠
                line3_1.setText(Html.fromHtml(
                        "<font color=\"#007F00\">" + CODE_DESC + "</font>"));
            } else {
                line3_1.setText(Html.fromHtml(
                        "<font color=\"#1958c1\">" + CODE_DESC + "</font>"));
            }
            // list
            JSONArray array = jsonObject.getJSONArray("historyList");
            mList = JsonTool.convertJSONArrayToList(array, null);
            // The last positive count wins: counts 1,0,1,0 give successIndex 3. A non-numeric
            // count throws and is caught below.
            for (int i = 0; i < mList.size(); i++) {
                Map<String, String> tempMap = (Map) mList.get(i);
                int tempCount = Integer.parseInt(tempMap.get("count"));
                if (tempCount > 0) {
                    successIndex = i + 1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when parsing failed, so the list may be empty.
        refreshList();
        contentView.addView(layout);
    }

    public void refreshList() {
        msgAdapter = new CustomApplyAdapter(this, mList, R.layout.activity_preview_detail_listitem, new String[]{"show_text"},
                new int[]{R.id.apply_item_1});
        mListView.setAdapter(msgAdapter);
        getListViewSize(mListView, msgAdapter);
    }

    /**
     * Sets the list height to all measured row heights plus a divider between each pair of rows
     * and 80 extra pixels, so every row shows at once. Four rows of 120 px with a 1 px divider
     * give 480 + 3 + 80 = 563; the return value is only the 480.
     */
    public  int getListViewSize(ListView myListView, CustomApplyAdapter myListAdapter) {
        //固定列表高度
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            //获取listview的每一个item
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            //获取item的高度和
            totalHeight += listItem.getMeasuredHeight();
        }

        //获取listview的布局参数
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        //设置高度
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1))+80;
        myListView.setLayoutParams(params);
        return totalHeight;
    }

    /**
     * 自訂Adapter審查流程
     ***/
    class CustomApplyAdapter extends SimpleAdapter {
        private Context customContext;
        private String stop_names[] = new String[]{
                "掛號\n初核", "幹事\n會議", "委員\n審議", "核定\n作業"
        };

        public CustomApplyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            customContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView stop_name_left = (TextView) view.findViewById(R.id.stop_name_left);
            LinearLayout stop_line_top_left = (LinearLayout) view.findViewById(R.id.stop_line_top_left);
            LinearLayout stop_line_bottom_left = (LinearLayout) view.findViewById(R.id.stop_line_bottom_left);
            ImageView stop_image_left = (ImageView) view.findViewById(R.id.stop_image_left);
            ImageView stop_image_out_left = (ImageView) view.findViewById(R.id.stop_image_out_left);

            stop_image_left.setVisibility(View.GONE);
            stop_image_out_left.setVisibility(View.GONE);


            TextView stop_name_right = (TextView) view.findViewById(R.id.stop_name_right);
            LinearLayout stop_line_top_right = (LinearLayout) view.findViewById(R.id.stop_line_top_right);
            LinearLayout stop_line_bottom_right = (LinearLayout) view.findViewById(R.id.stop_line_bottom_right);
            ImageView stop_image_right = (ImageView) view.findViewById(R.id.stop_image_right);
            ImageView stop_image_out_right = (ImageView) view.findViewById(R.id.stop_image_out_right);
            LinearLayout stop_line_middle = (LinearLayout) view.findViewById(R.id.stop_line_middle);

            //預設灰色
            stop_line_top_left.setBackgroundColor(Color.parseColor("#aaaaaa"));
            stop_line_bottom_left.setBackgroundColor(Color.parseColor("#aaaaaa"));
            stop_line_top_right.setBackgroundColor(Color.parseColor("#aaaaaa"));
            stop_line_bottom_right.setBackgroundColor(Color.parseColor("#aaaaaa"));
            stop_line_middle.setBackgroundColor(Color.parseColor("#aaaaaa"));

            //預設顯示
            stop_line_top_right.setVisibility(View.VISIBLE);
            stop_line_bottom_right.setVisibility(View.VISIBLE);

            //第一格顯示右端
            if (position == 0) {
                stop_line_top_left.setVisibility(View.GONE);
                stop_line_top_right.setVisibility(View.GONE);
            } else if (position == mList.size() - 1) {//最末格顯示左端
                stop_line_bottom_left.setVisibility(View.GONE);
                stop_line_bottom_right.setVisibility(View.GONE);
            }

            //特定顯示上下位置
            stop_line_top_left.setVisibility(View.GONE);
            stop_line_bottom_left.setVisibility(View.GONE);


            stop_line_middle.setVisibility(View.GONE);


            //特定顯示左右位置
            stop_name_left.setVisibility(View.GONE);
            stop_image_left.setVisibility(View.GONE);
            stop_image_out_left.setVisibility(View.GONE);


            Map<String, String> tempMap = (Map) mList.get(position);
            int tempCount = Integer.parseInt(tempMap.get("count"));

            // Rows before successIndex get green top lines, but a row's node and name turn green
            // only when its own count is positive. With counts 1,0,1,0 and successIndex 3, rows 0
            // to 2 have green top lines, row 1 keeps its default node, and only rows 0 and 1 get
            // green bottom lines, because the next row must also be reached.
            if (position < successIndex) {
                if(tempCount > 0){
                    stop_image_out_right.setImageResource(R.drawable.circle_view_green);
                    stop_name_right.setTextColor(Color.parseColor("#9CCC65"));
                }
                stop_line_top_right.setBackgroundColor(Color.parseColor("#9CCC65"));
                if (position + 1 < successIndex) {
                    stop_line_bottom_right.setBackgroundColor(Color.parseColor("#9CCC65"));
                }
            }



            // Only the right name view is set, as it is the only one left visible.
            stop_name_right.setText(stop_names[position]);
            return view;
        }
    }
}
