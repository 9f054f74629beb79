// Replacement for the table library's TableView, which no registry here serves: only the members
// that this app calls. It draws one row per data item and one cell per column from its adapter.
package de.codecrafters.tableview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import de.codecrafters.tableview.listeners.TableDataClickListener
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter

class TableView<T>(context: Context, attributes: AttributeSet?) : LinearLayout(context, attributes) {
    private var dataAdapter: LongPressAwareTableDataAdapter<T>? = null
    private var columnCount = 0
    private val dataClickListeners = ArrayList<TableDataClickListener<T>>()

    init {
        orientation = VERTICAL
    }

    fun setDataAdapter(adapter: LongPressAwareTableDataAdapter<T>) {
        dataAdapter = adapter
        redraw()
    }

    fun setColumnCount(count: Int) {
        columnCount = count
        redraw()
    }

    fun addDataClickListener(listener: TableDataClickListener<T>) {
        dataClickListeners.add(listener)
    }

    internal fun redraw() {
        removeAllViews()
        // Only data rows are added, with no header row, unlike the library's TableView, which
        // shows a header view above the data.
        val adapter = dataAdapter ?: return
        for (rowIndex in 0 until adapter.rowCount) {
            addView(drawRow(adapter, rowIndex, false))
        }
    }

    private fun drawRow(adapter: LongPressAwareTableDataAdapter<T>, rowIndex: Int, longPressed: Boolean): View {
        val row = LinearLayout(context)
        for (columnIndex in 0 until columnCount) {
            val cell = if (longPressed) adapter.getLongPressCellView(rowIndex, columnIndex, row)
                       else adapter.getDefaultCellView(rowIndex, columnIndex, row)
            // Columns share the width equally.
            row.addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        row.setOnClickListener {
            for (listener in dataClickListeners) {
                listener.onDataClicked(rowIndex, adapter.getRowData(rowIndex))
            }
        }
        row.setOnLongClickListener {
            removeViewAt(rowIndex)
            addView(drawRow(adapter, rowIndex, true), rowIndex)
            true
        }
        return row
    }
}
