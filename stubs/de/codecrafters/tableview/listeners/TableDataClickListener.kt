// Replacement for the table library's TableDataClickListener, which no registry here serves.
package de.codecrafters.tableview.listeners

fun interface TableDataClickListener<T> {
    fun onDataClicked(rowIndex: Int, clickedData: T)
}
