/*
 * Shows stored food items as a four-column table, with one plain text cell per column. The table
 * library calls getDefaultCellView for each cell; a long press renders the same cell through
 * getLongPressCellView. Both paths build a fresh padded TextView through renderString.
 */
package at.ixdelio.foodstorage.backend

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import de.codecrafters.tableview.TableView
import de.codecrafters.tableview.toolkit.LongPressAwareTableDataAdapter

import java.util.Calendar

class FoodTableDataAdapter(context: Context, data: List<Item>, tableView: TableView<Item>) :
        LongPressAwareTableDataAdapter<Item>(context, data, tableView) {

    /**
     * Builds a new TextView on every call from the row's Item. The columns are name, categories,
     * quantity and best-before date.
     */
    override fun getDefaultCellView(rowIndex: Int, columnIndex: Int, parentView: ViewGroup): View {
        val item = getRowData(rowIndex)
        var renderedView: View? = null

        when (columnIndex) {
            0 -> renderedView = renderString(item.itemName)
            1 -> renderedView = renderString(item.superCategory + " " + item.subCategory)
            // Quantity reads as count times pack size plus unit, e.g. amount 3, packSize 500, unit
            // g gives "3*500 g".
            2 -> renderedView = renderString(item.amount.toString() + "*" + item.packSize + " " + item.unit)
            3 -> {
                // Calendar.MONTH counts from zero, so 1 is added for display: day 5 with MONTH 2
                // prints as 5.3. followed by the year.
                val bestBefore = item.bestBefore.get(Calendar.DAY_OF_MONTH).toString() + "." + (item.bestBefore.get(Calendar.MONTH) + 1) + "." + item.bestBefore.get(Calendar.YEAR)
                renderedView = renderString(bestBefore)
            }
        }

        // Only column indexes 0 to 3 set a view, so the table must not have more than four
        // columns; any other index reaches this assertion with null and throws.
        return renderedView!!
    }

    /**
     * Long-pressed rows look exactly like normal rows.
     */
    override fun getLongPressCellView(rowIndex: Int, columnIndex: Int, parentView: ViewGroup): View {
        return getDefaultCellView(rowIndex, columnIndex, parentView)
    }

    private fun renderString(value: String): View {
        val textView = TextView(context)
        textView.text = value
        textView.setPadding(20, 10, 20, 10)
        textView.setTextSize(FoodTableDataAdapter.TEXT_SIZE.toFloat())
        return textView
    }

    companion object {
        private var TEXT_SIZE = 14
    }
}
