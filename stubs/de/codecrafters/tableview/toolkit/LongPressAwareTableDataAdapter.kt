// Replacement for the table library's LongPressAwareTableDataAdapter, which no registry here
// serves: only the members that this app calls. Subclasses draw the cells; a long pressed row is
// drawn with getLongPressCellView.
package de.codecrafters.tableview.toolkit

import android.content.Context
import android.view.View
import android.view.ViewGroup

import de.codecrafters.tableview.TableView

abstract class LongPressAwareTableDataAdapter<T>(val context: Context, private val data: List<T>,
                                                 private val tableView: TableView<T>) {
    internal val rowCount: Int
        get() = data.size

    abstract fun getDefaultCellView(rowIndex: Int, columnIndex: Int, parentView: ViewGroup): View

    abstract fun getLongPressCellView(rowIndex: Int, columnIndex: Int, parentView: ViewGroup): View

    fun getRowData(rowIndex: Int): T = data[rowIndex]

    fun notifyDataSetChanged() {
        tableView.redraw()
    }
}
