/*
 * Serves a fixed list of nine rows to a list view. Callers change a row through
 * getMenuItem(position) and its hidden and showDot flags, and the change shows the next time
 * getView runs for that row.
 */
package com.garmedor.translate.feature.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.garmedor.translate.R

/**
 * The drawer's rows, in the order MainActivity's click positions name them. A hidden row keeps its
 * position and only takes no space, so the positions of the rows after it stay the same.
 */
class DrawerMenuAdapter(private val context: Context) : BaseAdapter() {

    /**
     * hidden and showDot can change after creation. The adapter does not notify the list by
     * itself, so a change shows only after a redraw.
     */
    class DrawerMenuItem(val titleResId: Int, var hidden: Boolean = false, var showDot: Boolean = false)

    /**
     * The order is the position contract. More apps is position 6 and the only row that starts
     * with a dot.
     */
    private val items = listOf(
        DrawerMenuItem(R.string.drawer_menu_vip),
        DrawerMenuItem(R.string.drawer_menu_user_guide),
        DrawerMenuItem(R.string.drawer_menu_feedback),
        DrawerMenuItem(R.string.drawer_menu_rate),
        DrawerMenuItem(R.string.drawer_menu_share),
        DrawerMenuItem(R.string.drawer_menu_web),
        DrawerMenuItem(R.string.drawer_menu_more_apps, showDot = true),
        DrawerMenuItem(R.string.drawer_menu_facebook),
        DrawerMenuItem(R.string.drawer_menu_about)
    )

    fun getMenuItem(position: Int): DrawerMenuItem = items[position]

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * Ids are positions, which stay stable because the list never changes size.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Row views are reused, so every field is set again for each position, in both its visible
        // and its gone state.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_drawer_menu, parent, false)
        val item = items[position]
        view.findViewById<View>(R.id.drawer_menu_row).visibility = if (item.hidden) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tv_drawer_menu_title).setText(item.titleResId)
        view.findViewById<View>(R.id.iv_drawer_menu_dot).visibility = if (item.showDot) View.VISIBLE else View.GONE
        return view
    }
}
