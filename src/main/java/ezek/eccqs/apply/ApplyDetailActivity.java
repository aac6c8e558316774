/*
 * Shows the review history of one case: a header filled from the shared PublicVars.baseInfo map,
 * and a vertical stage chart built from the historyList array of the shared JSON object.
 * initLayout fills the header, converts historyList into mList and derives successIndex, then
 * refreshList binds CustomApplyAdapter and stretches the ListView to its full content height. The
 * adapter reads mList and successIndex from the enclosing activity, so both must be set before the
 * list is bound; initLayout does this by calling refreshList only after parsing. Each row is one
 * stage: rows 2 and 5 are side branches drawn on the left, and the rest form a main line on the
 * right.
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

public class ApplyDetailActivity extends EzekHeaderView {

    private String Tag = "ApplyDetailActivity";
    private NavigationBar nb;
    private View layout;
    private TextView line1_1, line1_2, line2_1, line3_1, line5_1;
    /**
     * History entries as maps of string values, each needing a numeric count; initLayout replaces
     * this empty list with the parsed one.
     */
    private List mList = new ArrayList();
    /**
     * One past the index of the last history entry whose count is positive; rows below it are
     * drawn as reached. It stays -1 when no entry has a positive count or parsing fails, so then
     * no row turns green.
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
        // Resets the scroll to the top each time the screen returns to the foreground; relies on
        // layout having been inflated by initLayout during onCreate.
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
        // The bar is added to contentView first, ahead of the body that is added at the end of
        // this method.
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
        // Header fields and the history list share one try block: a missing field, such as a null
        // ACC_RLT, throws and skips the list parsing, leaving mList empty and successIndex at -1.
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
            // Status codes 018, 128, 238, 338 and 450 show the description in red, 459 in green,
            // and any other code in blue.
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
            // Keeps the last entry with a positive count, not the first: for counts
            // 1,1,0,1,0,0,0,0,0 successIndex ends as 4, so rows 0 to 3 count as reached even
            // though row 2 has no record. A non-numeric count throws and is caught below.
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

        // Runs even after a parsing failure, binding whatever mList holds at that point.
        refreshList();
        contentView.addView(layout);
    }

    public void refreshList() {
        msgAdapter = new CustomApplyAdapter(this, mList, R.layout.activity_apply_detail_listitem, new String[]{"show_text"},
                new int[]{R.id.apply_item_1});
        mListView.setAdapter(msgAdapter);
        getListViewSize(mListView, msgAdapter);
    }

    /**
     * Sets the ListView height to the sum of every row's measured height, plus one divider between
     * each pair of rows and a fixed 80 pixels, so all rows show at once; it returns only the
     * summed row heights. For 9 rows of 100 px and a 2 px divider the height becomes 900 + 16 + 80
     * = 996.
     */
    public  int getListViewSize(ListView myListView, CustomApplyAdapter myListAdapter) {
        //固定列表高度
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            //获取listview的每一个item
            View listItem = myListAdapter.getView(size, null, myListView);
            // Measure specs of 0 mean unspecified with no size, so each row reports the height it
            // wants.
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
                "公會\n初驗", "掛號\n排審", "公會\n協檢", "初審", "複審",
                "逾期\n檢還", "陳核\n決行", "套繪\n打照", "發照"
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
            stop_line_top_left.setVisibility(View.VISIBLE);
            stop_line_top_right.setVisibility(View.VISIBLE);
            stop_line_bottom_left.setVisibility(View.VISIBLE);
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
            if (position == 0 || position == 3 || position == 5) {
                stop_line_bottom_left.setVisibility(View.GONE);
            } else if (position == 1 || position == 4) {
                stop_line_top_left.setVisibility(View.GONE);
            } else if (position == 6 || position == 7 || position == 8) {
                stop_line_top_left.setVisibility(View.GONE);
                stop_line_bottom_left.setVisibility(View.GONE);
            }
            if (position == 0 || position == 2 || position == 5 || position == 6 || position == 7 || position == 8) {
                stop_line_middle.setVisibility(View.GONE);
            }

            //特定顯示左右位置
            if (position == 2 || position == 5) {
                stop_name_right.setVisibility(View.GONE);
                stop_image_right.setVisibility(View.GONE);
                stop_image_out_right.setVisibility(View.GONE);
            } else {
                stop_name_left.setVisibility(View.GONE);
                stop_image_left.setVisibility(View.GONE);
                stop_image_out_left.setVisibility(View.GONE);
            }

            Map<String, String> tempMap = (Map) mList.get(position);
            int tempCount = Integer.parseInt(tempMap.get("count"));

            // On rows before successIndex, a branch row (2 or 5) gets a green node, name and top
            // left line only if its own count is positive, so a skipped branch stays gray while
            // the main line past it turns green. The top right line turns green on every such row.
            if (position < successIndex) {
                if(position == 2 || position == 5){
                    if(tempCount > 0){
                        stop_image_out_left.setImageResource(R.drawable.circle_view_green);
                        stop_image_out_right.setImageResource(R.drawable.circle_view_green);
                        stop_name_left.setTextColor(Color.parseColor("#9CCC65"));
                        stop_name_right.setTextColor(Color.parseColor("#9CCC65"));
                        stop_line_top_left.setBackgroundColor(Color.parseColor("#9CCC65"));
                    }
                } else {
                    stop_image_out_left.setImageResource(R.drawable.circle_view_green);
                    stop_image_out_right.setImageResource(R.drawable.circle_view_green);
                    stop_name_left.setTextColor(Color.parseColor("#9CCC65"));
                    stop_name_right.setTextColor(Color.parseColor("#9CCC65"));
                    stop_line_top_left.setBackgroundColor(Color.parseColor("#9CCC65"));
                }
                stop_line_top_right.setBackgroundColor(Color.parseColor("#9CCC65"));
                // Bottom lines turn green only when the next row is reached too, so the line below
                // the last reached row stays gray. With successIndex 4, row 2 gets a green bottom
                // right line but row 3 does not.
                if (position + 1 < successIndex) {
                    if(position == 2 || position == 5){
                        if(tempCount > 0){
                            stop_line_bottom_left.setBackgroundColor(Color.parseColor("#9CCC65"));
                        }
                    } else {
                        stop_line_bottom_left.setBackgroundColor(Color.parseColor("#9CCC65"));
                    }
                    stop_line_bottom_right.setBackgroundColor(Color.parseColor("#9CCC65"));
                    if(position == 1 || position == 4) {
                        stop_line_middle.setBackgroundColor(Color.parseColor("#9CCC65"));
                    }
                }
                if(position == 3 || position == 6) {
                    stop_line_middle.setBackgroundColor(Color.parseColor("#9CCC65"));
                }
            }

            // Overrides the green set above: when the branch stage at index 2 has a zero count,
            // rows 1 and 3 put their left and middle lines back to gray, and row 4 does the same
            // for the stage at index 5. These reads need the list to hold at least three, or six,
            // entries when those rows are drawn.
            if(position == 1 || position == 3){//公會協檢無紀錄時,分支線維持灰色
                Map<String, String> tempMap_2 = (Map) mList.get(2);
                int tempCount_2 = Integer.parseInt(tempMap_2.get("count"));
                if(tempCount_2 == 0){
                    stop_line_top_left.setBackgroundColor(Color.parseColor("#aaaaaa"));
                    stop_line_bottom_left.setBackgroundColor(Color.parseColor("#aaaaaa"));
                    stop_line_middle.setBackgroundColor(Color.parseColor("#aaaaaa"));
                }
            }else if(position == 4){//逾期檢還無紀錄時,分支線維持灰色
                Map<String, String> tempMap_5 = (Map) mList.get(5);
                int tempCount_5 = Integer.parseInt(tempMap_5.get("count"));
                if(tempCount_5 == 0){
                    stop_line_top_left.setBackgroundColor(Color.parseColor("#aaaaaa"));
                    stop_line_bottom_left.setBackgroundColor(Color.parseColor("#aaaaaa"));
                    stop_line_middle.setBackgroundColor(Color.parseColor("#aaaaaa"));
                }
            }

            // Both name views get the same text; only the side left visible shows it.
            stop_name_left.setText(stop_names[position]);
            stop_name_right.setText(stop_names[position]);

            return view;
        }
    }
}
