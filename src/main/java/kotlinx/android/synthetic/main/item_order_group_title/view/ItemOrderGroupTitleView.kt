// View accessors for layout item_order_group_title (on its root view), as the Android Extensions
// plugin generates them.
package kotlinx.android.synthetic.main.item_order_group_title.view

import android.view.View
import android.widget.TextView
import com.lanreno.orders.terminal.R

val View.groupTitle: TextView
    get() = findViewById(R.id.groupTitle)

val View.subgroupTitle: TextView
    get() = findViewById(R.id.subgroupTitle)
