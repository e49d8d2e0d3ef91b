/*
 * Checks that each My Orders row shows the button group for its order's status. It signs in seed
 * user 1, opens MyOrdersActivity as if from the Me tab, and takes the first fragment's list. It
 * unwraps the OrderListAdapter from the list's header wrapper so that item indexes match the
 * orders. Each row is built fresh and compared against its order: status 0 shows only the unpaid
 * group, 2 the untake group, 3 or 4 the finish-ok group, and -1 the finish group. The test then
 * requires that statuses -1 to 3 all occur. Last, the logistics button of a status-2 row must
 * start OrderEmsInfoActivity for that row's order.
 */
package com.tordetra.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetra.qqs.R;
import com.tordetra.activity.MyOrdersActivity;
import com.tordetra.activity.OrderEmsInfoActivity;
import com.tordetra.bean.ParentOrder;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** OrderListAdapter fills My Orders' rows from the ParentOrder list that AllOrdersFragment parsed: buttons by order status. */
@RunWith(RobolectricTestRunner.class)
public class OrderListAdapterTest {

    @Test
    public void rowsShowTheButtonsOfTheirOrderStatus() {
        App.backend();
        App.signIn(1);
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class,
                new Intent().putExtra("from", "me")).setup().get();
        // fragments.get(0) is the first page of the activity; getRefreshableView returns the plain
        // ListView inside the pull-to-refresh wrapper.
        final ListView list = ((PullToRefreshListView) orders.fragments.get(0).getView()
                .findViewById(R.id.all_order_list_view)).getRefreshableView();
        // Unwrapping removes the header offset, so adapter index i is order i.
        final OrderListAdapter adapter = (OrderListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        App.idleUntil("the orders", () -> adapter.getCount() > 0, 10000);

        // A TreeSet keeps the statuses sorted, so the failure message lists them in order.
        Set<Integer> seen = new TreeSet<Integer>();
        // The value -1 means that no status-2 row has been seen yet. The containsAll check
        // requires a 2, so this index is set before it is used.
        int shipped = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            ParentOrder order = adapter.getItem(i);
            // A null convertView makes the adapter inflate a new row, so no visibility can carry
            // over from a reused one.
            View row = adapter.getView(i, null, list);
            int status = order.getOrderStatus();
            seen.add(status);
            assertEquals(order.getOrderNum(), ((TextView) row.findViewById(R.id.order_num)).getText().toString());
            // Each check says that a group is visible exactly when the status matches. For
            // example, a status-1 row shows none of the four groups.
            assertEquals(status == 0, shown(row, R.id.unpaid_btns_view));
            assertEquals(status == 2, shown(row, R.id.untake_btns_view));
            // Status 4 shares the finish-ok group with 3, but 4 is not required to occur.
            assertEquals(status == 3 || status == 4, shown(row, R.id.finish_ok_layout));
            assertEquals(status == -1, shown(row, R.id.finish_btns_view));
            if (status == 2) {
                // If several rows have status 2, the last one is kept.
                shipped = i;
            }
        }
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(-1, 0, 1, 2, 3)));

        // 按钮把行号交回给列表页：查看物流打开这一行的订单
        adapter.getView(shipped, null, list).findViewById(R.id.look_ems_btn).performClick();
        OrderEmsInfoActivity ems = App.started(OrderEmsInfoActivity.class, 5000);
        // The order number is compared with the adapter's item at the same index, which proves the
        // click passed back the right row.
        assertEquals(adapter.getItem(shipped).getOrderNum(), ems.getIntent().getStringExtra("orderNum"));
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
